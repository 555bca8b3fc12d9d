package br.com.miletix.docfiscal.domain.compatibilidade;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista dos serviços web (WTA) de que o DocFiscal depende, gravada por DependenciaUtil.
 */
@XmlRootElement(name = "DependenciaWeb")
@XmlAccessorType(XmlAccessType.FIELD)
public class DependenciaWeb {

	@XmlElement(name = "Dependencia")
	private List<Dependencia> dependencia = new ArrayList<>();

	public List<Dependencia> getDependencia() {
		return dependencia;
	}

	public void setDependencia(List<Dependencia> dependencia) {
		this.dependencia = dependencia;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "produto", "servico", "versao", "descricao" })
	public static class Dependencia {

		private String produto;
		private String servico;
		private String versao;
		private String descricao;

		public String getProduto() {
			return produto;
		}

		public void setProduto(String produto) {
			this.produto = produto;
		}

		public String getServico() {
			return servico;
		}

		public void setServico(String servico) {
			this.servico = servico;
		}

		public String getVersao() {
			return versao;
		}

		public void setVersao(String versao) {
			this.versao = versao;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
	}
}

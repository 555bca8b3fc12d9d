package br.com.miletix.docfiscal.domain.compatibilidade;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lista das rotinas e versões do WinThor de que o DocFiscal depende, gravada por DependenciaUtil.
 */
@XmlRootElement(name = "DependenciaWinthor")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "rotina", "versao", "dadosDependencia" })
public class DependenciaWinthor {

	private String rotina;
	private String versao;
	@XmlElement(name = "DadosDependencia")
	private List<DadosDependencia> dadosDependencia = new ArrayList<>();

	public String getRotina() {
		return rotina;
	}

	public void setRotina(String rotina) {
		this.rotina = rotina;
	}

	public String getVersao() {
		return versao;
	}

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public List<DadosDependencia> getDadosDependencia() {
		return dadosDependencia;
	}

	public void setDadosDependencia(List<DadosDependencia> dadosDependencia) {
		this.dadosDependencia = dadosDependencia;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "rotinaDep", "opcao", "versao", "versaowinthor", "descricao" })
	public static class DadosDependencia {

		private String rotinaDep;
		private String opcao;
		private String versao;
		private String versaowinthor;
		private String descricao;

		public String getRotinaDep() {
			return rotinaDep;
		}

		public void setRotinaDep(String rotinaDep) {
			this.rotinaDep = rotinaDep;
		}

		public String getOpcao() {
			return opcao;
		}

		public void setOpcao(String opcao) {
			this.opcao = opcao;
		}

		public String getVersao() {
			return versao;
		}

		public void setVersao(String versao) {
			this.versao = versao;
		}

		public String getVersaowinthor() {
			return versaowinthor;
		}

		public void setVersaowinthor(String versaowinthor) {
			this.versaowinthor = versaowinthor;
		}

		public String getDescricao() {
			return descricao;
		}

		public void setDescricao(String descricao) {
			this.descricao = descricao;
		}
	}
}

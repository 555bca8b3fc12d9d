/*
 * JAXB-mapped reply of a registry lookup, marshalled under the root element
 * RespostaConsultaCadastro. The annotations sit on the fields, so JAXB reads the fields directly,
 * and the class exposes only setters.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RespostaConsultaCadastro")
public class RespostaConsultaCadastro {

	@XmlElement(name = "Status")
    private int status;
	
	@XmlElement(name = "Descricao")
	private String descricao;

	@XmlElement(name = "Habilitado")
	private String habilitado;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setHabilitado(String habilitado) {
		this.habilitado = habilitado;
	}

}

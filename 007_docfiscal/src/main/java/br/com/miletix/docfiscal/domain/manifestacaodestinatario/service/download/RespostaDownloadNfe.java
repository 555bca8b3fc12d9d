/*
 * JAXB-bound reply of the socket download, written as RespostaDownloadNFe with Status, Descricao
 * and IdRemessa elements taken from the fields.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RespostaDownloadNFe")
public class RespostaDownloadNfe {
	@XmlElement(name = "Status")
	private String status;
	@XmlElement(name = "Descricao")
	private String descricao;
	@XmlElement(name = "IdRemessa")
	private String idRemessa;
	
	/**
	 * JAXB needs a no-argument constructor to create instances.
	 */
	RespostaDownloadNfe(){
		
	}
	
	public RespostaDownloadNfe(String status, String descricao, String idRemessa) {
		this.status = status;
		this.descricao = descricao;
		this.idRemessa = idRemessa;
	}

	public String getStatus() {
		return status;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getIdRemessa() {
		return idRemessa;
	}

}

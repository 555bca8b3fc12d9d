/*
 * JAXB-mapped result of a service-in-disagreement event, carrying status, description, receipt
 * timestamp, protocol number and environment as XML elements.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.prestdesacordo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "RespostaPrestacaoDesacordo")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespostaPrestacaoDesacordo", propOrder = { "status", "descricao", "dataHoraRecibo", "numeroProtocolo", "ambiente" })
public class RespostaPrestacaoDesacordo {

	// A primitive int, so an absent Status element unmarshals to 0.
	@XmlElement(name = "Status")
	private int status;

	@XmlElement(name = "Descricao")
	private String descricao;

	@XmlElement(name = "DataHoraRecibo")
	private String dataHoraRecibo;

	@XmlElement(name = "NumeroProtocolo")
	private String numeroProtocolo;

	// Stored as a byte; an unset value serialises as 0.
	@XmlElement(name = "Ambiente")
	private byte ambiente;

	public RespostaPrestacaoDesacordo() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getDataHoraRecibo() {
		return dataHoraRecibo;
	}

	public void setDataHoraRecibo(String dataHoraRecibo) {
		this.dataHoraRecibo = dataHoraRecibo;
	}

	public String getNumeroProtocolo() {
		return numeroProtocolo;
	}

	public void setNumeroProtocolo(String numeroProtocolo) {
		this.numeroProtocolo = numeroProtocolo;
	}

	public byte getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(byte ambiente) {
		this.ambiente = ambiente;
	}

}

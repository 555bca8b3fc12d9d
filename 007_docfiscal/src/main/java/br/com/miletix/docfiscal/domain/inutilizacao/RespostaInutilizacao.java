/*
 * JAXB-bound result of a request to void a range of document numbers. Its fields are written as
 * elements in propOrder order under the type name RespostaInutilizarNumeracao. Field access means
 * JAXB reads and writes the fields directly, so unmarshalling does not pass through setStatus.
 */
package br.com.miletix.docfiscal.domain.inutilizacao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlType(name = "RespostaInutilizarNumeracao", propOrder = { "status", "descricao", "dataHoraRecibo", "numeroProtocolo", "ambiente" })
public class RespostaInutilizacao {

	@XmlElement(name = "Status")
	private int status;
	
	@XmlElement(name = "Descricao")
	private String descricao;
	
	@XmlElement(name = "DataHoraRecibo")
	private String dataHoraRecibo;
	
	@XmlElement(name = "NumeroProtocolo")
	private String numeroProtocolo;
	
	@XmlElement(name = "Ambiente")
	private byte ambiente;

	public int getStatus() {
		return status;
	}

	// Statuses 135 and 136 are stored as 101, so setStatus(136) followed by getStatus() returns
	// 101. Every other value is kept as given.
	public void setStatus(int status) {
		if ( (status == 135) || (status == 136) ) {
			status = 101;
		}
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

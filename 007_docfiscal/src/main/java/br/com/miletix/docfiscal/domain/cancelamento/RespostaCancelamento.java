/*
 * JAXB-bound reply to a note-cancellation request, marshalled to and from a RespostaCancelarNota
 * element. Field access means JAXB reads and writes the fields directly, so the status remapping
 * in setStatus applies only to calls from code, not to unmarshalled XML.
 */
package br.com.miletix.docfiscal.domain.cancelamento;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "RespostaCancelarNota")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RespostaCancelarNota", propOrder = { "status", "descricao", "dataHoraRecibo", "numeroProtocolo", "ambiente" })
public class RespostaCancelamento {

  @XmlElement(name="Status")
  private int status;

  @XmlElement(name="Descricao")
  private String descricao;

  @XmlElement(name="DataHoraRecibo")
  private String dataHoraRecibo;

  @XmlElement(name="NumeroProtocolo")
  private String numeroProtocolo;

  @XmlElement(name="Ambiente")
  private byte ambiente;

  public int getStatus() {
    return status;
  }

  // For example, setStatus(135) and setStatus(136) both leave getStatus() returning 101, while
  // setStatus(102) is stored unchanged.
  public void setStatus(int status) {
    // Os status 135 e 136 são gravados como 101
    if (status == 135 || status == 136)
      status = 101;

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

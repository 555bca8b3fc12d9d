package br.com.miletix.docfiscal.domain.nf.consstat;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de status do servico (consStatServ).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsStatServ", propOrder = {"tpAmb", "cuf", "xServ"})
public class TConsStatServ {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "cUF")
    protected String cuf;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setCUF(String value) {
        this.cuf = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

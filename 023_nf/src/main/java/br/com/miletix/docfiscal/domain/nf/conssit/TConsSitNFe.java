package br.com.miletix.docfiscal.domain.nf.conssit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de consulta da situacao da NF-e pela chave (consSitNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitNFe", propOrder = {"tpAmb", "xServ", "chNFe"})
public class TConsSitNFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlElement(name = "chNFe")
    protected String chNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public void setChNFe(String value) {
        this.chNFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

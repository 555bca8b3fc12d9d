package br.com.miletix.docfiscal.domain.ct.cons.sit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta da situacao de um CT-e pela chave (consSitCTe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitCTe", propOrder = {"tpAmb", "xServ", "chCTe"})
public class TConsSitCTe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlElement(name = "chCTe")
    protected String chCTe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public String getXServ() {
        return xServ;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public String getChCTe() {
        return chCTe;
    }

    public void setChCTe(String value) {
        this.chCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

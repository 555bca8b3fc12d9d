package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The status query of one MDF-e (consSitMDFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsSitMDFe", propOrder = {"tpAmb", "xServ", "chMDFe"})
public class TConsSitMDFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlElement(name = "chMDFe")
    protected String chMDFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public void setChMDFe(String value) {
        this.chMDFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

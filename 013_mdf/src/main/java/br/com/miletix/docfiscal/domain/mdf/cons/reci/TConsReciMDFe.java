package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The receipt query (consReciMDFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsReciMDFe", propOrder = {"tpAmb", "nRec"})
public class TConsReciMDFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setNRec(String value) {
        this.nRec = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

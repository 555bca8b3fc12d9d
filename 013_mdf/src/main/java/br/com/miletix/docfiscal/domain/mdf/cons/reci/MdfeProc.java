package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The distribution file: the signed MDF-e with its authorization protocol.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"mdFe", "protMDFe"})
public class MdfeProc {

    @XmlElement(name = "MDFe")
    protected TMDFe mdFe;
    @XmlElement(name = "protMDFe")
    protected TProtMDFe protMDFe;
    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlAttribute(name = "ipTransmissor")
    protected String ipTransmissor;

    public void setMDFe(TMDFe value) {
        this.mdFe = value;
    }

    public void setProtMDFe(TProtMDFe value) {
        this.protMDFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    public void setIpTransmissor(String value) {
        this.ipTransmissor = value;
    }
}

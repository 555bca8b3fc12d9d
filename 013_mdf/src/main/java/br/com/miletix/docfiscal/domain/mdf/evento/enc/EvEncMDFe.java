package br.com.miletix.docfiscal.domain.mdf.evento.enc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "dtEnc", "cUF", "cMun"})
public class EvEncMDFe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "nProt")
    protected String nProt;
    @XmlElement(name = "dtEnc")
    protected String dtEnc;
    @XmlElement(name = "cUF")
    protected String cUF;
    @XmlElement(name = "cMun")
    protected String cMun;

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public void setNProt(String value) {
        this.nProt = value;
    }

    public void setDtEnc(String value) {
        this.dtEnc = value;
    }

    public void setCUF(String value) {
        this.cUF = value;
    }

    public void setCMun(String value) {
        this.cMun = value;
    }
}

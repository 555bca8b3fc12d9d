package br.com.miletix.docfiscal.domain.mdf.evento.canc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "xJust"})
public class EvCancMDFe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "nProt")
    protected String nProt;
    @XmlElement(name = "xJust")
    protected String xJust;

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public void setNProt(String value) {
        this.nProt = value;
    }

    public void setXJust(String value) {
        this.xJust = value;
    }
}

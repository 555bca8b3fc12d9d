package br.com.miletix.docfiscal.domain.mdf.evento.incl;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "cMunCarrega", "xMunCarrega", "infDoc"})
public class EvIncDFeMDFe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "nProt")
    protected String nProt;
    @XmlElement(name = "cMunCarrega")
    protected String cMunCarrega;
    @XmlElement(name = "xMunCarrega")
    protected String xMunCarrega;
    @XmlElement(name = "infDoc")
    protected List<InfDoc> infDoc;

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public void setNProt(String value) {
        this.nProt = value;
    }

    public void setCMunCarrega(String value) {
        this.cMunCarrega = value;
    }

    public void setXMunCarrega(String value) {
        this.xMunCarrega = value;
    }

    public List<InfDoc> getInfDoc() {
        if (infDoc == null) {
            infDoc = new ArrayList<InfDoc>();
        }
        return this.infDoc;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cMunDescarga", "xMunDescarga", "chNFe"})
    public static class InfDoc {

        @XmlElement(name = "cMunDescarga")
        protected String cMunDescarga;
        @XmlElement(name = "xMunDescarga")
        protected String xMunDescarga;
        @XmlElement(name = "chNFe")
        protected String chNFe;

        public void setCMunDescarga(String value) {
            this.cMunDescarga = value;
        }

        public void setXMunDescarga(String value) {
            this.xMunDescarga = value;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }
    }
}

package br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3c.dom.Element;

/**
 * Resposta do registro do evento (retEventoCTe), escrita por inteiro no procEventoCTe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEvento", propOrder = {"infEvento", "signature"})
public class TRetEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlAnyElement
    protected Element signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfEvento getInfEvento() {
        return infEvento;
    }

    public void setInfEvento(InfEvento value) {
        this.infEvento = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chCTe", "tpEvento", "xEvento", "nSeqEvento", "dhRegEvento", "nProt"})
    public static class InfEvento {

        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "verAplic")
        protected String verAplic;
        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        @XmlElement(name = "chCTe")
        protected String chCTe;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "xEvento")
        protected String xEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
        @XmlElement(name = "dhRegEvento")
        protected String dhRegEvento;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getTpAmb() {
            return tpAmb;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public String getCStat() {
            return cStat;
        }

        public void setCStat(String value) {
            this.cStat = value;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public void setXMotivo(String value) {
            this.xMotivo = value;
        }

        public String getChCTe() {
            return chCTe;
        }

        public void setChCTe(String value) {
            this.chCTe = value;
        }

        public String getXEvento() {
            return xEvento;
        }

        public void setXEvento(String value) {
            this.xEvento = value;
        }

        public String getDhRegEvento() {
            return dhRegEvento;
        }

        public void setDhRegEvento(String value) {
            this.dhRegEvento = value;
        }

        public String getNProt() {
            return nProt;
        }

        public void setNProt(String value) {
            this.nProt = value;
        }
    }
}

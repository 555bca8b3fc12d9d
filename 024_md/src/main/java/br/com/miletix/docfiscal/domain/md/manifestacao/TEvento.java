package br.com.miletix.docfiscal.domain.md.manifestacao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * A recipient manifestation event. The signed event is read back from its file and written again
 * into procEventoNFe, so every field the event is built with is mapped and the signature kept whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
public class TEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlAnyElement
    protected Element signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setInfEvento(InfEvento value) {
        this.infEvento = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cnpj", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento"})
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "chNFe")
        protected String chNFe;
        @XmlElement(name = "dhEvento")
        protected String dhEvento;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
        @XmlElement(name = "verEvento")
        protected String verEvento;
        @XmlElement(name = "detEvento")
        protected DetEvento detEvento;
        @XmlAttribute(name = "Id")
        protected String id;

        public void setCOrgao(String value) {
            this.cOrgao = value;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }

        public void setDhEvento(String value) {
            this.dhEvento = value;
        }

        public String getTpEvento() {
            return tpEvento;
        }

        public void setTpEvento(String value) {
            this.tpEvento = value;
        }

        public String getNSeqEvento() {
            return nSeqEvento;
        }

        public void setNSeqEvento(String value) {
            this.nSeqEvento = value;
        }

        public void setVerEvento(String value) {
            this.verEvento = value;
        }

        public void setDetEvento(DetEvento value) {
            this.detEvento = value;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"descEvento", "xJust"})
        public static class DetEvento {

            @XmlElement(name = "descEvento")
            protected String descEvento;
            @XmlElement(name = "xJust")
            protected String xJust;
            @XmlAttribute(name = "versao")
            protected String versao;

            public void setDescEvento(String value) {
                this.descEvento = value;
            }

            public void setXJust(String value) {
                this.xJust = value;
            }

            public void setVersao(String value) {
                this.versao = value;
            }
        }
    }
}

package br.com.miletix.docfiscal.domain.mdf.evento.canc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The event as built to be sent (eventoMDFe); the signature is added to the marshalled text.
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

    public InfEvento getInfEvento() {
        return infEvento;
    }

    public void setInfEvento(InfEvento value) {
        this.infEvento = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cnpj", "chMDFe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "chMDFe")
        protected String chMDFe;
        @XmlElement(name = "dhEvento")
        protected String dhEvento;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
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

        public String getCNPJ() {
            return cnpj;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public String getChMDFe() {
            return chMDFe;
        }

        public void setChMDFe(String value) {
            this.chMDFe = value;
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

        public void setDetEvento(DetEvento value) {
            this.detEvento = value;
        }

        public void setId(String value) {
            this.id = value;
        }

        /**
         * The event group (evCancMDFe, evEncMDFe, ...), marshalled apart and set here as a DOM element.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"any"})
        public static class DetEvento {

            @XmlAnyElement
            protected Element any;
            @XmlAttribute(name = "versaoEvento")
            protected String versaoEvento;

            public void setAny(Element value) {
                this.any = value;
            }

            public void setVersaoEvento(String value) {
                this.versaoEvento = value;
            }
        }
    }
}

package br.com.miletix.docfiscal.domain.ct.evento.comproventrega;

import br.com.miletix.docfiscal.domain.ct.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3c.dom.Element;

/**
 * Evento do CT-e (eventoCTe), inteiro com a assinatura para voltar a ser escrito no procEventoCTe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
public class TEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfEvento getInfEvento() {
        return infEvento;
    }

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
    @XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cnpj", "chCTe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "chCTe")
        protected String chCTe;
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

        public String getCOrgao() {
            return cOrgao;
        }

        public void setCOrgao(String value) {
            this.cOrgao = value;
        }

        public String getTpAmb() {
            return tpAmb;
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

        public String getChCTe() {
            return chCTe;
        }

        public void setChCTe(String value) {
            this.chCTe = value;
        }

        public String getDhEvento() {
            return dhEvento;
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

        public DetEvento getDetEvento() {
            return detEvento;
        }

        public void setDetEvento(DetEvento value) {
            this.detEvento = value;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"any"})
        public static class DetEvento {

            @XmlAnyElement
            protected Element any;
            @XmlAttribute(name = "versaoEvento")
            protected String versaoEvento;

            public Element getAny() {
                return any;
            }

            public void setAny(Element value) {
                this.any = value;
            }

            public String getVersaoEvento() {
                return versaoEvento;
            }

            public void setVersaoEvento(String value) {
                this.versaoEvento = value;
            }
        }
    }
}

package br.com.miletix.docfiscal.domain.cc.envi;

import br.com.miletix.docfiscal.domain.cc.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carta de correcao eletronica, CC-e (110110). Lido de volta assinado e posto no procEventoNFe,
 * por isso leva a assinatura.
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

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "cOrgao", "tpAmb", "cnpj", "cpf", "chNFe", "dhEvento", "tpEvento", "nSeqEvento",
        "verEvento", "detEvento"
    })
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "CPF")
        protected String cpf;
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

        public String getCPF() {
            return cpf;
        }

        public void setCPF(String value) {
            this.cpf = value;
        }

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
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

        public void setVerEvento(String value) {
            this.verEvento = value;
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
        @XmlType(name = "", propOrder = {"descEvento", "xCorrecao", "xCondUso"})
        public static class DetEvento {

            @XmlElement(name = "descEvento")
            protected String descEvento;
            @XmlElement(name = "xCorrecao")
            protected String xCorrecao;
            @XmlElement(name = "xCondUso")
            protected String xCondUso;
            @XmlAttribute(name = "versao")
            protected String versao;

            public void setDescEvento(String value) {
                this.descEvento = value;
            }

            public String getXCorrecao() {
                return xCorrecao;
            }

            public void setXCorrecao(String value) {
                this.xCorrecao = value;
            }

            public void setXCondUso(String value) {
                this.xCondUso = value;
            }

            public void setVersao(String value) {
                this.versao = value;
            }
        }
    }
}

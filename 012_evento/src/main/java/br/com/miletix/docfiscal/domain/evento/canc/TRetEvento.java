package br.com.miletix.docfiscal.domain.evento.canc;

import br.com.miletix.docfiscal.domain.evento.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno de um evento (retEvento), inteiro: vai para o procEventoNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEvento", propOrder = {"infEvento", "signature"})
public class TRetEvento {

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
        "tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chNFe", "tpEvento", "xEvento",
        "nSeqEvento", "cnpjDest", "cpfDest", "emailDest", "dhRegEvento", "nProt"
    })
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
        @XmlElement(name = "chNFe")
        protected String chNFe;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "xEvento")
        protected String xEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
        @XmlElement(name = "CNPJDest")
        protected String cnpjDest;
        @XmlElement(name = "CPFDest")
        protected String cpfDest;
        @XmlElement(name = "emailDest")
        protected String emailDest;
        @XmlElement(name = "dhRegEvento")
        protected String dhRegEvento;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlAttribute(name = "Id")
        protected String id;

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public void setVerAplic(String value) {
            this.verAplic = value;
        }

        public void setCOrgao(String value) {
            this.cOrgao = value;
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

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }

        public void setTpEvento(String value) {
            this.tpEvento = value;
        }

        public void setXEvento(String value) {
            this.xEvento = value;
        }

        public void setNSeqEvento(String value) {
            this.nSeqEvento = value;
        }

        public void setCNPJDest(String value) {
            this.cnpjDest = value;
        }

        public void setCPFDest(String value) {
            this.cpfDest = value;
        }

        public void setEmailDest(String value) {
            this.emailDest = value;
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

        public void setId(String value) {
            this.id = value;
        }
    }
}

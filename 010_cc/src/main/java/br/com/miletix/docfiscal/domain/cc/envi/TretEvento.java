package br.com.miletix.docfiscal.domain.cc.envi;

import br.com.miletix.docfiscal.domain.cc.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno de um evento (retEvento), inteiro: vai para o procEventoNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TretEvento", propOrder = {"infEvento", "signature"})
public class TretEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfEvento getInfEvento() {
        return infEvento;
    }

    public String getVersao() {
        return versao;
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

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public String getChNFe() {
            return chNFe;
        }

        public String getNSeqEvento() {
            return nSeqEvento;
        }

        public String getNProt() {
            return nProt;
        }
    }
}

package br.com.miletix.docfiscal.domain.nf.conssit;

import br.com.miletix.docfiscal.domain.nf.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Retorno da consulta pela chave (retConsSitNFe), inteiro: tambem e devolvido ao ERP.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitNFe", propOrder = {
    "tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "dhRecbto", "chNFe", "protNFe", "retCancNFe",
    "procEventoNFe"
})
public class TRetConsSitNFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "verAplic")
    protected String verAplic;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "cUF")
    protected String cuf;
    @XmlElement(name = "dhRecbto")
    protected String dhRecbto;
    @XmlElement(name = "chNFe")
    protected String chNFe;
    @XmlElement(name = "protNFe")
    protected ProtNFe protNFe;
    @XmlElement(name = "retCancNFe")
    protected RetCancNFe retCancNFe;
    @XmlElement(name = "procEventoNFe")
    protected List<TProcEvento> procEventoNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public String getDhRecbto() {
        return dhRecbto;
    }

    public ProtNFe getProtNFe() {
        return protNFe;
    }

    public RetCancNFe getRetCancNFe() {
        return retCancNFe;
    }

    public List<TProcEvento> getProcEventoNFe() {
        if (procEventoNFe == null) {
            procEventoNFe = new ArrayList<TProcEvento>();
        }
        return procEventoNFe;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"infProt", "signature"})
    public static class ProtNFe {

        @XmlElement(name = "infProt")
        protected InfProt infProt;
        @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
        protected SignatureType signature;
        @XmlAttribute(name = "versao")
        protected String versao;

        public InfProt getInfProt() {
            return infProt;
        }

        public String getVersao() {
            return versao;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "tpAmb", "verAplic", "chNFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo",
            "cMsg", "xMsg"
        })
        public static class InfProt {

            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "verAplic")
            protected String verAplic;
            @XmlElement(name = "chNFe")
            protected String chNFe;
            @XmlElement(name = "dhRecbto")
            protected XMLGregorianCalendar dhRecbto;
            @XmlElement(name = "nProt")
            protected String nProt;
            @XmlElement(name = "digVal")
            protected byte[] digVal;
            @XmlElement(name = "cStat")
            protected String cStat;
            @XmlElement(name = "xMotivo")
            protected String xMotivo;
            @XmlElement(name = "cMsg")
            protected String cMsg;
            @XmlElement(name = "xMsg")
            protected String xMsg;
            @XmlAttribute(name = "Id")
            protected String id;

            public String getTpAmb() {
                return tpAmb;
            }

            public String getVerAplic() {
                return verAplic;
            }

            public String getChNFe() {
                return chNFe;
            }

            public XMLGregorianCalendar getDhRecbto() {
                return dhRecbto;
            }

            public String getNProt() {
                return nProt;
            }

            public void setNProt(String value) {
                this.nProt = value;
            }

            public byte[] getDigVal() {
                return digVal;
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

            public String getId() {
                return id;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"infCanc", "signature"})
    public static class RetCancNFe {

        @XmlElement(name = "infCanc")
        protected InfCanc infCanc;
        @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
        protected SignatureType signature;
        @XmlAttribute(name = "versao")
        protected String versao;

        public InfCanc getInfCanc() {
            return infCanc;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "chNFe", "dhRecbto", "nProt"
        })
        public static class InfCanc {

            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "verAplic")
            protected String verAplic;
            @XmlElement(name = "cStat")
            protected String cStat;
            @XmlElement(name = "xMotivo")
            protected String xMotivo;
            @XmlElement(name = "cUF")
            protected String cuf;
            @XmlElement(name = "chNFe")
            protected String chNFe;
            @XmlElement(name = "dhRecbto")
            protected String dhRecbto;
            @XmlElement(name = "nProt")
            protected String nProt;
            @XmlAttribute(name = "Id")
            protected String id;

            public String getNProt() {
                return nProt;
            }
        }
    }
}

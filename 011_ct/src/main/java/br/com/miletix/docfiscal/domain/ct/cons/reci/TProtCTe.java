package br.com.miletix.docfiscal.domain.ct.cons.reci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Protocolo de autorizacao do CT-e (protCTe), escrito por inteiro no cteProc.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtCTe", propOrder = {"infProt"})
public class TProtCTe {

    @XmlElement(name = "infProt")
    protected InfProt infProt;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfProt getInfProt() {
        return infProt;
    }

    public void setInfProt(InfProt value) {
        this.infProt = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chCTe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"})
    public static class InfProt {

        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "verAplic")
        protected String verAplic;
        @XmlElement(name = "chCTe")
        protected String chCTe;
        @XmlElement(name = "dhRecbto")
        protected String dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlElement(name = "digVal")
        protected byte[] digVal;
        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getTpAmb() {
            return tpAmb;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public String getVerAplic() {
            return verAplic;
        }

        public void setVerAplic(String value) {
            this.verAplic = value;
        }

        public String getChCTe() {
            return chCTe;
        }

        public void setChCTe(String value) {
            this.chCTe = value;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public void setDhRecbto(String value) {
            this.dhRecbto = value;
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

        public void setDigVal(byte[] value) {
            this.digVal = value;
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

        public void setId(String value) {
            this.id = value;
        }
    }
}

package br.com.miletix.docfiscal.domain.ct.inut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resposta da inutilizacao (retInutCTe), escrita por inteiro no procInutCTe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutCTe", propOrder = {"infInut"})
public class TRetInutCTe {

    @XmlElement(name = "infInut")
    protected InfInut infInut;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfInut getInfInut() {
        return infInut;
    }

    public void setInfInut(InfInut value) {
        this.infInut = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "ano", "cnpj", "mod", "serie", "nctIni", "nctFin", "dhRecbto", "nProt"})
    public static class InfInut {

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
        @XmlElement(name = "ano")
        protected String ano;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "mod")
        protected String mod;
        @XmlElement(name = "serie")
        protected String serie;
        @XmlElement(name = "nCTIni")
        protected String nctIni;
        @XmlElement(name = "nCTFin")
        protected String nctFin;
        @XmlElement(name = "dhRecbto")
        protected String dhRecbto;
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
    }
}

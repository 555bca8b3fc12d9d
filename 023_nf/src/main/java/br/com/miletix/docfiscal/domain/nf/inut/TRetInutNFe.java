package br.com.miletix.docfiscal.domain.nf.inut;

import br.com.miletix.docfiscal.domain.nf.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da inutilizacao (retInutNFe), inteiro: vai para o procInutNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetInutNFe", propOrder = {"infInut", "signature"})
public class TRetInutNFe {

    @XmlElement(name = "infInut")
    protected InfInut infInut;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfInut getInfInut() {
        return infInut;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "tpAmb", "verAplic", "cStat", "xMotivo", "cuf", "ano", "cnpj", "mod", "serie", "nnfIni",
        "nnfFin", "dhRecbto", "nProt"
    })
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
        @XmlElement(name = "nNFIni")
        protected String nnfIni;
        @XmlElement(name = "nNFFin")
        protected String nnfFin;
        @XmlElement(name = "dhRecbto")
        protected String dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getTpAmb() {
            return tpAmb;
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

        public void setAno(String value) {
            this.ano = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setMod(String value) {
            this.mod = value;
        }

        public void setSerie(String value) {
            this.serie = value;
        }

        public void setNNFIni(String value) {
            this.nnfIni = value;
        }

        public void setNNFFin(String value) {
            this.nnfFin = value;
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
    }
}

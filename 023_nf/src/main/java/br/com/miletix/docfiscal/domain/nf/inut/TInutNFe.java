package br.com.miletix.docfiscal.domain.nf.inut;

import br.com.miletix.docfiscal.domain.nf.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de inutilizacao de numeracao (inutNFe); lido de volta assinado e posto no procInutNFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInutNFe", propOrder = {"infInut", "signature"})
public class TInutNFe {

    @XmlElement(name = "infInut")
    protected InfInut infInut;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfInut getInfInut() {
        return infInut;
    }

    public void setInfInut(InfInut value) {
        this.infInut = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "tpAmb", "xServ", "cuf", "ano", "cnpj", "mod", "serie", "nnfIni", "nnfFin", "xJust"
    })
    public static class InfInut {

        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "xServ")
        protected String xServ;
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
        @XmlElement(name = "xJust")
        protected String xJust;
        @XmlAttribute(name = "Id")
        protected String id;

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public void setXServ(String value) {
            this.xServ = value;
        }

        public String getCUF() {
            return cuf;
        }

        public void setCUF(String value) {
            this.cuf = value;
        }

        public String getAno() {
            return ano;
        }

        public void setAno(String value) {
            this.ano = value;
        }

        public String getCNPJ() {
            return cnpj;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public String getMod() {
            return mod;
        }

        public void setMod(String value) {
            this.mod = value;
        }

        public String getSerie() {
            return serie;
        }

        public void setSerie(String value) {
            this.serie = value;
        }

        public String getNNFIni() {
            return nnfIni;
        }

        public void setNNFIni(String value) {
            this.nnfIni = value;
        }

        public String getNNFFin() {
            return nnfFin;
        }

        public void setNNFFin(String value) {
            this.nnfFin = value;
        }

        public void setXJust(String value) {
            this.xJust = value;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }
    }
}

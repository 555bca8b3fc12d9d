package br.com.miletix.docfiscal.domain.md.distribuicao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The DF-e distribution request (distDFeInt 1.01): from an NSU on, or one access key.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"tpAmb", "cUFAutor", "cnpj", "distNSU", "consChNFe"})
public class DistDFeInt {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "cUFAutor")
    protected String cUFAutor;
    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "distNSU")
    protected DistNSU distNSU;
    @XmlElement(name = "consChNFe")
    protected ConsChNFe consChNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setCUFAutor(String value) {
        this.cUFAutor = value;
    }

    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    public void setDistNSU(DistNSU value) {
        this.distNSU = value;
    }

    public void setConsChNFe(ConsChNFe value) {
        this.consChNFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ultNSU"})
    public static class DistNSU {

        @XmlElement(name = "ultNSU")
        protected String ultNSU;

        public void setUltNSU(String value) {
            this.ultNSU = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"chNFe"})
    public static class ConsChNFe {

        @XmlElement(name = "chNFe")
        protected String chNFe;

        public void setChNFe(String value) {
            this.chNFe = value;
        }
    }
}

package br.com.miletix.docfiscal.domain.nf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Grupo do IPI do item.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TIpi", propOrder = {"cnpjProd", "cSelo", "qSelo", "cEnq", "ipiTrib", "ipint"})
public class TIpi {

    @XmlElement(name = "CNPJProd")
    protected String cnpjProd;
    @XmlElement(name = "cSelo")
    protected String cSelo;
    @XmlElement(name = "qSelo")
    protected String qSelo;
    @XmlElement(name = "cEnq")
    protected String cEnq;
    @XmlElement(name = "IPITrib")
    protected IPITrib ipiTrib;
    @XmlElement(name = "IPINT")
    protected IPINT ipint;

    public void setCNPJProd(String value) {
        this.cnpjProd = value;
    }

    public void setCSelo(String value) {
        this.cSelo = value;
    }

    public void setQSelo(String value) {
        this.qSelo = value;
    }

    public void setCEnq(String value) {
        this.cEnq = value;
    }

    public IPITrib getIPITrib() {
        return ipiTrib;
    }

    public void setIPITrib(IPITrib value) {
        this.ipiTrib = value;
    }

    public IPINT getIPINT() {
        return ipint;
    }

    public void setIPINT(IPINT value) {
        this.ipint = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "vbc", "pipi", "qUnid", "vUnid", "vipi"})
    public static class IPITrib {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "vBC")
        protected String vbc;
        @XmlElement(name = "pIPI")
        protected String pipi;
        @XmlElement(name = "qUnid")
        protected String qUnid;
        @XmlElement(name = "vUnid")
        protected String vUnid;
        @XmlElement(name = "vIPI")
        protected String vipi;

        public void setCST(String value) {
            this.cst = value;
        }

        public void setVBC(String value) {
            this.vbc = value;
        }

        public void setPIPI(String value) {
            this.pipi = value;
        }

        public void setQUnid(String value) {
            this.qUnid = value;
        }

        public void setVUnid(String value) {
            this.vUnid = value;
        }

        public void setVIPI(String value) {
            this.vipi = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst"})
    public static class IPINT {

        @XmlElement(name = "CST")
        protected String cst;

        public void setCST(String value) {
            this.cst = value;
        }
    }
}

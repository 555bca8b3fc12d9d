package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The authorization protocol as the status query returns it. Its type is anonymous: the receipt
 * service's context holds this package beside cons.reci, whose TProtMDFe has the type name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infProt"})
public class TProtMDFe {

    @XmlElement(name = "infProt")
    protected InfProt infProt;

    public InfProt getInfProt() {
        return infProt;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"chMDFe", "dhRecbto", "nProt", "cStat"})
    public static class InfProt {

        @XmlElement(name = "chMDFe")
        protected String chMDFe;
        @XmlElement(name = "dhRecbto")
        protected String dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlElement(name = "cStat")
        protected String cStat;

        public String getChMDFe() {
            return chMDFe;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }

        public String getCStat() {
            return cStat;
        }

        public void setCStat(String value) {
            this.cStat = value;
        }
    }
}

package br.com.miletix.docfiscal.domain.mdf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reply to enviMDFe (retEnviMDFe); infRec carries the receipt when the batch is received (cStat 103).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviMDFe", propOrder = {"cStat", "xMotivo", "infRec"})
public class TRetEnviMDFe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "infRec")
    protected InfRec infRec;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public InfRec getInfRec() {
        return infRec;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"nRec"})
    public static class InfRec {

        @XmlElement(name = "nRec")
        protected String nRec;

        public String getNRec() {
            return nRec;
        }
    }
}

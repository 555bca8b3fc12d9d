package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reply to consReciMDFe; one MDF-e per batch, so one protMDFe.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciMDFe", propOrder = {"tpAmb", "nRec", "cStat", "xMotivo", "protMDFe"})
public class TRetConsReciMDFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protMDFe")
    protected TProtMDFe protMDFe;

    public String getTpAmb() {
        return tpAmb;
    }

    public String getNRec() {
        return nRec;
    }

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public TProtMDFe getProtMDFe() {
        return protMDFe;
    }
}

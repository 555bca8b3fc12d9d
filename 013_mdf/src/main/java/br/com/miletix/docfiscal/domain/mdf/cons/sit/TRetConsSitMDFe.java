package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reply to consSitMDFe: the authorization protocol and the events registered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitMDFe", propOrder = {"cStat", "xMotivo", "protMDFe", "procEventoMDFe"})
public class TRetConsSitMDFe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protMDFe")
    protected TProtMDFe protMDFe;
    @XmlElement(name = "procEventoMDFe")
    protected List<TProcEvento> procEventoMDFe;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public TProtMDFe getProtMDFe() {
        return protMDFe;
    }

    public List<TProcEvento> getProcEventoMDFe() {
        if (procEventoMDFe == null) {
            procEventoMDFe = new ArrayList<TProcEvento>();
        }
        return this.procEventoMDFe;
    }
}

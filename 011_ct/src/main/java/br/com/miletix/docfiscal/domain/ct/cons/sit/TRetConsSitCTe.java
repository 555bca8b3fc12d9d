package br.com.miletix.docfiscal.domain.ct.cons.sit;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Situacao de um CT-e com o protocolo e os eventos registrados (retConsSitCTe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsSitCTe", propOrder = {"tpAmb", "cStat", "xMotivo", "protCTe", "procEventoCTe"})
public class TRetConsSitCTe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protCTe")
    protected TProtCTe protCTe;
    @XmlElement(name = "procEventoCTe")
    protected List<TProcEvento> procEventoCTe;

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

    public TProtCTe getProtCTe() {
        return protCTe;
    }

    public void setProtCTe(TProtCTe value) {
        this.protCTe = value;
    }

    public List<TProcEvento> getProcEventoCTe() {
        if (procEventoCTe == null) {
            procEventoCTe = new ArrayList<TProcEvento>();
        }
        return procEventoCTe;
    }
}

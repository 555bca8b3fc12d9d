package br.com.miletix.docfiscal.domain.ct.cons.reci;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Resultado do processamento do lote (retConsReciCTe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciCTe", propOrder = {"nRec", "cStat", "xMotivo", "protCTe"})
public class TRetConsReciCTe {

    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protCTe")
    protected List<TProtCTe> protCTe;

    public String getNRec() {
        return nRec;
    }

    public void setNRec(String value) {
        this.nRec = value;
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

    public List<TProtCTe> getProtCTe() {
        if (protCTe == null) {
            protCTe = new ArrayList<TProtCTe>();
        }
        return protCTe;
    }
}

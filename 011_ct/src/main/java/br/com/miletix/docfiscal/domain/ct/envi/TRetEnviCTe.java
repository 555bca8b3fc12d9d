package br.com.miletix.docfiscal.domain.ct.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Recibo do lote devolvido pela recepcao (retEnviCte).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviCTe", propOrder = {"cStat", "xMotivo", "infRec"})
public class TRetEnviCTe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "infRec")
    protected InfRec infRec;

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

    public InfRec getInfRec() {
        return infRec;
    }

    public void setInfRec(InfRec value) {
        this.infRec = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"nRec"})
    public static class InfRec {

        @XmlElement(name = "nRec")
        protected String nRec;

        public String getNRec() {
            return nRec;
        }

        public void setNRec(String value) {
            this.nRec = value;
        }
    }
}

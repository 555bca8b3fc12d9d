package br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Prestacao de servico em desacordo (evPrestDesacordo), no detEvento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "indDesacordoOper", "xObs"})
@XmlRootElement(name = "evPrestDesacordo")
public class EvPrestDesacordo {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "indDesacordoOper")
    protected String indDesacordoOper;
    @XmlElement(name = "xObs")
    protected String xObs;

    public String getDescEvento() {
        return descEvento;
    }

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public String getIndDesacordoOper() {
        return indDesacordoOper;
    }

    public void setIndDesacordoOper(String value) {
        this.indDesacordoOper = value;
    }

    public String getXObs() {
        return xObs;
    }

    public void setXObs(String value) {
        this.xObs = value;
    }
}

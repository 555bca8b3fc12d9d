package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * procEventoMDFe: the event sent and the reply that registered it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"eventoMDFe", "retEventoMDFe"})
public class TProcEvento {

    @XmlElement(name = "eventoMDFe")
    protected TEvento eventoMDFe;
    @XmlElement(name = "retEventoMDFe")
    protected TRetEvento retEventoMDFe;
    @XmlAttribute(name = "versao")
    protected String versao;
    @XmlAttribute(name = "ipTransmissor")
    protected String ipTransmissor;

    public TEvento getEventoMDFe() {
        return eventoMDFe;
    }

    public void setEventoMDFe(TEvento value) {
        this.eventoMDFe = value;
    }

    public TRetEvento getRetEventoMDFe() {
        return retEventoMDFe;
    }

    public void setRetEventoMDFe(TRetEvento value) {
        this.retEventoMDFe = value;
    }

    public void setIpTransmissor(String value) {
        this.ipTransmissor = value;
    }
}

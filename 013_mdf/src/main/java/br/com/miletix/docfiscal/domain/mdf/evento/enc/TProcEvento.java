package br.com.miletix.docfiscal.domain.mdf.evento.enc;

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
    @XmlAttribute(name = "ipTransmissor")
    protected String ipTransmissor;
    @XmlAttribute(name = "versao", required = true)
    protected String versao;

    public void setEventoMDFe(TEvento value) {
        this.eventoMDFe = value;
    }

    public void setRetEventoMDFe(TRetEvento value) {
        this.retEventoMDFe = value;
    }

    public void setIpTransmissor(String value) {
        this.ipTransmissor = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

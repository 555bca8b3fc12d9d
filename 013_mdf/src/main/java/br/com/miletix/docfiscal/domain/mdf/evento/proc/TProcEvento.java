package br.com.miletix.docfiscal.domain.mdf.evento.proc;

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
}

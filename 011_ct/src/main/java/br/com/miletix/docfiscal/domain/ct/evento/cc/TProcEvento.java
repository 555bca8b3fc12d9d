package br.com.miletix.docfiscal.domain.ct.evento.cc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento com a sua resposta (procEventoCTe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"eventoCTe", "retEventoCTe"})
public class TProcEvento {

    @XmlElement(name = "eventoCTe")
    protected TEvento eventoCTe;
    @XmlElement(name = "retEventoCTe")
    protected TRetEvento retEventoCTe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public TEvento getEventoCTe() {
        return eventoCTe;
    }

    public void setEventoCTe(TEvento value) {
        this.eventoCTe = value;
    }

    public TRetEvento getRetEventoCTe() {
        return retEventoCTe;
    }

    public void setRetEventoCTe(TRetEvento value) {
        this.retEventoCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

package br.com.miletix.docfiscal.domain.evento.epec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento com o seu retorno (procEventoNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"evento", "retEvento"})
public class TProcEvento {

    @XmlElement(name = "evento")
    protected TEvento evento;
    @XmlElement(name = "retEvento")
    protected TRetEvento retEvento;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setEvento(TEvento value) {
        this.evento = value;
    }

    public void setRetEvento(TRetEvento value) {
        this.retEvento = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

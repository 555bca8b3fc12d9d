package br.com.miletix.docfiscal.domain.md.manifestacao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * procEventoNFe: the signed event with the reply that registered it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"evento", "retEvento"})
public class TProcEvento {

    @XmlElement(name = "evento")
    protected TEvento evento;
    @XmlElement(name = "retEvento")
    protected TretEvento retEvento;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setEvento(TEvento value) {
        this.evento = value;
    }

    public void setRetEvento(TretEvento value) {
        this.retEvento = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

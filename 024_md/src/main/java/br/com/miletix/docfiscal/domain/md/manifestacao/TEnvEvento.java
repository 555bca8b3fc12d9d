package br.com.miletix.docfiscal.domain.md.manifestacao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The batch of recipient manifestation events (envEvento 1.00), up to 20 events.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnvEvento", propOrder = {"idLote", "evento"})
public class TEnvEvento {

    @XmlElement(name = "idLote")
    protected String idLote;
    @XmlElement(name = "evento")
    protected List<TEvento> evento;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setIdLote(String value) {
        this.idLote = value;
    }

    public List<TEvento> getEvento() {
        if (evento == null) {
            evento = new ArrayList<TEvento>();
        }
        return this.evento;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

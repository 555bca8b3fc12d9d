package br.com.miletix.docfiscal.domain.evento.epec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do lote de eventos (retEnvEvento).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento", propOrder = {
    "idLote", "tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "retEvento"
})
public class TRetEnvEvento {

    @XmlElement(name = "idLote")
    protected String idLote;
    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "verAplic")
    protected String verAplic;
    @XmlElement(name = "cOrgao")
    protected String cOrgao;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "retEvento")
    protected List<TRetEvento> retEvento;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getIdLote() {
        return idLote;
    }

    public String getCStat() {
        return cStat;
    }

    public List<TRetEvento> getRetEvento() {
        if (retEvento == null) {
            retEvento = new ArrayList<TRetEvento>();
        }
        return retEvento;
    }
}

package br.com.miletix.docfiscal.domain.md.manifestacao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The reply to envEvento: one retEvento per event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnvEvento", propOrder = {"retEvento"})
public class TRetEnvEvento {

    @XmlElement(name = "retEvento")
    protected List<TretEvento> retEvento;

    public List<TretEvento> getRetEvento() {
        if (retEvento == null) {
            retEvento = new ArrayList<TretEvento>();
        }
        return this.retEvento;
    }
}

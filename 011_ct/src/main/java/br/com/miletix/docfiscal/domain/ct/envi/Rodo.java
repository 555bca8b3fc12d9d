package br.com.miletix.docfiscal.domain.ct.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Modal rodoviario (rodo), escrito no elemento livre de infModal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"rntrc"})
@XmlRootElement(name = "rodo")
public class Rodo {

    @XmlElement(name = "RNTRC")
    protected String rntrc;

    public String getRNTRC() {
        return rntrc;
    }

    public void setRNTRC(String value) {
        this.rntrc = value;
    }
}

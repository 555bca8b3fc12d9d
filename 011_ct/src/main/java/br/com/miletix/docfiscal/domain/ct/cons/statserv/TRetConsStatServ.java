package br.com.miletix.docfiscal.domain.ct.cons.statserv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Status do servico do CT-e (retConsStatServCte).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsStatServ", propOrder = {"cStat", "xMotivo"})
public class TRetConsStatServ {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;

    public String getCStat() {
        return cStat;
    }

    public void setCStat(String value) {
        this.cStat = value;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public void setXMotivo(String value) {
        this.xMotivo = value;
    }
}

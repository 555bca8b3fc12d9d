package br.com.miletix.docfiscal.domain.ct.cons.statserv;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Consulta do status do servico do CT-e (consStatServCte).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsStatServ", propOrder = {"tpAmb", "xServ"})
public class TConsStatServ {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "xServ")
    protected String xServ;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getTpAmb() {
        return tpAmb;
    }

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public String getXServ() {
        return xServ;
    }

    public void setXServ(String value) {
        this.xServ = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

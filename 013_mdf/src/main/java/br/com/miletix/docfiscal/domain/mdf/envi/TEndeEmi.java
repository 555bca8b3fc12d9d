package br.com.miletix.docfiscal.domain.mdf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The issuer's address, in the MDF-e 3.00 order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndeEmi", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "cep", "uf", "fone", "email"})
public class TEndeEmi {

    @XmlElement(name = "xLgr")
    protected String xLgr;
    @XmlElement(name = "nro")
    protected String nro;
    @XmlElement(name = "xCpl")
    protected String xCpl;
    @XmlElement(name = "xBairro")
    protected String xBairro;
    @XmlElement(name = "cMun")
    protected String cMun;
    @XmlElement(name = "xMun")
    protected String xMun;
    @XmlElement(name = "CEP")
    protected String cep;
    @XmlElement(name = "UF")
    protected TUf uf;
    @XmlElement(name = "fone")
    protected String fone;
    @XmlElement(name = "email")
    protected String email;

    public void setXLgr(String value) {
        this.xLgr = value;
    }

    public void setNro(String value) {
        this.nro = value;
    }

    public void setXCpl(String value) {
        this.xCpl = value;
    }

    public void setXBairro(String value) {
        this.xBairro = value;
    }

    public void setCMun(String value) {
        this.cMun = value;
    }

    public void setXMun(String value) {
        this.xMun = value;
    }

    public void setCEP(String value) {
        this.cep = value;
    }

    public void setUF(TUf value) {
        this.uf = value;
    }

    public void setFone(String value) {
        this.fone = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }
}

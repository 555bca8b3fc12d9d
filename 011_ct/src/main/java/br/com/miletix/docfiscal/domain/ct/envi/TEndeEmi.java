package br.com.miletix.docfiscal.domain.ct.envi;

import br.com.miletix.docfiscal.basic.TUfSemEx;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Endereco do emitente.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEndeEmi", propOrder = {"xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "cep", "uf", "fone"})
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
    @XmlJavaTypeAdapter(Adapter2.class)
    protected TUfSemEx uf;
    @XmlElement(name = "fone")
    protected String fone;

    public String getXLgr() {
        return xLgr;
    }

    public void setXLgr(String value) {
        this.xLgr = value;
    }

    public String getNro() {
        return nro;
    }

    public void setNro(String value) {
        this.nro = value;
    }

    public String getXCpl() {
        return xCpl;
    }

    public void setXCpl(String value) {
        this.xCpl = value;
    }

    public String getXBairro() {
        return xBairro;
    }

    public void setXBairro(String value) {
        this.xBairro = value;
    }

    public String getCMun() {
        return cMun;
    }

    public void setCMun(String value) {
        this.cMun = value;
    }

    public String getXMun() {
        return xMun;
    }

    public void setXMun(String value) {
        this.xMun = value;
    }

    public String getCEP() {
        return cep;
    }

    public void setCEP(String value) {
        this.cep = value;
    }

    public TUfSemEx getUF() {
        return uf;
    }

    public void setUF(TUfSemEx value) {
        this.uf = value;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String value) {
        this.fone = value;
    }
}

package br.com.miletix.docfiscal.domain.nf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Endereco do emitente.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnderEmi", propOrder = {
    "xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "uf", "cep", "cPais", "xPais", "fone"
})
public class TEnderEmi {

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
    @XmlElement(name = "UF")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected TUf uf;
    @XmlElement(name = "CEP")
    protected String cep;
    @XmlElement(name = "cPais")
    protected String cPais;
    @XmlElement(name = "xPais")
    protected String xPais;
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

    public TUf getUF() {
        return uf;
    }

    public void setUF(TUf value) {
        this.uf = value;
    }

    public String getCEP() {
        return cep;
    }

    public void setCEP(String value) {
        this.cep = value;
    }

    public void setCPais(String value) {
        this.cPais = value;
    }

    public void setXPais(String value) {
        this.xPais = value;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String value) {
        this.fone = value;
    }
}

package br.com.miletix.docfiscal.domain.nf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Local de retirada ou de entrega.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TLocal", propOrder = {
    "cnpj", "cpf", "xNome", "xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "uf", "cep",
    "cPais", "xPais", "fone", "email", "ie"
})
public class TLocal {

    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "CPF")
    protected String cpf;
    @XmlElement(name = "xNome")
    protected String xNome;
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
    @XmlElement(name = "email")
    protected String email;
    @XmlElement(name = "IE")
    protected String ie;

    public String getCNPJ() {
        return cnpj;
    }

    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    public String getCPF() {
        return cpf;
    }

    public void setCPF(String value) {
        this.cpf = value;
    }

    public void setXNome(String value) {
        this.xNome = value;
    }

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

    public void setCEP(String value) {
        this.cep = value;
    }

    public void setCPais(String value) {
        this.cPais = value;
    }

    public void setXPais(String value) {
        this.xPais = value;
    }

    public void setFone(String value) {
        this.fone = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setIE(String value) {
        this.ie = value;
    }
}

package br.com.miletix.docfiscal.domain.ct.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Responsavel tecnico pelo sistema emissor (infRespTec).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRespTec", propOrder = {"cnpj", "xContato", "email", "fone", "idCSRT", "hashCSRT"})
public class TRespTec {

    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "xContato")
    protected String xContato;
    @XmlElement(name = "email")
    protected String email;
    @XmlElement(name = "fone")
    protected String fone;
    @XmlElement(name = "idCSRT")
    protected String idCSRT;
    @XmlElement(name = "hashCSRT")
    protected byte[] hashCSRT;

    public String getCNPJ() {
        return cnpj;
    }

    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    public String getXContato() {
        return xContato;
    }

    public void setXContato(String value) {
        this.xContato = value;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public String getFone() {
        return fone;
    }

    public void setFone(String value) {
        this.fone = value;
    }

    public String getIdCSRT() {
        return idCSRT;
    }

    public void setIdCSRT(String value) {
        this.idCSRT = value;
    }

    public byte[] getHashCSRT() {
        return hashCSRT;
    }

    public void setHashCSRT(byte[] value) {
        this.hashCSRT = value;
    }
}

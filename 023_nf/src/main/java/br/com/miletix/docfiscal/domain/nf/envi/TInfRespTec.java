package br.com.miletix.docfiscal.domain.nf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Responsavel tecnico pelo sistema emissor.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TInfRespTec", propOrder = {
    "cnpj", "xContato", "email", "fone", "idCSRT", "hashCSRT"
})
public class TInfRespTec {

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

    public void setCNPJ(String value) {
        this.cnpj = value;
    }

    public void setXContato(String value) {
        this.xContato = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    public void setFone(String value) {
        this.fone = value;
    }

    public void setIdCSRT(String value) {
        this.idCSRT = value;
    }

    public void setHashCSRT(byte[] value) {
        this.hashCSRT = value;
    }
}

package br.com.miletix.docfiscal.domain.md.distribuicao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The summary of an event on an NF-e addressed to the branch (resEvento 1.01).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"cnpj", "cpf", "chNFe", "dhEvento", "tpEvento", "xEvento", "dhRecbto", "nProt"})
public class ResEvento {

    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "CPF")
    protected String cpf;
    @XmlElement(name = "chNFe")
    protected String chNFe;
    @XmlElement(name = "dhEvento")
    protected String dhEvento;
    @XmlElement(name = "tpEvento")
    protected String tpEvento;
    @XmlElement(name = "xEvento")
    protected String xEvento;
    @XmlElement(name = "dhRecbto")
    protected String dhRecbto;
    @XmlElement(name = "nProt")
    protected String nProt;

    public String getCNPJ() {
        return cnpj;
    }

    public String getCPF() {
        return cpf;
    }

    public String getChNFe() {
        return chNFe;
    }

    public String getDhEvento() {
        return dhEvento;
    }

    public String getTpEvento() {
        return tpEvento;
    }

    public String getXEvento() {
        return xEvento;
    }

    public String getDhRecbto() {
        return dhRecbto;
    }

    public String getNProt() {
        return nProt;
    }
}

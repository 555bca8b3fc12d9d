package br.com.miletix.docfiscal.domain.md.distribuicao;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The summary of an NF-e addressed to the branch (resNFe 1.01).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"chNFe", "cnpj", "cpf", "xNome", "ie", "dhEmi", "tpNF", "vNF", "dhRecbto", "cSitNFe"})
public class ResNFe {

    @XmlElement(name = "chNFe")
    protected String chNFe;
    @XmlElement(name = "CNPJ")
    protected String cnpj;
    @XmlElement(name = "CPF")
    protected String cpf;
    @XmlElement(name = "xNome")
    protected String xNome;
    @XmlElement(name = "IE")
    protected String ie;
    @XmlElement(name = "dhEmi")
    protected String dhEmi;
    @XmlElement(name = "tpNF")
    protected String tpNF;
    @XmlElement(name = "vNF")
    protected String vNF;
    @XmlElement(name = "dhRecbto")
    protected String dhRecbto;
    @XmlElement(name = "cSitNFe")
    protected String cSitNFe;

    public String getChNFe() {
        return chNFe;
    }

    public String getCNPJ() {
        return cnpj;
    }

    public String getCPF() {
        return cpf;
    }

    public String getXNome() {
        return xNome;
    }

    public String getIE() {
        return ie;
    }

    public String getDhEmi() {
        return dhEmi;
    }

    public String getTpNF() {
        return tpNF;
    }

    public String getVNF() {
        return vNF;
    }

    public String getDhRecbto() {
        return dhRecbto;
    }

    public String getCSitNFe() {
        return cSitNFe;
    }
}

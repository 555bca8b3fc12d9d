package br.com.miletix.docfiscal.domain.nf.consrec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * NF-e autorizada com o seu protocolo (nfeProc).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = {"nFe", "protNFe"})
public class TNfeProc {

    @XmlElement(name = "NFe")
    protected TNFe nFe;
    @XmlElement(name = "protNFe")
    protected TProtNFe protNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public TNFe getNFe() {
        return nFe;
    }

    public void setNFe(TNFe value) {
        this.nFe = value;
    }

    public TProtNFe getProtNFe() {
        return protNFe;
    }

    public void setProtNFe(TProtNFe value) {
        this.protNFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

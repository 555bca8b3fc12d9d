package br.com.miletix.docfiscal.domain.nf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * NF-e com protocolo (nfeProc), lida dos XML de distribuicao.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNfeProc", propOrder = {"nFe"})
public class TNfeProc {

    @XmlElement(name = "NFe")
    protected TNFe nFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public TNFe getNFe() {
        return nFe;
    }
}

package br.com.miletix.docfiscal.domain.nf.inut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Inutilizacao com o seu retorno (ProcInutNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcInutNFe", propOrder = {"inutNFe", "retInutNFe"})
public class TProcInutNFe {

    @XmlElement(name = "inutNFe")
    protected TInutNFe inutNFe;
    @XmlElement(name = "retInutNFe")
    protected TRetInutNFe retInutNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setInutNFe(TInutNFe value) {
        this.inutNFe = value;
    }

    public void setRetInutNFe(TRetInutNFe value) {
        this.retInutNFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

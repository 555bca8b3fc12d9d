package br.com.miletix.docfiscal.domain.ct.inut;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Inutilizacao com a sua resposta (procInutCTe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcInutCTe", propOrder = {"inutCTe", "retInutCTe"})
public class TProcInutCTe {

    @XmlElement(name = "inutCTe")
    protected TInutCTe inutCTe;
    @XmlElement(name = "retInutCTe")
    protected TRetInutCTe retInutCTe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public TInutCTe getInutCTe() {
        return inutCTe;
    }

    public void setInutCTe(TInutCTe value) {
        this.inutCTe = value;
    }

    public TRetInutCTe getRetInutCTe() {
        return retInutCTe;
    }

    public void setRetInutCTe(TRetInutCTe value) {
        this.retInutCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

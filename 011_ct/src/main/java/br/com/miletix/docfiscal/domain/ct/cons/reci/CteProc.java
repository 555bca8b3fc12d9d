package br.com.miletix.docfiscal.domain.ct.cons.reci;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * CT-e autorizado com o seu protocolo (cteProc).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"cTe", "protCTe"})
@XmlRootElement(name = "cteProc")
public class CteProc {

    @XmlElement(name = "CTe")
    protected TCTe cTe;
    @XmlElement(name = "protCTe")
    protected TProtCTe protCTe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public TCTe getCTe() {
        return cTe;
    }

    public void setCTe(TCTe value) {
        this.cTe = value;
    }

    public TProtCTe getProtCTe() {
        return protCTe;
    }

    public void setProtCTe(TProtCTe value) {
        this.protCTe = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

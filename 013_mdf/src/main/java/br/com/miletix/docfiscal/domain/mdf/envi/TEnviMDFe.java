package br.com.miletix.docfiscal.domain.mdf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The batch sent to MDFeRecepcao (enviMDFe): one MDF-e per batch.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviMDFe", propOrder = {"idLote", "mdFe"})
public class TEnviMDFe {

    @XmlElement(name = "idLote")
    protected String idLote;
    @XmlElement(name = "MDFe")
    protected TMDFe mdFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getIdLote() {
        return idLote;
    }

    public void setIdLote(String value) {
        this.idLote = value;
    }

    public TMDFe getMDFe() {
        return mdFe;
    }

    public void setMDFe(TMDFe value) {
        this.mdFe = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

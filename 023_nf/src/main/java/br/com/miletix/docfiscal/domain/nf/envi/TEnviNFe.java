package br.com.miletix.docfiscal.domain.nf.envi;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Lote de NF-e enviado a autorizacao (enviNFe 4.00).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEnviNFe", propOrder = {"idLote", "indSinc", "nFe"})
public class TEnviNFe {

    @XmlElement(name = "idLote")
    protected String idLote;
    @XmlElement(name = "indSinc")
    protected String indSinc;
    @XmlElement(name = "NFe")
    protected List<TNFe> nFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getIdLote() {
        return idLote;
    }

    public void setIdLote(String value) {
        this.idLote = value;
    }

    public String getIndSinc() {
        return indSinc;
    }

    public void setIndSinc(String value) {
        this.indSinc = value;
    }

    public List<TNFe> getNFe() {
        if (nFe == null) {
            nFe = new ArrayList<TNFe>();
        }
        return nFe;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

package br.com.miletix.docfiscal.domain.nf.consrec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno da consulta do recibo (retConsReciNFe): so o que o processamento le.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsReciNFe", propOrder = {"nRec", "cStat", "xMotivo", "protNFe"})
public class TRetConsReciNFe {

    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "protNFe")
    protected List<TProtNFe> protNFe;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getNRec() {
        return nRec;
    }

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public List<TProtNFe> getProtNFe() {
        if (protNFe == null) {
            protNFe = new ArrayList<TProtNFe>();
        }
        return protNFe;
    }
}

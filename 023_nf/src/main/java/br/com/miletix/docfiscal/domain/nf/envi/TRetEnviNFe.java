package br.com.miletix.docfiscal.domain.nf.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Retorno do envio do lote (retEnviNFe): so o que o envio le.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetEnviNFe", propOrder = {"cStat", "xMotivo", "dhRecbto", "infRec"})
public class TRetEnviNFe {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "dhRecbto")
    protected String dhRecbto;
    @XmlElement(name = "infRec")
    protected InfRec infRec;
    @XmlAttribute(name = "versao")
    protected String versao;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public String getDhRecbto() {
        return dhRecbto;
    }

    public InfRec getInfRec() {
        return infRec;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"nRec"})
    public static class InfRec {

        @XmlElement(name = "nRec")
        protected String nRec;

        public String getNRec() {
            return nRec;
        }
    }
}

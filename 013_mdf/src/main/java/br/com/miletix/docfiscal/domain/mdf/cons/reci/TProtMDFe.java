package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The authorization protocol. It is written again into mdfeProc, so every field of infProt is
 * kept, and what follows it (infFisco, Signature) whole.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProtMDFe", propOrder = {"infProt", "any"})
public class TProtMDFe {

    @XmlElement(name = "infProt")
    protected InfProt infProt;
    @XmlAnyElement
    protected List<Element> any;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfProt getInfProt() {
        return infProt;
    }

    public String getVersao() {
        return versao;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"tpAmb", "verAplic", "chMDFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"})
    public static class InfProt {

        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "verAplic")
        protected String verAplic;
        @XmlElement(name = "chMDFe")
        protected String chMDFe;
        @XmlElement(name = "dhRecbto")
        protected String dhRecbto;
        @XmlElement(name = "nProt")
        protected String nProt;
        @XmlElement(name = "digVal")
        protected String digVal;
        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        @XmlAttribute(name = "Id")
        protected String id;

        public String getChMDFe() {
            return chMDFe;
        }

        public String getDhRecbto() {
            return dhRecbto;
        }

        public String getNProt() {
            return nProt;
        }

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }
    }
}

package br.com.miletix.docfiscal.domain.md.distribuicao;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * The reply to distDFeInt; each docZip holds one gzip-compressed document, named by its schema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"cStat", "xMotivo", "dhResp", "ultNSU", "maxNSU", "loteDistDFeInt"})
public class RetDistDFeInt {

    @XmlElement(name = "cStat")
    protected String cStat;
    @XmlElement(name = "xMotivo")
    protected String xMotivo;
    @XmlElement(name = "dhResp")
    protected String dhResp;
    @XmlElement(name = "ultNSU")
    protected String ultNSU;
    @XmlElement(name = "maxNSU")
    protected String maxNSU;
    @XmlElement(name = "loteDistDFeInt")
    protected LoteDistDFeInt loteDistDFeInt;

    public String getCStat() {
        return cStat;
    }

    public String getXMotivo() {
        return xMotivo;
    }

    public String getDhResp() {
        return dhResp;
    }

    public String getUltNSU() {
        return ultNSU;
    }

    public String getMaxNSU() {
        return maxNSU;
    }

    public LoteDistDFeInt getLoteDistDFeInt() {
        return loteDistDFeInt;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"docZip"})
    public static class LoteDistDFeInt {

        @XmlElement(name = "docZip")
        protected List<DocZip> docZip;

        public List<DocZip> getDocZip() {
            if (docZip == null) {
                docZip = new ArrayList<DocZip>();
            }
            return this.docZip;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class DocZip {

            @XmlValue
            protected byte[] value;
            @XmlAttribute(name = "NSU")
            protected String nsu;
            @XmlAttribute(name = "schema")
            protected String schema;

            public byte[] getValue() {
                return value;
            }

            public String getNSU() {
                return nsu;
            }

            public String getSchema() {
                return schema;
            }
        }
    }
}

package br.com.miletix.docfiscal.domain.ct.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReferenceType", propOrder = {"transforms", "digestMethod", "digestValue"})
public class ReferenceType {

    @XmlElement(name = "Transforms")
    protected TransformsType transforms;
    @XmlElement(name = "DigestMethod")
    protected DigestMethod digestMethod;
    @XmlElement(name = "DigestValue")
    protected byte[] digestValue;
    @XmlAttribute(name = "Id")
    protected String id;
    @XmlAttribute(name = "URI")
    protected String uri;
    @XmlAttribute(name = "Type")
    protected String type;

    public byte[] getDigestValue() {
        return digestValue;
    }

    public void setDigestValue(byte[] value) {
        this.digestValue = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class DigestMethod {

        @XmlAttribute(name = "Algorithm")
        protected String algorithm;
    }
}

package br.com.miletix.docfiscal.domain.ct.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignedInfoType", propOrder = {"canonicalizationMethod", "signatureMethod", "reference"})
public class SignedInfoType {

    @XmlElement(name = "CanonicalizationMethod")
    protected CanonicalizationMethod canonicalizationMethod;
    @XmlElement(name = "SignatureMethod")
    protected SignatureMethod signatureMethod;
    @XmlElement(name = "Reference")
    protected ReferenceType reference;
    @XmlAttribute(name = "Id")
    protected String id;

    public ReferenceType getReference() {
        return reference;
    }

    public void setReference(ReferenceType value) {
        this.reference = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class CanonicalizationMethod {

        @XmlAttribute(name = "Algorithm")
        protected String algorithm;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class SignatureMethod {

        @XmlAttribute(name = "Algorithm")
        protected String algorithm;
    }
}

package br.com.miletix.docfiscal.domain.nf.signature;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Assinatura XML (xmldsig) na forma restrita dos leiautes: um SignedInfo com uma Reference, o
 * valor da assinatura e o certificado X509. Todo o conteudo e mantido, para que um documento
 * assinado lido de volta seja gravado de novo com a assinatura ainda valida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {"signedInfo", "signatureValue", "keyInfo"})
public class SignatureType {

    @XmlElement(name = "SignedInfo", required = true)
    protected SignedInfo signedInfo;
    @XmlElement(name = "SignatureValue", required = true)
    protected SignatureValue signatureValue;
    @XmlElement(name = "KeyInfo", required = true)
    protected KeyInfo keyInfo;
    @XmlAttribute(name = "Id")
    protected String id;

    public SignedInfo getSignedInfo() {
        return signedInfo;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"canonicalizationMethod", "signatureMethod", "reference"})
    public static class SignedInfo {

        @XmlElement(name = "CanonicalizationMethod", required = true)
        protected Algoritmo canonicalizationMethod;
        @XmlElement(name = "SignatureMethod", required = true)
        protected Algoritmo signatureMethod;
        @XmlElement(name = "Reference", required = true)
        protected Reference reference;
        @XmlAttribute(name = "Id")
        protected String id;

        public Reference getReference() {
            return reference;
        }
    }

    /**
     * Elemento vazio que so leva o atributo Algorithm (CanonicalizationMethod, SignatureMethod,
     * DigestMethod).
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "")
    public static class Algoritmo {

        @XmlAttribute(name = "Algorithm", required = true)
        protected String algorithm;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"transform", "digestMethod", "digestValue"})
    public static class Reference {

        @XmlElement(name = "Transform", required = true)
        @XmlElementWrapper(name = "Transforms", required = true)
        protected List<Transform> transform;
        @XmlElement(name = "DigestMethod", required = true)
        protected Algoritmo digestMethod;
        @XmlElement(name = "DigestValue", required = true)
        protected byte[] digestValue;
        @XmlAttribute(name = "Id")
        protected String id;
        @XmlAttribute(name = "URI", required = true)
        protected String uri;
        @XmlAttribute(name = "Type")
        protected String type;

        public byte[] getDigestValue() {
            return digestValue;
        }

        public void setDigestValue(byte[] value) {
            this.digestValue = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"xPath"})
    public static class Transform {

        @XmlElement(name = "XPath")
        protected List<String> xPath;
        @XmlAttribute(name = "Algorithm", required = true)
        protected String algorithm;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"value"})
    public static class SignatureValue {

        @XmlValue
        protected byte[] value;
        @XmlAttribute(name = "Id")
        protected String id;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"x509Certificate"})
    public static class KeyInfo {

        @XmlElement(name = "X509Certificate", required = true)
        @XmlElementWrapper(name = "X509Data", required = true)
        protected List<byte[]> x509Certificate;
        @XmlAttribute(name = "Id")
        protected String id;
    }

}

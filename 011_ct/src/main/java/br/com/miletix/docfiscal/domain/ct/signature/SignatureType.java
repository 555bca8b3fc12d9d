package br.com.miletix.docfiscal.domain.ct.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Assinatura XML (xmldsig) dos documentos e eventos do CT-e, inteira, para voltar a ser escrita sem
 * perder a validade.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {"signedInfo", "signatureValue", "keyInfo"})
public class SignatureType {

    @XmlElement(name = "SignedInfo")
    protected SignedInfoType signedInfo;
    @XmlElement(name = "SignatureValue")
    protected SignatureValueType signatureValue;
    @XmlElement(name = "KeyInfo")
    protected KeyInfoType keyInfo;
    @XmlAttribute(name = "Id")
    protected String id;

    public SignedInfoType getSignedInfo() {
        return signedInfo;
    }

    public void setSignedInfo(SignedInfoType value) {
        this.signedInfo = value;
    }
}

package br.com.miletix.docfiscal.domain.ct.signature;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "KeyInfoType", propOrder = {"x509Data"})
public class KeyInfoType {

    @XmlElement(name = "X509Data")
    protected X509DataType x509Data;
    @XmlAttribute(name = "Id")
    protected String id;
}

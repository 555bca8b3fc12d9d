package br.com.miletix.docfiscal.domain.mdf.signature;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The XML-DSig Signature of an MDF-e document. The code never reads its parts, so SignedInfo,
 * SignatureValue and KeyInfo are kept whole, in order, as DOM elements: a signature read back is
 * written again unchanged.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SignatureType", propOrder = {"any"})
public class SignatureType {

    @XmlAnyElement
    protected List<Element> any;
    @XmlAttribute(name = "Id")
    protected String id;

}

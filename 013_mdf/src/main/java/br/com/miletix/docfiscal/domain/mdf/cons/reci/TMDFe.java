package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The signed MDF-e read back from its file to be put into mdfeProc: its content (infMDFe,
 * infMDFeSupl, Signature) is kept whole, so the signature stays valid.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TMDFe", propOrder = {"any"})
public class TMDFe {

    @XmlAnyElement
    protected List<Element> any;
}

package br.com.miletix.docfiscal.domain.ct.cons.reci;

import br.com.miletix.docfiscal.domain.ct.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import org.w3c.dom.Element;

/**
 * CT-e assinado lido do arquivo e escrito de novo no cteProc: infCte e infCTeSupl ficam inteiros
 * como DOM e a assinatura inteira, para que continue valida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCTe", propOrder = {"any", "signature"})
public class TCTe {

    @XmlAnyElement
    protected List<Element> any;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    public SignatureType getSignature() {
        return signature;
    }

    public void setSignature(SignatureType value) {
        this.signature = value;
    }
}

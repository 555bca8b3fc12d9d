package br.com.miletix.docfiscal.domain.ct.inut;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the number voiding request (inutCTe), its answer and procInutCTe.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    private final static QName _InutCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "inutCTe");
    private final static QName _RetInutCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retInutCTe");
    private final static QName _ProcInutCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "procInutCTe");

    public TInutCTe createTInutCTe() {
        return new TInutCTe();
    }

    public TRetInutCTe createTRetInutCTe() {
        return new TRetInutCTe();
    }

    public TProcInutCTe createTProcInutCTe() {
        return new TProcInutCTe();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType> createSignature(br.com.miletix.docfiscal.domain.ct.signature.SignatureType value) {
        return new JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType>(_Signature_QNAME, br.com.miletix.docfiscal.domain.ct.signature.SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "inutCTe")
    public JAXBElement<TInutCTe> createInutCTe(TInutCTe value) {
        return new JAXBElement<TInutCTe>(_InutCTe_QNAME, TInutCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retInutCTe")
    public JAXBElement<TRetInutCTe> createRetInutCTe(TRetInutCTe value) {
        return new JAXBElement<TRetInutCTe>(_RetInutCTe_QNAME, TRetInutCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "procInutCTe")
    public JAXBElement<TProcInutCTe> createProcInutCTe(TProcInutCTe value) {
        return new JAXBElement<TProcInutCTe>(_ProcInutCTe_QNAME, TProcInutCTe.class, null, value);
    }
}

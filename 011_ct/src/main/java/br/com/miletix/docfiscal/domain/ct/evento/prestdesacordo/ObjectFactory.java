package br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the service-in-disagreement event: eventoCTe, its answer and procEventoCTe.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    private final static QName _EventoCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "eventoCTe");
    private final static QName _RetEventoCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retEventoCTe");
    private final static QName _ProcEventoCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "procEventoCTe");

    public EvPrestDesacordo createEvPrestDesacordo() {
        return new EvPrestDesacordo();
    }

    public TEvento createTEvento() {
        return new TEvento();
    }

    public TRetEvento createTRetEvento() {
        return new TRetEvento();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType> createSignature(br.com.miletix.docfiscal.domain.ct.signature.SignatureType value) {
        return new JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType>(_Signature_QNAME, br.com.miletix.docfiscal.domain.ct.signature.SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "eventoCTe")
    public JAXBElement<TEvento> createEventoCTe(TEvento value) {
        return new JAXBElement<TEvento>(_EventoCTe_QNAME, TEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retEventoCTe")
    public JAXBElement<TRetEvento> createRetEventoCTe(TRetEvento value) {
        return new JAXBElement<TRetEvento>(_RetEventoCTe_QNAME, TRetEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "procEventoCTe")
    public JAXBElement<TProcEvento> createProcEventoCTe(TProcEvento value) {
        return new JAXBElement<TProcEvento>(_ProcEventoCTe_QNAME, TProcEvento.class, null, value);
    }
}

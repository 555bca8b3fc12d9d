/*
 * Registry JAXB consults when reading or writing this package's XML. Each plain create method
 * returns a new, empty instance, among them EvCCeCTe and its nested InfCorrecao. The three
 * XmlElementDecl methods bind the element names eventoCTe, retEventoCTe and Signature to their
 * types.
 */
package br.com.miletix.docfiscal.domain.ct.evento.cc;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    /**
     * Shared constants, one per declared element; createSignature, createEventoCTe and
     * createRetEventoCTe each stamp theirs on the JAXBElement they return.
     */
    private final static QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");
    private final static QName _EventoCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "eventoCTe");
    private final static QName _RetEventoCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retEventoCTe");

    public EvCCeCTe createEvCCeCTe() {
        return new EvCCeCTe();
    }

    public TRetEvento createTRetEvento() {
        return new TRetEvento();
    }

    public TEvento createTEvento() {
        return new TEvento();
    }

    public TEvento.InfEvento createTEventoInfEvento() {
        return new TEvento.InfEvento();
    }

    public ProcEventoCTe createProcEventoCTe() {
        return new ProcEventoCTe();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public EvCCeCTe.InfCorrecao createEvCCeCTeInfCorrecao() {
        return new EvCCeCTe.InfCorrecao();
    }

    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }

    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType> createSignature(br.com.miletix.docfiscal.domain.ct.signature.SignatureType value) {
        return new JAXBElement<br.com.miletix.docfiscal.domain.ct.signature.SignatureType>(_Signature_QNAME, br.com.miletix.docfiscal.domain.ct.signature.SignatureType.class, null, value);
    }

    /**
     * Marshalling the returned JAXBElement writes value under eventoCTe in the package namespace,
     * and the null scope makes it a global element.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "eventoCTe")
    public JAXBElement<TEvento> createEventoCTe(TEvento value) {
        return new JAXBElement<TEvento>(_EventoCTe_QNAME, TEvento.class, null, value);
    }

    /**
     * Same pattern as createEventoCTe, naming a TRetEvento value retEventoCTe.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retEventoCTe")
    public JAXBElement<TRetEvento> createRetEventoCTe(TRetEvento value) {
        return new JAXBElement<TRetEvento>(_RetEventoCTe_QNAME, TRetEvento.class, null, value);
    }

}

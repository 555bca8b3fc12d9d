/*
 * Registry that JAXB consults to create the event-processing types and to wrap root elements. The
 * no-argument create methods build empty TEvento, TRetEvento and TProcEvento objects and their
 * nested classes. The two element methods bind TProcEvento to procEventoMDFe in the mdfe
 * namespace, and SignatureType to Signature in the XML digital signature namespace.
 */
package br.com.miletix.docfiscal.domain.mdf.evento.proc;

import br.com.miletix.docfiscal.domain.mdf.signature.SignatureType;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _ProcEventoMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe");
    private static final QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#", "Signature");

    public ObjectFactory() {
    }

    public TEvento createTEvento() {
        return new TEvento();
    }

    public TEvento.InfEvento createTEventoInfEvento() {
        return new TEvento.InfEvento();
    }

    public TRetEvento createTRetEvento() {
        return new TRetEvento();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }

    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "procEventoMDFe")
    public JAXBElement<TProcEvento> createProcEventoMDFe(TProcEvento value) {
        // A null scope makes this a global element declaration, so procEventoMDFe can serve as the
        // document root when marshalled.
        return new JAXBElement<>(_ProcEventoMDFe_QNAME, TProcEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<SignatureType> createSignature(SignatureType value) {
        // Signature belongs to a different namespace from this package's default, so its QName
        // names the xmldsig namespace explicitly.
        return new JAXBElement<>(_Signature_QNAME, SignatureType.class, null, value);
    }
}

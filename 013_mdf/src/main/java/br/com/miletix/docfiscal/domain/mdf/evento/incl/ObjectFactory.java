/*
 * Registry that a JAXBContext reads to learn which classes it may create for this package and
 * which root element names map to which types. Each no-argument create method returns a new, empty
 * instance, nested static classes included, for JAXB or callers to fill. The three element methods
 * wrap a value in a JAXBElement tagged with a fixed QName, so a TEvento is written as eventoMDFe
 * and a TRetEvento as retEventoMDFe. Apart from the constant QNames, no state is kept.
 */
package br.com.miletix.docfiscal.domain.mdf.evento.incl;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

@XmlRegistry
public class ObjectFactory {

    private static final QName _Signature_QNAME = new QName("http://www.w3.org/2000/09/xmldsig#","Signature");
    private static final QName _EventoMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "eventoMDFe");
    private static final QName _RetEventoMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "retEventoMDFe");
    
    public ObjectFactory() {
    }    

    public EvIncDFeMDFe createEvIncDFeMDFe() {
        return new EvIncDFeMDFe();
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

    public EvIncDFeMDFe.InfDoc createEvIncDFeMDFeInfDoc() {
        return new EvIncDFeMDFe.InfDoc();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }

    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }



    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<br.com.miletix.docfiscal.domain.mdf.signature.SignatureType> createSignature(br.com.miletix.docfiscal.domain.mdf.signature.SignatureType value) {
        // A null scope makes JAXBElement treat this as a global declaration, not one tied to an
        // enclosing class.
        return new JAXBElement<br.com.miletix.docfiscal.domain.mdf.signature.SignatureType>(_Signature_QNAME, br.com.miletix.docfiscal.domain.mdf.signature.SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "eventoMDFe")
    public JAXBElement<TEvento> createEventoMDFe(TEvento value) {
        return new JAXBElement<TEvento>(_EventoMDFe_QNAME, TEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "retEventoMDFe")
    public JAXBElement<TRetEvento> createRetEventoMDFe(TRetEvento value) {
        return new JAXBElement<TRetEvento>(_RetEventoMDFe_QNAME, TRetEvento.class, null, value);
    }

}

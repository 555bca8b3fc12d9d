/*
 * Registry that a JAXBContext reads to learn which classes it may build for this package's event
 * types and which root element names stand for them. Create methods return new, unpopulated
 * objects, and nested classes each get their own method, named by joining the enclosing class
 * names. The element methods wrap a TEvento, TRetEvento or signature in a JAXBElement under a
 * fixed QName so it can be marshalled as a root element. Only constant QNames are held, so one
 * instance or many behave the same.
 */
package br.com.miletix.docfiscal.domain.mdf.evento.pagtooper;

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

    public EvPagtoOperMDFe createEvPagtoOperMDFe() {
        return new EvPagtoOperMDFe();
    }

    public EvPagtoOperMDFe.InfPag createEvPagtoOperMDFeInfPag() {
        return new EvPagtoOperMDFe.InfPag();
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

    public EvPagtoOperMDFe.InfViagens createEvPagtoOperMDFeInfViagens() {
        return new EvPagtoOperMDFe.InfViagens();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    /**
     * Comp, InfPrazo and InfBanc sit two levels down inside EvPagtoOperMDFe.InfPag, and the
     * factory method name spells out that path.
     */
    public EvPagtoOperMDFe.InfPag.Comp createEvPagtoOperMDFeInfPagComp() {
        return new EvPagtoOperMDFe.InfPag.Comp();
    }

    public EvPagtoOperMDFe.InfPag.InfPrazo createEvPagtoOperMDFeInfPagInfPrazo() {
        return new EvPagtoOperMDFe.InfPag.InfPrazo();
    }

    public EvPagtoOperMDFe.InfPag.InfBanc createEvPagtoOperMDFeInfPagInfBanc() {
        return new EvPagtoOperMDFe.InfPag.InfBanc();
    }

    public TRetEvento.InfEvento createTRetEventoInfEvento() {
        return new TRetEvento.InfEvento();
    }

    public TEvento.InfEvento.DetEvento createTEventoInfEventoDetEvento() {
        return new TEvento.InfEvento.DetEvento();
    }

    @XmlElementDecl(namespace = "http://www.w3.org/2000/09/xmldsig#", name = "Signature")
    public JAXBElement<br.com.miletix.docfiscal.domain.mdf.signature.SignatureType> createSignature(br.com.miletix.docfiscal.domain.mdf.signature.SignatureType value) {
        // A null scope makes JAXBElement treat the signature as a global element, so it can appear
        // at the root.
        return new JAXBElement<br.com.miletix.docfiscal.domain.mdf.signature.SignatureType>(_Signature_QNAME, br.com.miletix.docfiscal.domain.mdf.signature.SignatureType.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "eventoMDFe")
    public JAXBElement<TEvento> createEventoMDFe(TEvento value) {
        // The declared type is fixed to TEvento.class, so a subclass instance is still written
        // under eventoMDFe.
        return new JAXBElement<TEvento>(_EventoMDFe_QNAME, TEvento.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "retEventoMDFe")
    public JAXBElement<TRetEvento> createRetEventoMDFe(TRetEvento value) {
        return new JAXBElement<TRetEvento>(_RetEventoMDFe_QNAME, TRetEvento.class, null, value);
    }

}

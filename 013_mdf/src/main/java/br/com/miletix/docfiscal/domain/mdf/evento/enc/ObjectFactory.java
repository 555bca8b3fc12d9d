package br.com.miletix.docfiscal.domain.mdf.evento.enc;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to map the event and its reply to their root elements. EvEncMDFe and
 * TProcEvento are marshalled by hand into elements named by the caller, so they are registered here.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _EventoMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "eventoMDFe");
    private static final QName _RetEventoMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "retEventoMDFe");

    public ObjectFactory() {
    }

    public EvEncMDFe createEvEncMDFe() {
        return new EvEncMDFe();
    }

    public TProcEvento createTProcEvento() {
        return new TProcEvento();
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

package br.com.miletix.docfiscal.domain.evento.canc;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the cancellation event lot and its reply, and the signed
 * event read back from disk.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _EnvEvento_QNAME = new QName(NFE, "envEvento");
    private static final QName _RetEnvEvento_QNAME = new QName(NFE, "retEnvEvento");
    private static final QName _Evento_QNAME = new QName(NFE, "evento");

    public ObjectFactory() {
    }

    /**
     * Makes TProcEvento known to a context built from this package; the service writes it under its
     * own procEventoNFe name.
     */
    public TProcEvento createTProcEvento() {
        return new TProcEvento();
    }

    public TEnvEvento createTEnvEvento() {
        return new TEnvEvento();
    }

    @XmlElementDecl(namespace = NFE, name = "envEvento")
    public JAXBElement<TEnvEvento> createEnvEvento(TEnvEvento value) {
        return new JAXBElement<TEnvEvento>(_EnvEvento_QNAME, TEnvEvento.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retEnvEvento")
    public JAXBElement<TRetEnvEvento> createRetEnvEvento(TRetEnvEvento value) {
        return new JAXBElement<TRetEnvEvento>(_RetEnvEvento_QNAME, TRetEnvEvento.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "evento")
    public JAXBElement<TEvento> createEvento(TEvento value) {
        return new JAXBElement<TEvento>(_Evento_QNAME, TEvento.class, null, value);
    }

}

package br.com.miletix.docfiscal.domain.cc.envi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the CC-e event lot and its reply, the signed event read
 * back from disk and the procEventoNFe written with it.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _EnvEvento_QNAME = new QName(NFE, "envEvento");
    private static final QName _RetEnvEvento_QNAME = new QName(NFE, "retEnvEvento");
    private static final QName _Evento_QNAME = new QName(NFE, "evento");
    private static final QName _ProcEventoNFe_QNAME = new QName(NFE, "procEventoNFe");

    public ObjectFactory() {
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

    @XmlElementDecl(namespace = NFE, name = "procEventoNFe")
    public JAXBElement<TProcEvento> createProcEventoNFe(TProcEvento value) {
        return new JAXBElement<TProcEvento>(_ProcEventoNFe_QNAME, TProcEvento.class, null, value);
    }

}

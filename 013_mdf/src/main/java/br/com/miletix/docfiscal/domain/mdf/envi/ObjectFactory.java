package br.com.miletix.docfiscal.domain.mdf.envi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to build the package's types and to map the batch and its reply to
 * their root elements. Rodo is reached by no field (it goes into infModal as DOM), so it is
 * registered here.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _EnviMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "enviMDFe");
    private static final QName _RetEnviMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "retEnviMDFe");

    public ObjectFactory() {
    }

    public Rodo createRodo() {
        return new Rodo();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "enviMDFe")
    public JAXBElement<TEnviMDFe> createEnviMDFe(TEnviMDFe value) {
        return new JAXBElement<TEnviMDFe>(_EnviMDFe_QNAME, TEnviMDFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "retEnviMDFe")
    public JAXBElement<TRetEnviMDFe> createRetEnviMDFe(TRetEnviMDFe value) {
        return new JAXBElement<TRetEnviMDFe>(_RetEnviMDFe_QNAME, TRetEnviMDFe.class, null, value);
    }

}

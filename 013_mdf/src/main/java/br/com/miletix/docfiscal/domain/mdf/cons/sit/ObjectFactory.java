package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to map the status query and its reply to their root elements.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _ConsSitMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "consSitMDFe");
    private static final QName _RetConsSitMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "retConsSitMDFe");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "consSitMDFe")
    public JAXBElement<TConsSitMDFe> createConsSitMDFe(TConsSitMDFe value) {
        return new JAXBElement<TConsSitMDFe>(_ConsSitMDFe_QNAME, TConsSitMDFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "retConsSitMDFe")
    public JAXBElement<TRetConsSitMDFe> createRetConsSitMDFe(TRetConsSitMDFe value) {
        return new JAXBElement<TRetConsSitMDFe>(_RetConsSitMDFe_QNAME, TRetConsSitMDFe.class, null, value);
    }

}

package br.com.miletix.docfiscal.domain.nf.conscadcontribuinte;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the taxpayer registry query and its reply.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _ConsCad_QNAME = new QName(NFE, "ConsCad");
    private static final QName _RetConsCad_QNAME = new QName(NFE, "retConsCad");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NFE, name = "ConsCad")
    public JAXBElement<TConsCad> createConsCad(TConsCad value) {
        return new JAXBElement<TConsCad>(_ConsCad_QNAME, TConsCad.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retConsCad")
    public JAXBElement<TRetConsCad> createRetConsCad(TRetConsCad value) {
        return new JAXBElement<TRetConsCad>(_RetConsCad_QNAME, TRetConsCad.class, null, value);
    }

}

package br.com.miletix.docfiscal.domain.nf.conssit;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the query by key and its reply, which is also written
 * back to the ERP.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _ConsSitNFe_QNAME = new QName(NFE, "consSitNFe");
    private static final QName _RetConsSitNFe_QNAME = new QName(NFE, "retConsSitNFe");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NFE, name = "consSitNFe")
    public JAXBElement<TConsSitNFe> createConsSitNFe(TConsSitNFe value) {
        return new JAXBElement<TConsSitNFe>(_ConsSitNFe_QNAME, TConsSitNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retConsSitNFe")
    public JAXBElement<TRetConsSitNFe> createRetConsSitNFe(TRetConsSitNFe value) {
        return new JAXBElement<TRetConsSitNFe>(_RetConsSitNFe_QNAME, TRetConsSitNFe.class, null, value);
    }

}

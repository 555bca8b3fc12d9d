package br.com.miletix.docfiscal.domain.nf.inut;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the voiding request (also read back signed) and its
 * reply.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _InutNFe_QNAME = new QName(NFE, "inutNFe");
    private static final QName _RetInutNFe_QNAME = new QName(NFE, "retInutNFe");

    public ObjectFactory() {
    }

    /**
     * Makes TProcInutNFe known to a context built from this package; the service writes it under its
     * own ProcInutNFe name.
     */
    public TProcInutNFe createTProcInutNFe() {
        return new TProcInutNFe();
    }

    @XmlElementDecl(namespace = NFE, name = "inutNFe")
    public JAXBElement<TInutNFe> createInutNFe(TInutNFe value) {
        return new JAXBElement<TInutNFe>(_InutNFe_QNAME, TInutNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retInutNFe")
    public JAXBElement<TRetInutNFe> createRetInutNFe(TRetInutNFe value) {
        return new JAXBElement<TRetInutNFe>(_RetInutNFe_QNAME, TRetInutNFe.class, null, value);
    }

}

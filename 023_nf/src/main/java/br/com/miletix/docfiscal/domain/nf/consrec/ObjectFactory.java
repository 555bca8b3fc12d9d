package br.com.miletix.docfiscal.domain.nf.consrec;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the receipt query and its reply, the signed NF-e read
 * back from disk and the nfeProc written with it.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _ConsReciNFe_QNAME = new QName(NFE, "consReciNFe");
    private static final QName _RetConsReciNFe_QNAME = new QName(NFE, "retConsReciNFe");
    private static final QName _NFe_QNAME = new QName(NFE, "NFe");
    private static final QName _NfeProc_QNAME = new QName(NFE, "nfeProc");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NFE, name = "consReciNFe")
    public JAXBElement<TConsReciNFe> createConsReciNFe(TConsReciNFe value) {
        return new JAXBElement<TConsReciNFe>(_ConsReciNFe_QNAME, TConsReciNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retConsReciNFe")
    public JAXBElement<TRetConsReciNFe> createRetConsReciNFe(TRetConsReciNFe value) {
        return new JAXBElement<TRetConsReciNFe>(_RetConsReciNFe_QNAME, TRetConsReciNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "NFe")
    public JAXBElement<TNFe> createNFe(TNFe value) {
        return new JAXBElement<TNFe>(_NFe_QNAME, TNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "nfeProc")
    public JAXBElement<TNfeProc> createNfeProc(TNfeProc value) {
        return new JAXBElement<TNfeProc>(_NfeProc_QNAME, TNfeProc.class, null, value);
    }

}

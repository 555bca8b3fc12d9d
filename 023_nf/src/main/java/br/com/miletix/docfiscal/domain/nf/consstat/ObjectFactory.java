package br.com.miletix.docfiscal.domain.nf.consstat;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the service status query and its reply.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _ConsStatServ_QNAME = new QName(NFE, "consStatServ");
    private static final QName _RetConsStatServ_QNAME = new QName(NFE, "retConsStatServ");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NFE, name = "consStatServ")
    public JAXBElement<TConsStatServ> createConsStatServ(TConsStatServ value) {
        return new JAXBElement<TConsStatServ>(_ConsStatServ_QNAME, TConsStatServ.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retConsStatServ")
    public JAXBElement<TRetConsStatServ> createRetConsStatServ(TRetConsStatServ value) {
        return new JAXBElement<TRetConsStatServ>(_RetConsStatServ_QNAME, TRetConsStatServ.class, null, value);
    }

}

package br.com.miletix.docfiscal.domain.ct.cons.statserv;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the service status query (consStatServCte) and its answer.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ConsStatServCte_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "consStatServCte");
    private final static QName _RetConsStatServCte_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retConsStatServCte");

    public TConsStatServ createTConsStatServ() {
        return new TConsStatServ();
    }

    public TRetConsStatServ createTRetConsStatServ() {
        return new TRetConsStatServ();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "consStatServCte")
    public JAXBElement<TConsStatServ> createConsStatServCte(TConsStatServ value) {
        return new JAXBElement<TConsStatServ>(_ConsStatServCte_QNAME, TConsStatServ.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retConsStatServCte")
    public JAXBElement<TRetConsStatServ> createRetConsStatServCte(TRetConsStatServ value) {
        return new JAXBElement<TRetConsStatServ>(_RetConsStatServCte_QNAME, TRetConsStatServ.class, null, value);
    }
}

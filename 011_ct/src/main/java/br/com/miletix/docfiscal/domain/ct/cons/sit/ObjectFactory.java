package br.com.miletix.docfiscal.domain.ct.cons.sit;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the query by access key (consSitCTe) and its answer.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ConsSitCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "consSitCTe");
    private final static QName _RetConsSitCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retConsSitCTe");

    public TConsSitCTe createTConsSitCTe() {
        return new TConsSitCTe();
    }

    public TRetConsSitCTe createTRetConsSitCTe() {
        return new TRetConsSitCTe();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "consSitCTe")
    public JAXBElement<TConsSitCTe> createConsSitCTe(TConsSitCTe value) {
        return new JAXBElement<TConsSitCTe>(_ConsSitCTe_QNAME, TConsSitCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retConsSitCTe")
    public JAXBElement<TRetConsSitCTe> createRetConsSitCTe(TRetConsSitCTe value) {
        return new JAXBElement<TRetConsSitCTe>(_RetConsSitCTe_QNAME, TRetConsSitCTe.class, null, value);
    }
}

package br.com.miletix.docfiscal.domain.ct.cons.reci;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the receipt query: consReciCTe, its answer, and the signed CTe read back for cteProc.
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _ConsReciCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "consReciCTe");
    private final static QName _RetConsReciCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retConsReciCTe");
    private final static QName _CTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "CTe");

    public TConsReciCTe createTConsReciCTe() {
        return new TConsReciCTe();
    }

    public TRetConsReciCTe createTRetConsReciCTe() {
        return new TRetConsReciCTe();
    }

    public TProtCTe createTProtCTe() {
        return new TProtCTe();
    }

    public TCTe createTCTe() {
        return new TCTe();
    }

    public CteProc createCteProc() {
        return new CteProc();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "consReciCTe")
    public JAXBElement<TConsReciCTe> createConsReciCTe(TConsReciCTe value) {
        return new JAXBElement<TConsReciCTe>(_ConsReciCTe_QNAME, TConsReciCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retConsReciCTe")
    public JAXBElement<TRetConsReciCTe> createRetConsReciCTe(TRetConsReciCTe value) {
        return new JAXBElement<TRetConsReciCTe>(_RetConsReciCTe_QNAME, TRetConsReciCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "CTe")
    public JAXBElement<TCTe> createCTe(TCTe value) {
        return new JAXBElement<TCTe>(_CTe_QNAME, TCTe.class, null, value);
    }
}

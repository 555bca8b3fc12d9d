package br.com.miletix.docfiscal.domain.ct.envi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry of the CT-e reception package: the batch sent (enviCTe), each CT-e (CTe) and the receipt
 * (retEnviCte).
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _EnviCTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "enviCTe");
    private final static QName _CTe_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "CTe");
    private final static QName _RetEnviCte_QNAME = new QName("http://www.portalfiscal.inf.br/cte", "retEnviCte");

    public TEnviCTe createTEnviCTe() {
        return new TEnviCTe();
    }

    public TCTe createTCTe() {
        return new TCTe();
    }

    public Rodo createRodo() {
        return new Rodo();
    }

    public TRetEnviCTe createTRetEnviCTe() {
        return new TRetEnviCTe();
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "enviCTe")
    public JAXBElement<TEnviCTe> createEnviCTe(TEnviCTe value) {
        return new JAXBElement<TEnviCTe>(_EnviCTe_QNAME, TEnviCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "CTe")
    public JAXBElement<TCTe> createCTe(TCTe value) {
        return new JAXBElement<TCTe>(_CTe_QNAME, TCTe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/cte", name = "retEnviCte")
    public JAXBElement<TRetEnviCTe> createRetEnviCte(TRetEnviCTe value) {
        return new JAXBElement<TRetEnviCTe>(_RetEnviCte_QNAME, TRetEnviCTe.class, null, value);
    }
}

package br.com.miletix.docfiscal.domain.mdf.cons.reci;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;

/**
 * JAXB reads this registry to map the receipt query, its reply, the signed MDF-e and mdfeProc to
 * their root elements.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _ConsReciMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "consReciMDFe");
    private static final QName _RetConsReciMDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "retConsReciMDFe");
    private static final QName _MDFe_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "MDFe");
    private static final QName _MdfeProc_QNAME = new QName("http://www.portalfiscal.inf.br/mdfe", "mdfeProc");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "consReciMDFe")
    public JAXBElement<TConsReciMDFe> createConsReciMDFe(TConsReciMDFe value) {
        return new JAXBElement<TConsReciMDFe>(_ConsReciMDFe_QNAME, TConsReciMDFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "retConsReciMDFe")
    public JAXBElement<TRetConsReciMDFe> createRetConsReciMDFe(TRetConsReciMDFe value) {
        return new JAXBElement<TRetConsReciMDFe>(_RetConsReciMDFe_QNAME, TRetConsReciMDFe.class, null, value);
    }

    /**
     * The root of the signed MDF-e file.
     */
    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "MDFe")
    public JAXBElement<TMDFe> createMDFe(TMDFe value) {
        return new JAXBElement<TMDFe>(_MDFe_QNAME, TMDFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/mdfe", name = "mdfeProc")
    public JAXBElement<MdfeProc> createMdfeProc(MdfeProc value) {
        return new JAXBElement<MdfeProc>(_MdfeProc_QNAME, MdfeProc.class, null, value);
    }

    /**
     * The receipt service also sends consSitMDFe and reads its reply with the context built from
     * this package: naming its reply type here brings the cons.sit types and registry (consSitMDFe,
     * retConsSitMDFe) into that context.
     */
    public TRetConsSitMDFe createTRetConsSitMDFe() {
        return new TRetConsSitMDFe();
    }

}

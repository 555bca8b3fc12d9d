package br.com.miletix.docfiscal.domain.md.distribuicao;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * JAXB reads this registry to map the distribution request, its reply and the two summaries that
 * come zipped inside it to their root elements.
 */
@XmlRegistry
public class ObjectFactory {

    private static final QName _DistDFeInt_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "distDFeInt");
    private static final QName _RetDistDFeInt_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "retDistDFeInt");
    private static final QName _ResNFe_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "resNFe");
    private static final QName _ResEvento_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "resEvento");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "distDFeInt")
    public JAXBElement<DistDFeInt> createDistDFeInt(DistDFeInt value) {
        return new JAXBElement<DistDFeInt>(_DistDFeInt_QNAME, DistDFeInt.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "retDistDFeInt")
    public JAXBElement<RetDistDFeInt> createRetDistDFeInt(RetDistDFeInt value) {
        return new JAXBElement<RetDistDFeInt>(_RetDistDFeInt_QNAME, RetDistDFeInt.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "resNFe")
    public JAXBElement<ResNFe> createResNFe(ResNFe value) {
        return new JAXBElement<ResNFe>(_ResNFe_QNAME, ResNFe.class, null, value);
    }

    @XmlElementDecl(namespace = "http://www.portalfiscal.inf.br/nfe", name = "resEvento")
    public JAXBElement<ResEvento> createResEvento(ResEvento value) {
        return new JAXBElement<ResEvento>(_ResEvento_QNAME, ResEvento.class, null, value);
    }

}

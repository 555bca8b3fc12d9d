package br.com.miletix.docfiscal.domain.nf.envi;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * Registry JAXB reads for this package: the roots written and read by the NF-e emission (enviNFe,
 * NFe, retEnviNFe, nfeProc) and the elements of the item's imposto group, which go into
 * {@link TNFe.InfNFe.Det.Imposto#getContent()} in layout order.
 */
@XmlRegistry
public class ObjectFactory {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    private static final QName _EnviNFe_QNAME = new QName(NFE, "enviNFe");
    private static final QName _NFe_QNAME = new QName(NFE, "NFe");
    private static final QName _RetEnviNFe_QNAME = new QName(NFE, "retEnviNFe");
    private static final QName _NfeProc_QNAME = new QName(NFE, "nfeProc");
    private static final QName _VTotTrib_QNAME = new QName(NFE, "vTotTrib");
    private static final QName _ICMS_QNAME = new QName(NFE, "ICMS");
    private static final QName _IPI_QNAME = new QName(NFE, "IPI");
    private static final QName _II_QNAME = new QName(NFE, "II");
    private static final QName _PIS_QNAME = new QName(NFE, "PIS");
    private static final QName _PISST_QNAME = new QName(NFE, "PISST");
    private static final QName _COFINS_QNAME = new QName(NFE, "COFINS");
    private static final QName _COFINSST_QNAME = new QName(NFE, "COFINSST");
    private static final QName _ICMSUFDest_QNAME = new QName(NFE, "ICMSUFDest");

    public ObjectFactory() {
    }

    @XmlElementDecl(namespace = NFE, name = "enviNFe")
    public JAXBElement<TEnviNFe> createEnviNFe(TEnviNFe value) {
        return new JAXBElement<TEnviNFe>(_EnviNFe_QNAME, TEnviNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "NFe")
    public JAXBElement<TNFe> createNFe(TNFe value) {
        return new JAXBElement<TNFe>(_NFe_QNAME, TNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "retEnviNFe")
    public JAXBElement<TRetEnviNFe> createRetEnviNFe(TRetEnviNFe value) {
        return new JAXBElement<TRetEnviNFe>(_RetEnviNFe_QNAME, TRetEnviNFe.class, null, value);
    }

    @XmlElementDecl(namespace = NFE, name = "nfeProc")
    public JAXBElement<TNfeProc> createNfeProc(TNfeProc value) {
        return new JAXBElement<TNfeProc>(_NfeProc_QNAME, TNfeProc.class, null, value);
    }

    /**
     * The imposto elements below are local to {@link TNFe.InfNFe.Det.Imposto} (scope), so they
     * are only recognised inside an item's imposto group.
     */
    @XmlElementDecl(namespace = NFE, name = "vTotTrib", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<String> createTNFeInfNFeDetImpostoVTotTrib(String value) {
        return new JAXBElement<String>(_VTotTrib_QNAME, String.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "ICMS", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.ICMS> createTNFeInfNFeDetImpostoICMS(TNFe.InfNFe.Det.Imposto.ICMS value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.ICMS>(_ICMS_QNAME, TNFe.InfNFe.Det.Imposto.ICMS.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "IPI", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TIpi> createTNFeInfNFeDetImpostoIPI(TIpi value) {
        return new JAXBElement<TIpi>(_IPI_QNAME, TIpi.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "II", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.II> createTNFeInfNFeDetImpostoII(TNFe.InfNFe.Det.Imposto.II value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.II>(_II_QNAME, TNFe.InfNFe.Det.Imposto.II.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "PIS", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.PIS> createTNFeInfNFeDetImpostoPIS(TNFe.InfNFe.Det.Imposto.PIS value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.PIS>(_PIS_QNAME, TNFe.InfNFe.Det.Imposto.PIS.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "PISST", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.PISST> createTNFeInfNFeDetImpostoPISST(TNFe.InfNFe.Det.Imposto.PISST value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.PISST>(_PISST_QNAME, TNFe.InfNFe.Det.Imposto.PISST.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "COFINS", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.COFINS> createTNFeInfNFeDetImpostoCOFINS(TNFe.InfNFe.Det.Imposto.COFINS value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.COFINS>(_COFINS_QNAME, TNFe.InfNFe.Det.Imposto.COFINS.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "COFINSST", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.COFINSST> createTNFeInfNFeDetImpostoCOFINSST(TNFe.InfNFe.Det.Imposto.COFINSST value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.COFINSST>(_COFINSST_QNAME, TNFe.InfNFe.Det.Imposto.COFINSST.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

    @XmlElementDecl(namespace = NFE, name = "ICMSUFDest", scope = TNFe.InfNFe.Det.Imposto.class)
    public JAXBElement<TNFe.InfNFe.Det.Imposto.ICMSUFDest> createTNFeInfNFeDetImpostoICMSUFDest(TNFe.InfNFe.Det.Imposto.ICMSUFDest value) {
        return new JAXBElement<TNFe.InfNFe.Det.Imposto.ICMSUFDest>(_ICMSUFDest_QNAME, TNFe.InfNFe.Det.Imposto.ICMSUFDest.class, TNFe.InfNFe.Det.Imposto.class, value);
    }

}

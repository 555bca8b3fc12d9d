package br.com.miletix.docfiscal.domain.ct;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Test helpers: marshal as the services do (fragment, unformatted), read the result as DOM, and
 * sign
 * and check an element the way the signer does (enveloped, inclusive C14N, Signature as the last
 * child
 * of the signed element's parent).
 */
public final class XmlCte {

    public static final String CTE = "http://www.portalfiscal.inf.br/cte";
    public static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    private static KeyStore loja;

    private XmlCte() {
    }

    public static String marshal(JAXBContext context, JAXBElement<?> element) throws Exception {
        StringWriter out = new StringWriter();
        Marshaller marshaller = context.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
        marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
        marshaller.marshal(element, out);
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    public static <T> T unmarshal(JAXBContext context, String xml) throws Exception {
        Object o = context.createUnmarshaller().unmarshal(new StringReader(xml));
        return (T) (o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o);
    }

    /** The namespace clean-up the services apply (XmlUtils.removerNamespacesInvalidosCte and insertNamespaceAssinatura). */
    public static String limpar(String xml) {
        xml = xml.replaceAll("(\\s?xmlns:?.*?=\"http://.*?\")+", " xmlns=\"http://www\\.portalfiscal\\.inf\\.br/cte\"");
        xml = xml.replaceAll("<(.?)ns\\d:(.*?)>", "<$1$2>");
        return xml.replaceAll("\\s?<Signature>", "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">");
    }

    public static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    public static Element elemento(Document doc, String nome) {
        return (Element) doc.getElementsByTagNameNS("*", nome).item(0);
    }

    /** Local names of the element children, in document order. */
    public static List<String> filhos(Element e) {
        List<String> nomes = new ArrayList<String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                nomes.add(n.getLocalName());
            }
        }
        return nomes;
    }

    public static List<String> nomes(String... nomes) {
        return Arrays.asList(nomes);
    }

    /** Signs every element named tag (by its Id) with the test certificate. */
    public static String assinar(String xml, String tag) throws Exception {
        Document doc = parse(xml);
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        NodeList nl = doc.getElementsByTagNameNS(CTE, tag);
        for (int i = 0; i < nl.getLength(); i++) {
            Element el = (Element) nl.item(i);
            el.setIdAttribute("Id", true);
            Reference ref = f.newReference("#" + el.getAttribute("Id"), f.newDigestMethod(DigestMethod.SHA256, null),
                    Arrays.asList(f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                            f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)), null, null);
            SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    f.newSignatureMethod(SignatureMethod.RSA_SHA256, null), Arrays.asList(ref));
            KeyInfoFactory kif = f.getKeyInfoFactory();
            KeyInfo ki = kif.newKeyInfo(Arrays.asList(kif.newX509Data(Arrays.asList(certificado()))));
            f.newXMLSignature(si, ki).sign(new DOMSignContext(chave(), el.getParentNode()));
        }
        StringWriter out = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }

    /** True when every Signature in the document still checks against the element it signs. */
    public static boolean assinaturasValidas(String xml, String tag) throws Exception {
        Document doc = parse(xml);
        NodeList alvos = doc.getElementsByTagNameNS(CTE, tag);
        for (int i = 0; i < alvos.getLength(); i++) {
            ((Element) alvos.item(i)).setIdAttribute("Id", true);
        }
        NodeList sigs = doc.getElementsByTagNameNS(DS, "Signature");
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        for (int i = 0; i < sigs.getLength(); i++) {
            DOMValidateContext ctx = new DOMValidateContext(certificado().getPublicKey(), sigs.item(i));
            if (!f.unmarshalXMLSignature(ctx).validate(ctx)) {
                return false;
            }
        }
        return sigs.getLength() > 0;
    }

    public static X509Certificate certificado() throws Exception {
        return (X509Certificate) loja().getCertificate("teste");
    }

    private static PrivateKey chave() throws Exception {
        return (PrivateKey) loja().getKey("teste", "teste123".toCharArray());
    }

    private static synchronized KeyStore loja() throws Exception {
        if (loja == null) {
            loja = KeyStore.getInstance("PKCS12");
            try (InputStream in = XmlCte.class.getResourceAsStream("/cte-teste.p12")) {
                loja.load(in, "teste123".toCharArray());
            }
        }
        return loja;
    }
}

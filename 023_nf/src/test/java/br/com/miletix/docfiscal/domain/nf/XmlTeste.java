package br.com.miletix.docfiscal.domain.nf;

import br.com.miletix.docfiscal.framework.util.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Apoio dos testes: grava e le XML com JAXB, assina um grupo como o assinador do emissor faz
 * (assinatura envelopada, C14N, referencia ao Id) com uma chave feita pelo keytool, e confere a
 * assinatura de um documento gravado de novo.
 */
final class XmlTeste {

    static final String NFE = "http://www.portalfiscal.inf.br/nfe";

    private static PrivateKey chave;
    private static X509Certificate certificado;

    private XmlTeste() {
    }

    static String gravar(Class<?> fabrica, Object elemento) throws Exception {
        Marshaller m = JAXBContext.newInstance(fabrica.getPackage().getName()).createMarshaller();
        m.setProperty(Marshaller.JAXB_FRAGMENT, true);
        StringWriter w = new StringWriter();
        m.marshal(elemento, w);
        return w.toString();
    }

    static Object ler(Class<?> fabrica, String xml) throws Exception {
        Object o = JAXBContext.newInstance(fabrica.getPackage().getName()).createUnmarshaller()
                .unmarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        return o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o;
    }

    static Document dom(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    static Element el(Document d, String nome) {
        return (Element) d.getElementsByTagNameNS("*", nome).item(0);
    }

    /** Nomes locais dos filhos, na ordem; confere tambem que todos estao no namespace da NF-e. */
    static List<String> filhos(Element e) {
        List<String> nomes = new ArrayList<String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                String ns = "Signature".equals(n.getLocalName()) ? XMLSignature.XMLNS : NFE;
                if (!ns.equals(n.getNamespaceURI())) {
                    throw new AssertionError(n.getLocalName() + " fora do namespace " + ns);
                }
                nomes.add(n.getLocalName());
            }
        }
        return nomes;
    }

    static List<String> lista(String... nomes) {
        return Arrays.asList(nomes);
    }

    /** Assina cada elemento {@code tag} (pelo atributo Id), com a assinatura no elemento pai. */
    static String assinar(String xml, String tag) throws Exception {
        carregarChave();
        Document d = dom(xml);
        XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
        NodeList grupos = d.getElementsByTagNameNS(NFE, tag);
        for (int i = 0; i < grupos.getLength(); i++) {
            Element grupo = (Element) grupos.item(i);
            grupo.setIdAttribute("Id", true);
            List<Transform> t = Arrays.asList(
                    f.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                    f.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
            Reference ref = f.newReference("#" + grupo.getAttribute("Id"), f.newDigestMethod(DigestMethod.SHA256, null), t, null, null);
            SignedInfo si = f.newSignedInfo(
                    f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null),
                    Collections.singletonList(ref));
            KeyInfoFactory k = f.getKeyInfoFactory();
            f.newXMLSignature(si, k.newKeyInfo(Collections.singletonList(k.newX509Data(Collections.singletonList(certificado)))))
                    .sign(new DOMSignContext(chave, grupo.getParentNode()));
        }
        StringWriter w = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    /** O primeiro elemento {@code tag} do documento, gravado sozinho (como o arquivo assinado). */
    static String trecho(String xml, String tag) throws Exception {
        StringWriter w = new StringWriter();
        javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(javax.xml.transform.OutputKeys.OMIT_XML_DECLARATION, "yes");
        t.transform(new DOMSource(el(dom(xml), tag)), new StreamResult(w));
        return w.toString();
    }

    /** Confere todas as assinaturas do documento contra o certificado de teste. */
    static boolean assinaturaValida(String xml, String tag) throws Exception {
        Document d = dom(xml);
        NodeList grupos = d.getElementsByTagNameNS(NFE, tag);
        for (int i = 0; i < grupos.getLength(); i++) {
            if (((Element) grupos.item(i)).hasAttribute("Id")) {
                ((Element) grupos.item(i)).setIdAttribute("Id", true);
            }
        }
        NodeList assinaturas = d.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (assinaturas.getLength() == 0) {
            return false;
        }
        for (int i = 0; i < assinaturas.getLength(); i++) {
            DOMValidateContext c = new DOMValidateContext(certificado.getPublicKey(), assinaturas.item(i));
            if (!XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(c).validate(c)) {
                return false;
            }
        }
        return true;
    }

    /** Os acertos de namespace que os servicos aplicam ao XML antes de assinar e ao proc gravado. */
    static String acertarNamespaces(String xml) {
        return XmlUtils.insertNamespaceAssinatura(XmlUtils.removerNamespacesInvalidos(xml));
    }

    private static synchronized void carregarChave() throws Exception {
        if (chave != null) {
            return;
        }
        File dir = Files.createTempDirectory("nf-cert").toFile();
        File p12 = new File(dir, "teste.p12");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "teste", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=Teste",
                "-validity", "2", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "senha123")
                .redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool falhou");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12)) {
            ks.load(in, "senha123".toCharArray());
        }
        chave = (PrivateKey) ks.getKey("teste", "senha123".toCharArray());
        certificado = (X509Certificate) ks.getCertificate("teste");
    }

}

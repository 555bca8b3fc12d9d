package br.com.miletix.docfiscal.domain.certificado;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.exceptions.XMLSecurityException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Assinatura XML-DSig envelopada dos documentos fiscais, como os leiautes pedem: RSA-SHA1,
 * canonicalização C14N, transformações enveloped + C14N, referência ao atributo Id do grupo
 * assinado e o certificado em KeyInfo/X509Data. A Signature fica logo depois do grupo assinado,
 * dentro do elemento listado (ex.: infNFe dentro de NFe, infEvento dentro de evento).
 */
public class XmlSigner {

	private static final String C14N = CanonicalizationMethod.INCLUSIVE;
	private static final String ALGORITMO_TEXTO = "SHA1withRSA";

	private XmlSigner() {
	}

	/**
	 * Assina cada elemento tagToList do XML, no seu filho tagToSign, entrega cada elemento assinado
	 * ao xmlSavior (quando há um) e grava o XML completo em result, sem declaração XML.
	 */
	public static void signAll(InputStream xml, String tagToList, String tagToSign, PrivateKey privateKey,
			X509Certificate certificado, Result result, ElementXmlSavior xmlSavior)
			throws NoSuchAlgorithmException, InvalidAlgorithmParameterException, KeyException, MarshalException,
			XMLSignatureException, XMLSecurityException, GeneralSecurityException, IOException, TransformerException {

		Document document = DocumentUtils.getDocumentFromInputStream(xml);
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");

		List<Transform> transforms = new ArrayList<>();
		transforms.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
		transforms.add(fac.newTransform(C14N, (TransformParameterSpec) null));

		KeyInfoFactory kif = fac.getKeyInfoFactory();
		X509Data x509Data = kif.newX509Data(Collections.singletonList(certificado));
		KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(x509Data));

		for (Element elemento : listar(document, tagToList)) {
			Element assinar = primeiroFilho(elemento, tagToSign);
			if (assinar == null) {
				throw new XMLSignatureException("Elemento " + tagToSign + " não encontrado em " + tagToList);
			}
			String id = assinar.getAttribute("Id");
			assinar.setIdAttribute("Id", true);

			Reference ref = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null);
			SignedInfo si = fac.newSignedInfo(
					fac.newCanonicalizationMethod(C14N, (C14NMethodParameterSpec) null),
					fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(ref));

			DOMSignContext dsc = new DOMSignContext(privateKey, elemento);
			fac.newXMLSignature(si, keyInfo).sign(dsc);

			if (xmlSavior != null) {
				xmlSavior.save(toString(elemento), id);
			}
		}
		escrever(document, result);
	}

	/**
	 * Para XML já assinado (serviço .NET): entrega cada elemento tagToList ao xmlSavior com o Id de
	 * seu filho tagToSign e grava o XML em result.
	 */
	public static void salvarLote(InputStream xml, String tagToList, String tagToSign, Result result,
			ElementXmlSavior xmlSavior) throws IOException, TransformerException {
		Document document = DocumentUtils.getDocumentFromInputStream(xml);
		if (xmlSavior != null) {
			for (Element elemento : listar(document, tagToList)) {
				Element assinado = primeiroFilho(elemento, tagToSign);
				xmlSavior.save(toString(elemento), assinado == null ? "" : assinado.getAttribute("Id"));
			}
		}
		escrever(document, result);
	}

	/**
	 * Assinatura RSA-SHA1 do texto (UTF-8) em Base64, usada no QR Code em contingência.
	 */
	public static String signText(PrivateKey privateKey, String texto) throws GeneralSecurityException {
		Signature signature = Signature.getInstance(ALGORITMO_TEXTO);
		signature.initSign(privateKey);
		signature.update(texto.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}

	private static List<Element> listar(Document document, String tag) {
		List<Element> elementos = new ArrayList<>();
		NodeList nodes = document.getElementsByTagNameNS("*", tag);
		for (int i = 0; i < nodes.getLength(); i++) {
			elementos.add((Element) nodes.item(i));
		}
		return elementos;
	}

	private static Element primeiroFilho(Element pai, String tag) {
		for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getLocalName())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static Transformer transformer() throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		return transformer;
	}

	private static String toString(Node node) throws TransformerException {
		StringWriter writer = new StringWriter();
		transformer().transform(new DOMSource(node), new StreamResult(writer));
		return writer.toString();
	}

	private static void escrever(Document document, Result result) throws TransformerException {
		transformer().transform(new DOMSource(document), result);
	}
}

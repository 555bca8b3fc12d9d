package br.com.miletix.docfiscal.domain.certificado;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class DocumentUtils {

	private DocumentUtils() {
	}

	/**
	 * Lê o XML com namespaces, como a assinatura e o JAXB exigem.
	 */
	public static Document getDocumentFromInputStream(InputStream xml) {
		try {
			return newDocumentBuilder().parse(xml);
		} catch (Exception e) {
			throw new IllegalArgumentException("XML inválido: " + e.getMessage(), e);
		}
	}

	static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}
}

/*
 * Part of the stand-in for the tax authority's web services (SEFAZ): the check that a document, event or voiding
 * request carries an XML signature, made with a certificate, over the element it must sign.
 */
package br.com.miletix.stubs.sefaz;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

final class Assinaturas {

    static final String XMLDSIG = "http://www.w3.org/2000/09/xmldsig#";

    private Assinaturas() {
    }

    /**
     * Checks the Signature child of {@code assinado} over {@code assinada} (its element with the Id). Returns null
     * when the signature holds, else {cStat, xMotivo}.
     */
    static String[] verificar(Element assinado, Element assinada) {
        NodeList assinaturas = assinado.getElementsByTagNameNS(XMLDSIG, "Signature");
        Element assinatura = null;
        for (int i = 0; i < assinaturas.getLength(); i++) {
            if (assinaturas.item(i).getParentNode() == assinado) {
                assinatura = (Element) assinaturas.item(i);
            }
        }
        if (assinatura == null) {
            return new String[] {"225", "Rejeição: Falha no Schema XML: assinatura (Signature) ausente"};
        }
        marcarIds(assinado.getOwnerDocument().getDocumentElement());
        CertificadoDaAssinatura seletor = new CertificadoDaAssinatura();
        try {
            DOMValidateContext ctx = new DOMValidateContext(seletor, assinatura);
            // The layouts sign with RSA-SHA1, which the JDK's secure validation refuses.
            ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
            XMLSignature xmlSignature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
            List<?> referencias = xmlSignature.getSignedInfo().getReferences();
            if (referencias.size() != 1
                    || !("#" + assinada.getAttribute("Id")).equals(((Reference) referencias.get(0)).getURI())) {
                return new String[] {"298", "Rejeição: Assinatura difere do padrão do Sistema"};
            }
            if (!xmlSignature.validate(ctx)) {
                return new String[] {"297", "Rejeição: Assinatura difere do calculado"};
            }
            seletor.certificado.checkValidity();
            return null;
        } catch (java.security.cert.CertificateException e) {
            return new String[] {"291", "Rejeição: Certificado Assinatura Data Validade"};
        } catch (Exception e) {
            if (seletor.certificado == null) {
                return new String[] {"290", "Rejeição: Certificado Assinatura inválido"};
            }
            return new String[] {"297", "Rejeição: Assinatura difere do calculado"};
        }
    }

    /** The DigestValue of the signature under {@code assinado}, for the protocol's digVal. */
    static String digestValue(Element assinado) {
        NodeList lista = assinado.getElementsByTagNameNS(XMLDSIG, "DigestValue");
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    private static void marcarIds(Element e) {
        if (e.hasAttribute("Id")) {
            e.setIdAttribute("Id", true);
        }
        for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                marcarIds((Element) n);
            }
        }
    }

    /** Takes the key of the X509 certificate carried in the signature's KeyInfo; no certificate, no key. */
    private static final class CertificadoDaAssinatura extends KeySelector {
        X509Certificate certificado;

        @Override
        public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context)
                throws KeySelectorException {
            if (keyInfo != null) {
                for (Object conteudo : keyInfo.getContent()) {
                    if (conteudo instanceof X509Data) {
                        for (Object item : ((X509Data) conteudo).getContent()) {
                            if (item instanceof X509Certificate) {
                                certificado = (X509Certificate) item;
                                final Key chave = certificado.getPublicKey();
                                return () -> chave;
                            }
                        }
                    }
                }
            }
            throw new KeySelectorException("Assinatura sem certificado X509");
        }
    }
}

/*
 * Part of the stand-in for the tax authority's web services (SEFAZ): reading the received messages and writing the
 * answers.
 */
package br.com.miletix.stubs.sefaz;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class Xml {

    private Xml() {
    }

    static String escapar(String texto) {
        return texto == null ? "" : texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** {@code <nome>valor</nome>}, or nothing when the value is null. */
    static String el(String nome, Object valor) {
        return valor == null ? "" : "<" + nome + ">" + escapar(valor.toString()) + "</" + nome + ">";
    }

    /** The child elements with this local name. */
    static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        for (Node n = pai == null ? null : pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nome.equals(n.getLocalName())) {
                lista.add((Element) n);
            }
        }
        return lista;
    }

    /** The element reached by following child names, or null. */
    static Element filho(Element pai, String... caminho) {
        Element atual = pai;
        for (String nome : caminho) {
            List<Element> lista = filhos(atual, nome);
            if (lista.isEmpty()) {
                return null;
            }
            atual = lista.get(0);
        }
        return atual;
    }

    /** The trimmed text of the element reached by the path, or null. */
    static String texto(Element pai, String... caminho) {
        Element e = filho(pai, caminho);
        return e == null ? null : e.getTextContent().trim();
    }

    static String serializar(Node no) {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter w = new StringWriter();
            t.transform(new DOMSource(no), new StreamResult(w));
            return w.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

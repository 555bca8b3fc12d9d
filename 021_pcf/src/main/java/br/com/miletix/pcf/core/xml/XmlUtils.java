package br.com.miletix.pcf.core.xml;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

public final class XmlUtils {

    private XmlUtils() {
    }

    /**
     * Os filhos do elemento raiz viram chaves (o nome do elemento): folha da o texto, elemento com
     * filhos da um Model, nome repetido da um ListModel (de folhas, uma lista dos textos).
     */
    public static Model toMap(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // o erro segue na PCFException, sem a impressao padrao em System.err
            builder.setErrorHandler(new DefaultHandler());
            Element root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
            return toModel(root);
        } catch (Exception e) {
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT, "XML invalido: " + e.getMessage());
        }
    }

    private static Model toModel(Element element) {
        Model model = new Model();
        for (Element child : children(element)) {
            String name = child.getLocalName() != null ? child.getLocalName() : child.getTagName();
            Object value = children(child).isEmpty() ? child.getTextContent() : toModel(child);
            Object previous = model.get(name);
            if (previous == null && !model.containsKey(name)) {
                model.add(name, value);
            } else if (value instanceof Model) {
                ListModel list = previous instanceof ListModel ? (ListModel) previous : new ListModel();
                if (previous instanceof Model) {
                    list.add((Model) previous);
                }
                list.add((Model) value);
                model.add(name, list);
            } else {
                List<Object> textos = new ArrayList<>(previous instanceof List ? (List<?>) previous : Collections.singletonList(previous));
                textos.add(value);
                model.add(name, textos);
            }
        }
        return model;
    }

    private static List<Element> children(Element element) {
        List<Element> children = new ArrayList<>();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                children.add((Element) node);
            }
        }
        return children;
    }
}

/*
 * Wraps header and body XML text in a SOAP 1.2 envelope for sending, and pulls the payload element
 * out of a SOAP response. The envelope is built once in the constructor, so later setHeader and
 * setBody calls change only the getters' values, not toString or the bytes sent. getContentType
 * carries the SOAP action as a media type parameter. extractResponse parses the response, finds
 * the Body through extractBodyFirstChild and skipToElement, and serializes its first element into
 * the caller's StringResult.
 */
package br.com.miletix.docfiscal.framework.https.custom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SoapMessage extends Message {

    private static final Logger logger = LoggerFactory.getLogger(SoapMessage.class);

    private String header;
    private String body;
    private String soapAction;
    private RawEnvelope envelope;

    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    public SoapMessage(String headerContent, String bodyContent, String soapAction) {
        setHeader(headerContent);
        setBody(bodyContent);
        setSoapAction(soapAction);

        this.envelope = new RawEnvelope(headerContent, bodyContent);

    }



    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSoapAction() {
        return soapAction;
    }

    public void setSoapAction(String soapAction) {
        this.soapAction = soapAction;
    }

    @Override
    public String getContentType(){
        // A null action yields action="null"; e.g. action urn:x gives
        // application/soap+xml;charset=UTF-8;action="urn:x".
        return "application/soap+xml;charset=UTF-8;action=\"" + getSoapAction() + "\"";
    }

    /**
     * Writes the first element child of the response Body into result. Failures, including a null
     * rawResponse, are logged and not thrown.
     */
    public void extractResponse(String rawResponse,StringResult result) {

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed so getLocalName returns the name without prefix in
        // extractBodyFirstChild; without it DOM gives null local names.
        dbf.setNamespaceAware(true);

        try {
            // SOAP responses carry no DTD; refuse one to avoid external entity resolution
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder docBuilder = dbf.newDocumentBuilder();
            ByteArrayOutputStream os = new ByteArrayOutputStream();

            os.write(rawResponse.getBytes(UTF8_CHARSET));

            // Parsing from a character reader means the text is already decoded, so any encoding
            // named in the XML declaration is not used for decoding.
            StringReader reader = new StringReader(rawResponse);
            logger.debug("Iniciando extracao de resposta da requisicao:" + rawResponse);
            Element document = docBuilder.parse(new InputSource(reader)).getDocumentElement();

            Node message = extractBodyFirstChild(document);

            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer transformer = transFactory.newTransformer();

            // Leaves only the payload element in result, with no XML declaration in front.
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

            transformer.transform(new DOMSource(message), result);
            logger.debug("Extracao concluida");

        } catch (ParserConfigurationException | SAXException | IOException | TransformerException e ) {
            logger.error("Entrada:"+rawResponse);
            logger.error("Erro ao extrair resposta da requisição",e);
        } catch (NullPointerException e){
            logger.error("Entrada:" + rawResponse);
            logger.error("Erro ao extrair resposta da requisição",e);
        }



    }

    /**
     * Checks at most three element children of the root, matching the local name "body" in any case
     * and any namespace. Text nodes between elements are skipped. Returns null for an empty root or
     * when no Body is found.
     */
    private Node extractBodyFirstChild(Element document) {
        if(document.getFirstChild() == null){
            return null;
        }
        Node nextNode = null;
        Node curNode = null;
        // Three passes cover a Header, the Body and one extra element; e.g. children whitespace,
        // Header, whitespace, Body match Body on the second pass.
        int iterationsLeft = 3;

        while(iterationsLeft > 0){

            // nextNode is null on the first pass and also after the last sibling, in which case
            // the pass restarts at the first element; with no Body the count still runs out and
            // null is returned.
            curNode = (nextNode == null) ? skipToElement(document.getFirstChild()) : nextNode;
            if(curNode == null){
                return null;
            }

            if(curNode.getLocalName().toLowerCase().equals("body")){
                Node payload = skipToElement(curNode.getFirstChild());
                // A Body with no element child returns its first raw child, e.g. a text node for a
                // Body holding only text, or null when the Body is empty.
                return (payload != null) ? payload : curNode.getFirstChild();
            }else{
                nextNode = skipToElement(curNode.getNextSibling());
            }
            iterationsLeft--;
        }

        return null;
    }

    /**
     * Returns the node itself when it is already an element, otherwise the next element sibling,
     * or null when none follows.
     */
    private static Node skipToElement(Node node) {
        while(node != null && node.getNodeType() != Node.ELEMENT_NODE){
            node = node.getNextSibling();
        }
        return node;
    }


    @Override
    public String toString() {
        return this.envelope.toString();
    }



}

/*
 * Stand-in for the tax authority's web services (SEFAZ): the SOAP 1.2 front. It reads the envelope the way the
 * authorities' services do (the nfeDadosMsg/cteDadosMsg/mdfeDadosMsg body of the service named by the SOAP action)
 * and hands the message to the Autorizador, which holds the state and the rules.
 */
package br.com.miletix.stubs.sefaz;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SefazServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

    private static final Pattern ACAO = Pattern.compile("action\\s*=\\s*\"?([^\";]+)\"?");

    private final transient Autorizador autorizador;

    public SefazServlet(Autorizador autorizador) {
        this.autorizador = autorizador;
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.setContentType("text/plain;charset=UTF-8");
        resp.getWriter().write("SEFAZ (stand-in): envie por POST um envelope SOAP 1.2.");
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (req.isSecure()) {
            X509Certificate[] certificados = (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
            if (certificados == null || certificados.length == 0) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Certificado do cliente exigido");
                return;
            }
        }
        String contentType = req.getContentType() == null ? "" : req.getContentType();
        if (!contentType.toLowerCase().startsWith("application/soap+xml")) {
            falha(resp, 415, "soap:Sender", "Somente SOAP 1.2 (application/soap+xml): " + contentType);
            return;
        }
        Matcher m = ACAO.matcher(contentType);
        String acao = m.find() ? m.group(1).trim() : null;
        Document envelope;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            String corpo = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            envelope = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(corpo)));
        } catch (Exception e) {
            falha(resp, 400, "soap:Sender", "XML mal formado: " + e.getMessage());
            return;
        }
        Element raiz = envelope.getDocumentElement();
        Element body = filho(raiz, SOAP12, "Body");
        if (!SOAP12.equals(raiz.getNamespaceURI()) || !"Envelope".equals(raiz.getLocalName()) || body == null) {
            falha(resp, 400, "soap:VersionMismatch", "Envelope SOAP 1.2 esperado");
            return;
        }
        Element dadosMsg = dadosMsg(body);
        Element mensagem = dadosMsg == null ? null : primeiroElemento(dadosMsg);
        if (mensagem == null) {
            falha(resp, 400, "soap:Sender", "Corpo sem nfeDadosMsg/cteDadosMsg/mdfeDadosMsg");
            return;
        }
        String servico = dadosMsg.getNamespaceURI();
        // The services of some states take the action's service name in another letter case.
        if (acao == null || servico == null || !acao.toLowerCase().startsWith(servico.toLowerCase() + "/")) {
            falha(resp, 500, "soap:Sender", "A ação SOAP " + acao + " não pertence ao serviço " + servico);
            return;
        }
        Element cabecalho = filho(raiz, SOAP12, "Header");
        String cUFCabecalho = cabecalho == null ? null : texto(cabecalho, "cUF");
        String resposta;
        try {
            // The message stands as a document of its own, as signed: the envelope's namespaces must not enter the
            // canonical form of the signed elements.
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Element proprio = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(Xml.serializar(mensagem))))
                    .getDocumentElement();
            resposta = autorizador.processar(proprio, cUFCabecalho);
        } catch (IllegalArgumentException e) {
            falha(resp, 500, "soap:Receiver", e.getMessage());
            return;
        } catch (Exception e) {
            falha(resp, 400, "soap:Sender", "XML mal formado: " + e.getMessage());
            return;
        }
        String operacao = acao.substring(servico.length() + 1);
        String envoltorio;
        if (operacao.equals("nfeDistDFeInteresse")) {
            envoltorio = "<nfeDistDFeInteresseResponse xmlns=\"" + servico + "\"><nfeDistDFeInteresseResult>" + resposta
                    + "</nfeDistDFeInteresseResult></nfeDistDFeInteresseResponse>";
        } else if (servico.endsWith("/NFeRecepcaoEvento4") && "91".equals(texto(mensagem, "cOrgao"))) {
            // The national environment's event service (recipient's events, EPEC) names its answer after its operation.
            envoltorio = "<nfeRecepcaoEventoNFResult xmlns=\"" + servico + "\">" + resposta + "</nfeRecepcaoEventoNFResult>";
        } else if (servico.contains("/nfe/wsdl/")) {
            envoltorio = "<nfeResultMsg xmlns=\"" + servico + "\">" + resposta + "</nfeResultMsg>";
        } else {
            envoltorio = "<" + operacao + "Result xmlns=\"" + servico + "\">" + resposta + "</" + operacao + "Result>";
        }
        responder(resp, 200, envoltorio);
    }

    /** The *DadosMsg element: the body's child, or the grandchild under an operation element. */
    private static Element dadosMsg(Element body) {
        Element primeiro = primeiroElemento(body);
        if (primeiro == null) {
            return null;
        }
        if (primeiro.getLocalName().endsWith("DadosMsg")) {
            return primeiro;
        }
        Element neto = primeiroElemento(primeiro);
        return neto != null && neto.getLocalName().endsWith("DadosMsg") ? neto : null;
    }

    static Element primeiroElemento(Element pai) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element filho(Element pai, String ns, String nome) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && nome.equals(n.getLocalName()) && ns.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String texto(Element pai, String nome) {
        org.w3c.dom.NodeList lista = pai.getElementsByTagNameNS("*", nome);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    private static void falha(HttpServletResponse resp, int status, String codigo, String motivo) throws IOException {
        responder(resp, status, "<soap:Fault><soap:Code><soap:Value>" + codigo + "</soap:Value></soap:Code><soap:Reason>"
                + "<soap:Text xml:lang=\"pt-BR\">" + Xml.escapar(motivo) + "</soap:Text></soap:Reason></soap:Fault>");
    }

    private static void responder(HttpServletResponse resp, int status, String conteudoBody) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/soap+xml;charset=UTF-8");
        // No whitespace between the elements: clients take the Body's first child node as the answer.
        String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP12
                + "\"><soap:Body>" + conteudoBody + "</soap:Body></soap:Envelope>";
        resp.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
    }
}

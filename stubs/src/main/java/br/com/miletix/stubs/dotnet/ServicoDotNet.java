/*
 * Stand-in for the local .NET certificate service "DocFiscalServices" (a Windows program outside this project):
 * a TCP server that answers the six commands docfiscal's RequestDotNetService sends (certificate list, XML signing,
 * forwarding a SOAP message to the tax authority with a certificate, proxy settings, version, text signing), over
 * the certificates of a PKCS12 key store instead of the Windows certificate store.
 */
package br.com.miletix.stubs.dotnet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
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
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Settings (system properties): {@code dotnet.keystore} (the PKCS12 file standing for the Windows store),
 * {@code dotnet.keystore.senha} (its password), {@code dotnet.truststore} and {@code dotnet.truststore.senha} (the
 * authorities' servers to trust when forwarding; default MILETIX_HOME/produtos/docfiscal/certificado/cacerts.jks,
 * else the JDK's). Its address is EnderecoServidor/PortaServidor in
 * MILETIX_HOME/produtos/docfiscal/exe/DocFiscalServices.properties, where docfiscal reads it; when that file names no
 * port, a free one is taken and written there.
 */
public final class ServicoDotNet {

    static final String VERSAO = "1.0.0-standin";
    static final String FIM = "<EOF>";
    static final String DELIMITADOR = "{0FE9F6F1-320B-4585-9022-079C8C23D931}";
    private static final Pattern CNPJ_CN = Pattern.compile("CN=[^,]*:(\\d{14})(,|$)");
    private static final byte[] OID_CNPJ = {0x06, 0x05, 0x60, 0x4C, 0x01, 0x03, 0x03};

    private final KeyStore repositorio;
    private final char[] senha;
    private final ServerSocket servidor;
    private volatile Proxy proxy = Proxy.NO_PROXY;
    private Thread atendimento;

    public ServicoDotNet(File keystore, String senha, File propriedades) throws Exception {
        this.senha = senha.toCharArray();
        this.repositorio = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            repositorio.load(in, this.senha);
        }
        Properties prop = new Properties();
        if (propriedades.exists()) {
            try (InputStream in = new FileInputStream(propriedades)) {
                prop.load(in);
            }
        }
        String host = prop.getProperty("EnderecoServidor", "127.0.0.1");
        String porta = prop.getProperty("PortaServidor", "");
        servidor = new ServerSocket();
        servidor.bind(new InetSocketAddress(InetAddress.getByName(host), porta.trim().isEmpty() ? 0 : Integer.parseInt(porta.trim())));
        if (porta.trim().isEmpty()) {
            prop.setProperty("EnderecoServidor", host);
            prop.setProperty("PortaServidor", String.valueOf(servidor.getLocalPort()));
            propriedades.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(propriedades)) {
                prop.store(out, "DocFiscalServices (stand-in)");
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String home = System.getenv("MILETIX_HOME");
        if (home == null || System.getProperty("dotnet.keystore") == null) {
            throw new IllegalStateException("Defina MILETIX_HOME e -Ddotnet.keystore=<arquivo .pfx> -Ddotnet.keystore.senha=<senha>");
        }
        ServicoDotNet servico = new ServicoDotNet(new File(System.getProperty("dotnet.keystore")),
                System.getProperty("dotnet.keystore.senha", ""), arquivoPropriedades(home));
        servico.iniciar();
        System.out.println("DocFiscalServices (stand-in) na porta " + servico.getPorta());
        servico.atendimento.join();
    }

    public static File arquivoPropriedades(String home) {
        return new File(home, "produtos/docfiscal/exe/DocFiscalServices.properties");
    }

    public int getPorta() {
        return servidor.getLocalPort();
    }

    public void iniciar() {
        atendimento = new Thread(() -> {
            while (!servidor.isClosed()) {
                try {
                    Socket cliente = servidor.accept();
                    Thread t = new Thread(() -> atender(cliente), "dotnet-cliente");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "dotnet-servidor");
        atendimento.setDaemon(true);
        atendimento.start();
    }

    public void parar() throws IOException {
        servidor.close();
    }

    /** One request per connection: read up to the end marker, answer, close (the client reads to end of stream). */
    private void atender(Socket cliente) {
        try (Socket s = cliente) {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream lido = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                lido.write(buffer, 0, n);
                if (lido.toString(StandardCharsets.UTF_8).endsWith(FIM)) {
                    break;
                }
            }
            String pedido = lido.toString(StandardCharsets.UTF_8);
            if (!pedido.endsWith(FIM)) {
                return;
            }
            String resposta = responder(pedido.substring(0, pedido.length() - FIM.length()));
            s.getOutputStream().write(resposta.getBytes(StandardCharsets.UTF_8));
            s.getOutputStream().flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    String responder(String pedido) {
        List<String> partes = new ArrayList<>();
        int inicio = 0;
        for (int i = pedido.indexOf(DELIMITADOR); i >= 0; i = pedido.indexOf(DELIMITADOR, inicio)) {
            partes.add(pedido.substring(inicio, i));
            inicio = i + DELIMITADOR.length();
        }
        partes.add(pedido.substring(inicio));
        String comando = partes.get(0);
        try {
            switch (comando) {
                case "REQUEST_CERTIFICATES":
                    return listarCertificados();
                case "GET_SERVICE_VERSION":
                    return VERSAO;
                case "REQUEST_SIGN":
                    exigir(partes, 5);
                    return assinarXml(partes.get(1), partes.get(2), partes.get(3), partes.get(4));
                case "REQUEST_SEFAZ":
                    exigir(partes, 6);
                    return enviarSefaz(partes.get(1), partes.get(2), partes.get(3), partes.get(4), partes.get(5));
                case "SET_PROXY_SETTINGS":
                    exigir(partes, 5);
                    return definirProxy(partes.get(1), partes.get(2));
                case "CRYPTO_STRING":
                    exigir(partes, 3);
                    Signature assinatura = Signature.getInstance("SHA1withRSA");
                    assinatura.initSign(chave(partes.get(2)));
                    assinatura.update(partes.get(1).getBytes(StandardCharsets.UTF_8));
                    return Base64.getEncoder().encodeToString(assinatura.sign());
                default:
                    return "ERRO: comando desconhecido " + comando;
            }
        } catch (CertificadoNaoEncontrado e) {
            return "ERRO_CERT: " + e.getMessage();
        } catch (Exception e) {
            return "ERRO: " + e.getMessage();
        }
    }

    private static void exigir(List<String> partes, int quantidade) {
        if (partes.size() != quantidade) {
            throw new IllegalArgumentException("esperados " + (quantidade - 1) + " campos, recebidos " + (partes.size() - 1));
        }
    }

    /** ArrayOfArrayOfCertificateProperty: Alias, Serial (hex), Cnpj, Validade (yyyy-MM-dd), Titular, Emissor. */
    private String listarCertificados() throws Exception {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfArrayOfCertificateProperty>");
        for (String alias : Collections.list(repositorio.aliases())) {
            if (!repositorio.isKeyEntry(alias)) {
                continue;
            }
            X509Certificate c = (X509Certificate) repositorio.getCertificate(alias);
            sb.append("<ArrayOfCertificateProperty>");
            propriedade(sb, "Alias", alias);
            propriedade(sb, "Serial", c.getSerialNumber().toString(16).toUpperCase());
            propriedade(sb, "Cnpj", cnpj(c));
            propriedade(sb, "Validade", new SimpleDateFormat("yyyy-MM-dd").format(c.getNotAfter()));
            propriedade(sb, "Titular", c.getSubjectX500Principal().getName());
            propriedade(sb, "Emissor", c.getIssuerX500Principal().getName());
            sb.append("</ArrayOfCertificateProperty>");
        }
        return sb.append("</ArrayOfArrayOfCertificateProperty>").toString();
    }

    private static void propriedade(StringBuilder sb, String chave, String valor) {
        if (valor != null) {
            sb.append("<CertificateProperty><Key>").append(chave).append("</Key><Value>")
                    .append(valor.replace("&", "&amp;").replace("<", "&lt;")).append("</Value></CertificateProperty>");
        }
    }

    /** The holder's CNPJ: ICP-Brasil otherName 2.16.76.1.3.3, else the "NAME:CNPJ" common name. */
    static String cnpj(X509Certificate c) throws Exception {
        if (c.getSubjectAlternativeNames() != null) {
            for (List<?> nome : c.getSubjectAlternativeNames()) {
                if (Integer.valueOf(0).equals(nome.get(0)) && nome.get(1) instanceof byte[]) {
                    String digitos = digitosApos((byte[]) nome.get(1));
                    if (digitos != null) {
                        return digitos;
                    }
                }
            }
        }
        Matcher m = CNPJ_CN.matcher(c.getSubjectX500Principal().getName());
        return m.find() ? m.group(1) : null;
    }

    private static String digitosApos(byte[] der) {
        outer:
        for (int i = 0; i + OID_CNPJ.length <= der.length; i++) {
            for (int j = 0; j < OID_CNPJ.length; j++) {
                if (der[i + j] != OID_CNPJ[j]) {
                    continue outer;
                }
            }
            StringBuilder d = new StringBuilder();
            for (int k = i + OID_CNPJ.length; k < der.length && d.length() < 14; k++) {
                if (der[k] >= '0' && der[k] <= '9') {
                    d.append((char) der[k]);
                }
            }
            return d.length() == 14 ? d.toString() : null;
        }
        return null;
    }

    private String aliasDoSerial(String serial) throws Exception {
        for (Enumeration<String> e = repositorio.aliases(); e.hasMoreElements();) {
            String alias = e.nextElement();
            X509Certificate c = (X509Certificate) repositorio.getCertificate(alias);
            if (repositorio.isKeyEntry(alias) && c != null && serial != null
                    && c.getSerialNumber().equals(new BigInteger(serial.trim(), 16))) {
                return alias;
            }
        }
        throw new CertificadoNaoEncontrado("Certificado de serial " + serial + " não encontrado no repositório");
    }

    private PrivateKey chave(String serial) throws Exception {
        return (PrivateKey) repositorio.getKey(aliasDoSerial(serial), senha);
    }

    /** Signs, in each tagToList element, its tagToSign child (enveloped, C14N, RSA-SHA1, the certificate in KeyInfo). */
    private String assinarXml(String xml, String tagToList, String tagToSign, String serial) throws Exception {
        String alias = aliasDoSerial(serial);
        PrivateKey chave = (PrivateKey) repositorio.getKey(alias, senha);
        X509Certificate certificado = (X509Certificate) repositorio.getCertificate(alias);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
        XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
        List<Transform> transforms = List.of(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
        KeyInfoFactory kif = fac.getKeyInfoFactory();
        KeyInfo keyInfo = kif.newKeyInfo(List.of(kif.newX509Data(List.of(certificado))));
        NodeList lista = doc.getElementsByTagNameNS("*", tagToList);
        List<Element> elementos = new ArrayList<>();
        for (int i = 0; i < lista.getLength(); i++) {
            elementos.add((Element) lista.item(i));
        }
        if (elementos.isEmpty()) {
            throw new IllegalArgumentException("nenhum elemento " + tagToList);
        }
        for (Element elemento : elementos) {
            Element assinar = null;
            for (Node n = elemento.getFirstChild(); n != null && assinar == null; n = n.getNextSibling()) {
                if (n instanceof Element && tagToSign.equals(n.getLocalName())) {
                    assinar = (Element) n;
                }
            }
            if (assinar == null) {
                throw new IllegalArgumentException(tagToSign + " não encontrado em " + tagToList);
            }
            assinar.setIdAttribute("Id", true);
            Reference ref = fac.newReference("#" + assinar.getAttribute("Id"), fac.newDigestMethod(DigestMethod.SHA1, null),
                    transforms, null, null);
            SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE,
                    (C14NMethodParameterSpec) null), fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), List.of(ref));
            fac.newXMLSignature(si, keyInfo).sign(new DOMSignContext(chave, elemento));
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        t.transform(new DOMSource(doc), new StreamResult(w));
        return w.toString();
    }

    private String definirProxy(String endereco, String porta) {
        proxy = endereco == null || endereco.trim().isEmpty() ? Proxy.NO_PROXY
                : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(endereco.trim(), Integer.parseInt(porta.trim())));
        return "OK";
    }

    /** Posts the SOAP 1.2 envelope with the certificate of the serial; answers the Body's first child. */
    private String enviarSefaz(String cabecalho, String acao, String uri, String serial, String dados) throws Exception {
        String alias = aliasDoSerial(serial);
        KeyStore somente = KeyStore.getInstance("PKCS12");
        somente.load(null, null);
        somente.setKeyEntry(alias, repositorio.getKey(alias, senha), senha, repositorio.getCertificateChain(alias));
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(somente, senha);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(confiaveis());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

        String envelope = "<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Header>" + cabecalho
                + "</soap12:Header><soap12:Body>" + dados + "</soap12:Body></soap12:Envelope>";
        HttpURLConnection con = (HttpURLConnection) new URL(uri).openConnection(proxy);
        if (con instanceof HttpsURLConnection) {
            ((HttpsURLConnection) con).setSSLSocketFactory(ctx.getSocketFactory());
        }
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(30000);
        con.setReadTimeout(60000);
        con.setRequestProperty("Content-Type", "application/soap+xml;charset=UTF-8;action=\"" + acao + "\"");
        String corpo;
        try {
            con.getOutputStream().write(envelope.getBytes(StandardCharsets.UTF_8));
            if (con.getResponseCode() / 100 != 2) {
                return "ERRO_SEFAZ: HTTP " + con.getResponseCode() + " " + con.getResponseMessage();
            }
            corpo = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "ERRO_SEFAZ: " + e.getMessage();
        } finally {
            con.disconnect();
        }
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element raiz = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(corpo))).getDocumentElement();
        NodeList bodies = raiz.getElementsByTagNameNS("http://www.w3.org/2003/05/soap-envelope", "Body");
        for (Node n = bodies.getLength() == 0 ? null : bodies.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Transformer t = TransformerFactory.newInstance().newTransformer();
                t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                StringWriter w = new StringWriter();
                t.transform(new DOMSource(n), new StreamResult(w));
                return w.toString();
            }
        }
        return "ERRO_SEFAZ: resposta sem conteúdo";
    }

    private static KeyStore confiaveis() throws Exception {
        String caminho = System.getProperty("dotnet.truststore");
        String senha = System.getProperty("dotnet.truststore.senha", "changeit");
        if (caminho == null && System.getenv("MILETIX_HOME") != null) {
            File cacerts = new File(System.getenv("MILETIX_HOME"), "produtos/docfiscal/certificado/cacerts.jks");
            caminho = cacerts.exists() ? cacerts.getPath() : null;
        }
        if (caminho == null) {
            return null;
        }
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        try (InputStream in = new FileInputStream(caminho)) {
            ks.load(in, senha.toCharArray());
        }
        return ks;
    }

    private static final class CertificadoNaoEncontrado extends Exception {
        private static final long serialVersionUID = 1L;

        CertificadoNaoEncontrado(String mensagem) {
            super(mensagem);
        }
    }
}

/*
 * Stand-in for the tax authority's SOAP 1.2 web services (SEFAZ: NF-e 4.00, CT-e 3.00, MDF-e 3.00), which cannot be
 * reached here: a Jetty server over HTTP and HTTPS that keeps what it receives (receipts, protocols, authorised
 * documents, events, voided ranges, documents addressed to a CNPJ) and answers with the layouts' status codes.
 */
package br.com.miletix.stubs.sefaz;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Settings (system properties): {@code sefaz.porta} (HTTP, default 8180), {@code sefaz.portaHttps} (default 8543;
 * 0 picks a free port), {@code sefaz.endereco} (address to bind, default 127.0.0.1), {@code sefaz.pasta} (where the
 * server key store is made with keytool on the first start, default MILETIX_HOME/sefaz), {@code sefaz.nomes} (the
 * server certificate's names, default localhost,127.0.0.1). Every path answers: the user types, for each service of
 * a state and environment, an address such as https://localhost:8543/nfe/NFeStatusServico4.
 */
public final class SefazStandIn {

    static final String SENHA_CHAVE_SERVIDOR = "sefazstandin";

    private final Server server;
    private final ServerConnector http;
    private final ServerConnector https;
    private final File chaveServidor;
    private final Autorizador autorizador = new Autorizador();

    public SefazStandIn(String endereco, int portaHttp, int portaHttps, File pasta) throws Exception {
        chaveServidor = new File(pasta, "sefaz-servidor.p12");
        if (!chaveServidor.exists()) {
            gerarChaveServidor(chaveServidor, System.getProperty("sefaz.nomes", "localhost,127.0.0.1"));
        }
        server = new Server();
        http = new ServerConnector(server);
        http.setHost(endereco);
        http.setPort(portaHttp);

        SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setSslContext(contextoTls(chaveServidor));
        // The authorities ask for the client's certificate and refuse the connection without one.
        ssl.setNeedClientAuth(true);
        HttpConfiguration configuracao = new HttpConfiguration();
        configuracao.addCustomizer(new SecureRequestCustomizer(false));
        https = new ServerConnector(server, new SslConnectionFactory(ssl, "http/1.1"), new HttpConnectionFactory(configuracao));
        https.setHost(endereco);
        https.setPort(portaHttps);
        server.addConnector(http);
        server.addConnector(https);

        ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        contexto.setContextPath("/");
        contexto.addServlet(new ServletHolder(new SefazServlet(autorizador)), "/*");
        server.setHandler(contexto);
    }

    public static void main(String[] args) throws Exception {
        SefazStandIn sefaz = new SefazStandIn(System.getProperty("sefaz.endereco", "127.0.0.1"),
                Integer.getInteger("sefaz.porta", 8180), Integer.getInteger("sefaz.portaHttps", 8543), pastaPadrao());
        sefaz.iniciar();
        System.out.println("SEFAZ (stand-in): http://127.0.0.1:" + sefaz.getPortaHttp() + "/ e https://localhost:"
                + sefaz.getPortaHttps() + "/");
        sefaz.server.join();
    }

    static File pastaPadrao() {
        String pasta = System.getProperty("sefaz.pasta");
        if (pasta != null) {
            return new File(pasta);
        }
        String home = System.getenv("MILETIX_HOME");
        return new File(home != null ? home : System.getProperty("java.io.tmpdir"), "sefaz");
    }

    public void iniciar() throws Exception {
        server.start();
    }

    public void parar() throws Exception {
        server.stop();
    }

    public int getPortaHttp() {
        return http.getLocalPort();
    }

    public int getPortaHttps() {
        return https.getLocalPort();
    }

    public Autorizador getAutorizador() {
        return autorizador;
    }

    public X509Certificate getCertificadoServidor() throws Exception {
        return (X509Certificate) carregar(chaveServidor).getCertificate("sefaz");
    }

    /** Makes the server's key pair and self-signed certificate with the JDK's keytool. */
    static void gerarChaveServidor(File arquivo, String nomes) throws Exception {
        StringBuilder san = new StringBuilder("SAN=");
        for (String nome : nomes.split(",")) {
            String n = nome.trim();
            san.append(san.length() > 4 ? "," : "").append(n.matches("[0-9.]+|.*:.*") ? "ip:" : "dns:").append(n);
        }
        gerarChave(arquivo, "sefaz", "CN=localhost, OU=SEFAZ stand-in, O=docfiscal, C=BR", SENHA_CHAVE_SERVIDOR, san.toString());
    }

    /** A PKCS12 key store with one RSA key pair and its self-signed certificate, made by the JDK's keytool. */
    public static void gerarChave(File arquivo, String alias, String dname, String senha, String extensao) throws Exception {
        if (arquivo.getParentFile() != null) {
            arquivo.getParentFile().mkdirs();
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        List<String> comando = new ArrayList<>(Arrays.asList(keytool, "-genkeypair", "-alias", alias, "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", dname, "-storetype", "PKCS12", "-keystore",
                arquivo.getAbsolutePath(), "-storepass", senha, "-keypass", senha));
        if (extensao != null) {
            comando.addAll(Arrays.asList("-ext", extensao));
        }
        Process processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
        String saida = new String(processo.getInputStream().readAllBytes());
        if (!processo.waitFor(60, TimeUnit.SECONDS) || processo.exitValue() != 0) {
            throw new IllegalStateException("keytool falhou: " + saida);
        }
    }

    private static KeyStore carregar(File arquivo) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(arquivo)) {
            ks.load(in, SENHA_CHAVE_SERVIDOR.toCharArray());
        }
        return ks;
    }

    /**
     * The client's certificate is asked for and required; any chain is taken, as the stand-in has no copy of the
     * authorities' trust list, and the servlet reads the certificate from the request.
     */
    private static SSLContext contextoTls(File arquivo) throws Exception {
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(carregar(arquivo), SENHA_CHAVE_SERVIDOR.toCharArray());
        TrustManager aceitaCliente = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                if (chain == null || chain.length == 0) {
                    throw new java.security.cert.CertificateException("Certificado do cliente ausente");
                }
                chain[0].checkValidity();
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
                throw new java.security.cert.CertificateException("Somente servidor");
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), new TrustManager[] {aceitaCliente}, new SecureRandom());
        return ctx;
    }
}

/*
 * Stand-in for the vendor's partners' back-office (018 validator, IntegracaoService): a plain HTTP server that hands
 * out the files of a folder, the access file (acessoParceiros.xml) and each client's partner list (JSON), by the
 * path of the address asked for. The fixed address the code names is pointed at it by the JVM's HTTP proxy settings
 * (-Dhttp.proxyHost/-Dhttp.proxyPort naming this server): asked as a proxy, it serves the path of the full address.
 */
package br.com.miletix.stubs.parceiros;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings (system properties): {@code parceiros.porta} (default 8190), {@code parceiros.pasta} the folder of the
 * files (default $MILETIX_HOME/parceiros). GET http://servicos.example/redirect/acessoParceiros.xml answers the file
 * redirect/acessoParceiros.xml of the folder; a missing file is 404.
 */
public class BackofficeParceiros {

    private static final Logger LOGGER = LoggerFactory.getLogger(BackofficeParceiros.class);

    private final HttpServer server;

    private final File pasta;

    public BackofficeParceiros(String endereco, int porta, File pasta) throws IOException {
        this.pasta = pasta.getAbsoluteFile();
        this.server = HttpServer.create(new InetSocketAddress(endereco, porta), 0);
        server.createContext("/", this::responder);
    }

    public static void main(String[] args) throws Exception {
        String home = System.getenv("MILETIX_HOME");
        File pasta = new File(System.getProperty("parceiros.pasta", new File(home != null ? home : ".", "parceiros").getPath()));
        BackofficeParceiros backoffice = new BackofficeParceiros("127.0.0.1", Integer.getInteger("parceiros.porta", 8190), pasta);
        backoffice.iniciar();
        LOGGER.info("Backoffice dos parceiros em 127.0.0.1:{}, arquivos de {}", backoffice.getPorta(), pasta);
    }

    public void iniciar() {
        server.start();
    }

    public void parar() {
        server.stop(0);
    }

    public int getPorta() {
        return server.getAddress().getPort();
    }

    private void responder(HttpExchange troca) throws IOException {
        try {
            File arquivo = new File(pasta, troca.getRequestURI().getPath()).getCanonicalFile();
            if (!"GET".equals(troca.getRequestMethod()) || !arquivo.toPath().startsWith(pasta.toPath())
                    || !arquivo.isFile()) {
                troca.sendResponseHeaders(404, -1);
                return;
            }
            byte[] conteudo = Files.readAllBytes(arquivo.toPath());
            String nome = arquivo.getName();
            troca.getResponseHeaders().set("Content-Type", nome.endsWith(".json") ? "application/json"
                    : nome.endsWith(".xml") ? "application/xml" : "application/octet-stream");
            troca.sendResponseHeaders(200, conteudo.length);
            try (OutputStream out = troca.getResponseBody()) {
                out.write(conteudo);
            }
        } finally {
            troca.close();
        }
    }
}

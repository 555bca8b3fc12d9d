package br.com.miletix.stubs.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

/**
 * The docfiscal configuration page as a browser first loads it from the running host: the host page at /docfiscal/,
 * the compiled GWT client it names and the page's libraries (the client itself is tried in a browser by hand).
 */
class PaginaDocfiscalTest {

    @Test
    void paginaEClienteCompilado() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        Server server = Launcher.iniciar(porta);
        try {
            String base = "http://127.0.0.1:" + porta + "/docfiscal/";
            String pagina = get(base);
            assertTrue(pagina.contains("docfiscal/docfiscal.nocache.js"), pagina);
            assertTrue(get(base + "docfiscal/docfiscal.nocache.js").contains("docfiscal"));
            assertTrue(get(base + "lib/icheck/icheck.min.js").contains("iCheck"));
            assertTrue(get(base + "docfiscal.js").contains("function atualizarInformacoes"));
        } finally {
            server.stop();
            // the launcher points the back-office at this port; later launches in this JVM choose their own
            System.clearProperty("ADDRESS_PRIMARY_BACKOFFICE");
        }
    }

    private static String get(String url) throws Exception {
        HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), url);
        return r.body();
    }
}

package br.com.miletix.stubs.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/** The autenticador's own jobs through HTTP, with the host launcher running (MILETIX_HOME set by the pom). */
class AutenticadorHttpTest {

    private static Server server;
    private static String base;
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final ListAppender<ILoggingEvent> LOG = new ListAppender<>();

    @BeforeAll
    static void iniciar() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        LOG.start();
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).addAppender(LOG);
        server = Launcher.iniciar(porta);
        base = "http://127.0.0.1:" + porta + "/autenticador/services/";
    }

    @AfterAll
    static void parar() throws Exception {
        server.stop();
    }

    static String get(String caminho) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho)).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return r.body();
    }

    static String post(String caminho, Object corpo) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return r.body();
    }

    @Test
    void consultaVersao() throws Exception {
        assertTrue(JSON.readValue(get("principal/consultarVersao"), Map.class).containsKey("versao"));
    }

    @Test
    void proxySalvoVoltaNaConsultaESemServidorNaoGrava() throws Exception {
        Map<String, String> proxy = Map.of("servidor", "proxy.local", "porta", "3128", "usuario", "ana", "senha", "s3");
        assertEquals("true", post("proxy/salvar", proxy));
        assertEquals(proxy, JSON.readValue(get("proxy/obter"), new TypeReference<Map<String, String>>() { }));

        assertEquals("false", post("proxy/salvar", Map.of("servidor", "", "porta", "8080")));
        assertEquals("proxy.local", JSON.readValue(get("proxy/obter"), Map.class).get("servidor"));
    }

    @Test
    void modoDebugLigaEDesliga() throws Exception {
        assertEquals("true", get("principal/ativarModoDebug/true"));
        assertEquals("true", get("principal/statusModoDebug"));
        assertEquals("false", get("principal/ativarModoDebug/false"));
        assertEquals("false", get("principal/statusModoDebug"));
    }

    @Test
    void statusListaOsTresServicosComOBackofficeRecusando() throws Exception {
        List<Map<String, Object>> status = JSON.readValue(get("status/listarInfoStatus"),
                new TypeReference<List<Map<String, Object>>>() { });
        assertEquals(3, status.size());
        assertEquals(Boolean.FALSE, status.get(0).get("status"));
        assertEquals(Boolean.TRUE, status.get(1).get("status"));
    }

    /** Whether the back-office's refusal is in the log; logback appends under the appender's lock. */
    private static boolean recusaNoLog() {
        synchronized (LOG) {
            return LOG.list.stream().anyMatch(e -> e.getThrowableProxy() != null
                    && String.valueOf(e.getThrowableProxy().getMessage()).contains("Erro [403]"));
        }
    }

    @Test
    void cicloDeInicioRecusadoPeloBackofficeFicaNoLogSemPararAAplicacao() throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!recusaNoLog() && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertTrue(recusaNoLog(), "o back-office não foi consultado");
        consultaVersao();
    }
}

package br.com.miletix.stubs.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The autenticador's jobs on the ERP's database through HTTP, with the host launcher running and the ERP's database
 * stand-in at an address of its own (MILETIX_HOME set by the pom).
 */
class AutenticadorErpHttpTest {

    private static Server server;
    private static String base;
    private static String portaErp;
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    @BeforeAll
    static void iniciar() throws Exception {
        int porta = portaLivre();
        portaErp = String.valueOf(portaLivre());
        System.setProperty("erp.endereco", "127.0.0.1:" + portaErp);
        File conf = new File("C:/miletix/config.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("pcserver.porta=" + porta + "\n").getBytes(StandardCharsets.UTF_8));
        server = Launcher.iniciar(porta);
        base = "http://127.0.0.1:" + porta + "/autenticador/services/";
        // As a user does: docfiscal gets the ERP connection, and the autenticador's start-up loop takes it from
        // there; the loop clears the production row until then, so the tests begin once it has finished.
        Map<String, Object> erp = new HashMap<>();
        String chave = "servidor.configuracao.nfe.bancodados.";
        erp.put(chave + "host", "127.0.0.1");
        erp.put(chave + "port", portaErp);
        erp.put(chave + "servicename", "ERP");
        erp.put(chave + "usuario", "ERP");
        erp.put(chave + "senha", "erp");
        erp.put(chave + "oci", false);
        HTTP.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + porta
                + "/docfiscal/services/configuracao/salvarConfiguracaoBancoDados")).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(erp))).build(), HttpResponse.BodyHandlers.ofString());
        long limite = System.currentTimeMillis() + 60000;
        while (!"true".equals(enviar("POST", "situacaoconfiguracao/verificarBancoConfigurado", null).body())
                && System.currentTimeMillis() < limite) {
            Thread.sleep(500);
        }
    }

    @AfterAll
    static void parar() throws Exception {
        server.stop();
        System.clearProperty("erp.endereco");
    }

    private static int portaLivre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static Map<String, Object> banco(String senha) {
        Map<String, Object> banco = new HashMap<>();
        banco.put("host", "127.0.0.1");
        banco.put("porta", portaErp);
        banco.put("servico", "ERP");
        banco.put("usuario", "ERP");
        banco.put("senha", senha);
        banco.put("tipo", "PROD");
        banco.put("tipoServico", "SERVICE_NAME");
        return banco;
    }

    private static HttpResponse<String> enviar(String metodo, String caminho, Object corpo) throws Exception {
        HttpRequest.BodyPublisher publicador = corpo == null ? HttpRequest.BodyPublishers.noBody()
                : HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo));
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho)).header("Content-Type", "application/json")
                .method(metodo, publicador).build(), HttpResponse.BodyHandlers.ofString());
    }

    private static String ok(HttpResponse<String> resposta) {
        assertEquals(200, resposta.statusCode(), resposta.body());
        return resposta.body();
    }

    private static void salvarProd() throws Exception {
        assertEquals("true", ok(enviar("POST", "configuracao/salvar", List.of(banco("erp")))));
    }

    @Test
    void testeDeConexaoAceitaOErpERecusaSenhaErrada() throws Exception {
        assertEquals("true", ok(enviar("POST", "configuracao/testarBanco", banco("erp"))));
        assertEquals("false", ok(enviar("POST", "configuracao/testarBanco", banco("errada"))));
    }

    @Test
    void bancoSalvoApareceNaListaEDeixaABaseConfigurada() throws Exception {
        salvarProd();
        List<Map<String, Object>> bancos = JSON.readValue(ok(enviar("GET", "configuracao/listarBancos", null)),
                new TypeReference<List<Map<String, Object>>>() { });
        assertTrue(bancos.stream().anyMatch(b -> "PROD".equals(b.get("tipo")) && portaErp.equals(b.get("porta"))),
                bancos.toString());
        assertEquals("true", ok(enviar("POST", "situacaoconfiguracao/verificarBancoConfigurado", null)));
        // The production row is stored as "PROD", and the configuration status finds it.
        assertEquals(Boolean.TRUE, JSON.readValue(ok(enviar("GET", "configuracao/status", null)), Map.class).get("status"));
    }

    @Test
    void licencaSemAplicativoDoBackofficeNaoEValida() throws Exception {
        salvarProd();
        Map<?, ?> dll = JSON.readValue(ok(enviar("GET", "aplicativo-dll", null)), Map.class);
        assertNotEquals(Boolean.TRUE, dll.get("status"), dll.toString());
    }

    @Test
    void atualizacaoPercorreOCicloComOBackofficeRecusandoESemValidarALicenca() throws Exception {
        salvarProd();
        assertEquals("true", ok(enviar("POST", "atualizacao/executarAtualizacao", null)));
        // the update the start runs once the database is valid may still be going: its cycle ends and clears the flag
        long limite = System.currentTimeMillis() + 60000;
        while ("true".equals(ok(enviar("POST", "atualizacao/atualizacaoExecucao", null))) && System.currentTimeMillis() < limite) {
            Thread.sleep(300);
        }
        assertEquals("false", ok(enviar("POST", "atualizacao/atualizacaoExecucao", null)));
        Map<?, ?> dll = JSON.readValue(ok(enviar("GET", "aplicativo-dll", null)), Map.class);
        assertNotEquals(Boolean.TRUE, dll.get("status"), dll.toString());
    }
}

package br.com.miletix.stubs.host;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * docfiscal's configuration jobs through HTTP, with the host launcher running (MILETIX_HOME set by the
 * pom) and the ERP database stand-in; the ERP connection runs first, since the others read the ERP.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DocfiscalHttpTest {

    private static final String ERP_URL = "jdbc:oracle:thin:@127.0.0.1:1539/ERP";
    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    private static int porta;
    private static Server server;
    private static String base;
    private static File home;

    @BeforeAll
    static void iniciar() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        home = new File(System.getenv("MILETIX_HOME"));
        home.mkdirs();
        FileUtils.deleteDirectory(new File(home, "produtos/docfiscal/config"));
        FileUtils.deleteDirectory(new File(home, "erp"));
        // The autenticador reads the host's port from its own settings file; docfiscal from pcserver.porta.
        File conf = new File("C:/miletix/config.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("pcserver.porta=" + porta + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("pcserver.porta", String.valueOf(porta));
        // The host knows the ERP database, so its existeDadosBanco answers true.
        Files.write(new File(home, "pcserver.properties").toPath(), ("banco.host=127.0.0.1\nbanco.porta=1539\n"
                + "banco.servico=ERP\nbanco.usuario=ERP\nbanco.senha=erp\n").getBytes(StandardCharsets.UTF_8));
        server = Launcher.iniciar(porta);
        base = "http://127.0.0.1:" + porta + "/docfiscal/services/";
        try (Connection c = DriverManager.getConnection(ERP_URL, "ERP", "erp"); Statement st = c.createStatement()) {
            st.execute("DELETE FROM PCFILIAL");
            st.execute("DELETE FROM PCPARAMFILIAL");
            st.execute("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC, UF) VALUES ('1', 'Loja Um', '11222333000181', 'SP')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('SERVIDORSMTPNFE', '1', 'smtp.loja.test')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('PORTASMTPNFE', '1', '2525')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('USUARIOSMTPNFE', '1', 'loja')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('SENHASMTPNFE', '1', 's3')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('USASSLSMTPNFE', '1', 'N')");
            st.execute("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('EMAILREMETENFE', '1', 'nfe@loja.test')");
        }
    }

    @AfterAll
    static void parar() throws Exception {
        // the ERP and the host's settings are left as the other tests expect them
        try (Connection c = DriverManager.getConnection(ERP_URL, "ERP", "erp"); Statement st = c.createStatement()) {
            for (String tabela : new String[] {"PCFILIAL", "PCPARAMFILIAL", "PCCONSUM"}) {
                st.execute("DELETE FROM " + tabela);
            }
            st.execute("DELETE FROM PCAPLICATIVO WHERE DESCRICAO = 'CERTIFICADOR'");
        }
        server.stop();
        new File(home, "pcserver.properties").delete();
        // the autenticador takes the ERP settings docfiscal keeps
        FileUtils.deleteDirectory(new File(home, "produtos/docfiscal/config"));
    }

    static HttpResponse<byte[]> enviar(HttpRequest.Builder pedido) throws Exception {
        HttpResponse<byte[]> r = HTTP.send(pedido.build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals(200, r.statusCode(), new String(r.body(), StandardCharsets.UTF_8));
        return r;
    }

    static byte[] get(String caminho) throws Exception {
        return enviar(HttpRequest.newBuilder(URI.create(base + caminho))).body();
    }

    static Map<?, ?> post(String caminho, Object corpo) throws Exception {
        return JSON.readValue(postar(caminho, corpo), Map.class);
    }

    static List<?> lista(String caminho) throws Exception {
        return JSON.readValue(postar(caminho, Map.of()), List.class);
    }

    private static byte[] postar(String caminho, Object corpo) throws Exception {
        return enviar(HttpRequest.newBuilder(URI.create(base + caminho)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo)))).body();
    }

    /** A multipart/form-data POST with one part "file", as the page's upload sends it. */
    static Map<?, ?> enviarArquivo(String caminho, String nome, byte[] conteudo) throws Exception {
        String limite = "----docfiscal" + System.nanoTime();
        ByteArrayOutputStream corpo = new ByteArrayOutputStream();
        corpo.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + nome
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        corpo.write(conteudo);
        corpo.write(("\r\n--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return JSON.readValue(enviar(HttpRequest.newBuilder(URI.create(base + caminho))
                .header("Content-Type", "multipart/form-data; boundary=" + limite)
                .POST(HttpRequest.BodyPublishers.ofByteArray(corpo.toByteArray()))).body(), Map.class);
    }

    static Map<String, Object> bancoErp() {
        Map<String, Object> banco = new HashMap<>();
        banco.put("servidor.configuracao.nfe.bancodados.host", "127.0.0.1");
        banco.put("servidor.configuracao.nfe.bancodados.port", "1539");
        banco.put("servidor.configuracao.nfe.bancodados.servicename", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.usuario", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.senha", "erp");
        banco.put("servidor.configuracao.nfe.bancodados.oci", false);
        return banco;
    }

    @Test
    @Order(1)
    void conectaAoBancoDoErpPelasConfiguracoesDoUsuario() throws Exception {
        assertEquals(false, post("configuracao/verificarInstalacao", Map.of()).get("importouDadosConexaoBD"));
        Map<String, Object> senhaErrada = bancoErp();
        senhaErrada.put("servidor.configuracao.nfe.bancodados.senha", "outra");
        assertEquals(false, post("configuracao/testarConexaoBancoDados", senhaErrada).get("retorno"));

        assertEquals(true, post("configuracao/testarConexaoBancoDados", bancoErp()).get("retorno"));
        assertEquals(true, post("configuracao/salvarConfiguracaoBancoDados", bancoErp()).get("return"));
        assertEquals(true, post("configuracao/verificarInstalacao", Map.of()).get("importouDadosConexaoBD"));
        assertEquals("127.0.0.1", post("configuracao/buscarConfiguracoesBancoDados", Map.of())
                .get("servidor.configuracao.nfe.bancodados.host"));
    }

    @Test
    @Order(2)
    void visaoGeralResponde() throws Exception {
        assertNotNull(post("configuracao/obterConfiguracoes", Map.of()));
        for (String total : new String[] {"Nota", "Cte", "CceCte", "CceNfe", "Mdfe"}) {
            assertFalse(post("configuracao/consultarTotal" + total, Map.of()).isEmpty(), total);
        }
        assertFalse(post("configuracao/consultarVersao", Map.of()).isEmpty());
        assertNotNull(post("configuracao/recuperarHora", Map.of()).get("horaBancoDados"));
        assertNotNull(post("configuracao/validarServicoDotNet", Map.of()).get("return"));
        assertNotNull(post("configuracao/obterStatusPortaSocketServicosEmail", Map.of()));
        assertNotNull(post("configuracao/calculoThreadProcessamentoNFe", Map.of()));
        assertTrue(JSON.readValue(get("licenca/status"), Map.class).containsKey("statusLicencaMsg"));
        assertEquals(false, JSON.readValue(get("mensagem/mensagem"), Map.class).get("exibirMsg"));
        assertNotNull(post("compatibilidade/verificarExistenciaIncompatibilidade", Map.of()).get("existe"));
        assertEquals(List.of(Map.of("codigo", "1", "descricao", "Loja Um", "codigoDescricao", "1 - Loja Um")),
                lista("configuracao/listarFilial"));
    }

    @Test
    @Order(3)
    void chavesRespondemEPersistem() throws Exception {
        post("configuracao/ativarModoDebug", Map.of("ativar", true));
        assertEquals(true, post("configuracao/modoDebugEstaAtivo", Map.of()).get("resultado"));
        post("configuracao/ativarServicoContingencia", Map.of("ativar", true));
        assertEquals(true, post("configuracao/modoContingenciaEstaAtiva", Map.of()).get("resultado"));
        Map<?, ?> gravadas = post("configuracao/obterConfiguracoes", Map.of());
        assertEquals("true", gravadas.get("servidor.configuracao.nfe.status.debug"));
        assertEquals("true", gravadas.get("servidor.configuracao.nfe.status.contingencia"));

        post("configuracao/ativarModoDebug", Map.of("ativar", false));
        assertEquals(false, post("configuracao/modoDebugEstaAtivo", Map.of()).get("resultado"));
        assertEquals("false", post("configuracao/obterConfiguracoes", Map.of()).get("servidor.configuracao.nfe.status.debug"));
    }

    @Test
    @Order(4)
    void configuracoesEProxyGravadasVoltamNaLeitura() throws Exception {
        assertEquals(true, post("configuracao/salvarConfiguracao",
                Map.of("servidor.configuracao.formacao.lote.qtde.documentos", "40",
                        "servidor.configuracao.formacao.lote.qtde.dias", "3")).get("return"));
        Map<String, String> proxy = Map.of("servidor.proxy.configuracao.endereco", "proxy.local",
                "servidor.proxy.configuracao.porta", "3128", "servidor.proxy.configuracao.usuario", "ana");
        assertEquals(true, post("configuracao/salvarProxy", proxy).get("return"));

        Map<?, ?> gravadas = post("configuracao/obterConfiguracoes", Map.of());
        assertEquals("40", gravadas.get("servidor.configuracao.formacao.lote.qtde.documentos"));
        assertEquals("3", gravadas.get("servidor.configuracao.formacao.lote.qtde.dias"));
        proxy.forEach((chave, valor) -> assertEquals(valor, gravadas.get(chave), chave));
        assertFalse(lista("configuracao/listarLimiteTimeout").isEmpty());
        assertFalse(lista("configuracao/obterOrdemProcessamentoNfe").isEmpty());
        assertNotNull(lista("configuracao/listarIPNFe"));
    }

    @Test
    @Order(5)
    void enderecosDeNfeCteEMdfeGravadosVoltamNaLeitura() throws Exception {
        Map<String, String> nfe = Map.of("estado", "SP", "ambiente", "2", "servico", "1", "tipocontingencia", "SVCRS",
                "autorizacao", "https://sefaz.test/nfe/autorizacao", "statusServico", "https://sefaz.test/nfe/status");
        Map<String, String> cte = Map.of("estado", "SP", "ambiente", "2", "servico", "4", "tipocontingencia", "SVCRS",
                "recepcao", "https://sefaz.test/cte/recepcao", "statusServico", "https://sefaz.test/cte/status");
        Map<String, Object> mdfe = new HashMap<>(Map.of("estado", "SP", "ambiente", "2", "servico", "3",
                "recepcao", "https://sefaz.test/mdfe/recepcao"));
        mdfe.put("tipocontingencia", null);
        assertEquals(true, post("configuracao/salvarConfiguracaoEnderecoWebservicesNfe", nfe).get("return"));
        assertEquals(true, post("configuracao/salvarConfiguracaoEnderecoWebservicesCte", cte).get("return"));
        assertEquals(true, post("configuracao/salvarConfiguracaoEnderecoWebservicesMdfe", mdfe).get("return"));

        Map<?, ?> lido = post("configuracao/obterWs", Map.of("estado", "SP", "ambiente", "2", "servico", "1"));
        assertEquals("https://sefaz.test/nfe/autorizacao", lido.get("autorizacao"));
        assertEquals("https://sefaz.test/nfe/status", lido.get("statusServico"));
        assertEquals("https://sefaz.test/cte/recepcao",
                post("configuracao/obterWs", Map.of("estado", "SP", "ambiente", "2", "servico", "4")).get("recepcao"));
        assertEquals("https://sefaz.test/mdfe/recepcao",
                post("configuracao/obterWs", Map.of("estado", "SP", "ambiente", "2", "servico", "3")).get("recepcao"));
        assertEquals("SVCRS", post("configuracao/obterTipoContingenciaPorEstado",
                Map.of("estado", "SP", "servico", "1")).get("tipocontingencia"));
        assertEquals(31, lista("configuracao/estados").size());
        assertEquals(2, lista("configuracao/ambientes").size());
        assertEquals(3, lista("configuracao/obterTiposContingencia").size());
    }

    @Test
    @Order(7)
    void configuracaoDeEmailValidaERecusaEnderecoRuim() throws Exception {
        Map<String, Object> email = new HashMap<>(Map.of("servidor.email.configuracao.usuario", "nfe",
                "servidor.email.configuracao.senha", "s3", "servidor.email.configuracao.nomeremetente", "Loja",
                "servidor.email.configuracao.emailremetente", "nfe@loja.test",
                "servidor.email.configuracao.smtp.host", "smtp.loja.test", "servidor.configuracao.email.smtp.porta", "25"));
        assertEquals(true, post("configuracao/validarConfiguracaoEmail", email).get("return"));
        email.put("servidor.email.configuracao.emailremetente", "nfe.loja.test");
        assertEquals(false, post("configuracao/validarConfiguracaoEmail", email).get("return"));
        assertEquals(List.of("1"), lista("configuracao/obterFiliaisEmailConfiguradoWinthor").stream()
                .map(f -> ((Map<?, ?>) f).get("codigoFilial")).collect(java.util.stream.Collectors.toList()));
    }

    @Test
    @Order(8)
    void exportaEImportaAsConfiguracoesEBaixaOLog() throws Exception {
        File pfx = new File(home, "produtos/docfiscal/certificado/filial.pfx");
        byte[] certificado = {0x30, (byte) 0x82, 0x01, (byte) 0xff, 0x00, 0x7f, (byte) 0x80};
        post("configuracao/salvarConfiguracao", Map.of("servidor.geral.certificado.caminho", pfx.getPath()));
        assertEquals(true, enviarArquivo("configuracao/uploadcertificado", "filial.pfx", certificado).get("resultado"));

        byte[] zip = get("configuracao/configuracoes.zip");
        List<String> entradas = nomes(zip);
        assertTrue(entradas.containsAll(List.of("configuracoes", "certificado.pfx", "webservices")), entradas.toString());

        pfx.delete();
        assertEquals(true, enviarArquivo("configuracao/uploadConfiguracoes", "config.zip", zip).get("resultado"));
        assertArrayEquals(certificado, Files.readAllBytes(pfx.toPath()));
        assertEquals(pfx.getPath(), post("configuracao/obterConfiguracoes", Map.of()).get("servidor.geral.certificado.caminho"));

        assertTrue(nomes(get("configuracao/log.zip")).stream().anyMatch(n -> n.endsWith(".log")));
    }

    private static List<String> nomes(byte[] zip) throws Exception {
        List<String> nomes = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                nomes.add(e.getName());
            }
        }
        return nomes;
    }

    @Test
    @Order(9)
    void licencaRecusadaPeloBackofficeMantemOsServicosParados() throws Exception {
        // The ERP holds its client code and the certificador agent the autenticador installed; the check asks the
        // host and the autenticador, whose back-office refuses. The check runs at start, so the host is restarted.
        try (Connection c = DriverManager.getConnection(ERP_URL, "ERP", "erp"); Statement st = c.createStatement()) {
            st.execute("DELETE FROM PCAPLICATIVO WHERE DESCRICAO = 'CERTIFICADOR'");
            st.execute("DELETE FROM PCCONSUM");
            st.execute("INSERT INTO PCAPLICATIVO (IDAPLICATIVO, DESCRICAO, VERSAO) VALUES (3, 'CERTIFICADOR', 120)");
            st.execute("INSERT INTO PCCONSUM (CODCLIPC) VALUES (4321)");
        }
        server.stop();
        // docfiscal's stop shuts the JVM's HTTP client down; a new JVM would make a new one.
        com.mashape.unirest.http.options.Options.refresh();
        server = Launcher.iniciar(porta);
        Map<?, ?> status = JSON.readValue(get("licenca/status"), Map.class);
        for (int i = 0; i < 120 && !"danger".equals(nivel(status)); i++) {
            Thread.sleep(1000);
            status = JSON.readValue(get("licenca/status"), Map.class);
        }
        assertEquals("danger", nivel(status), status.toString());
        assertEquals(true, status.get("exibirMsg"));

        post("configuracao/ativarServicos", Map.of("ativar", true));
        assertEquals(false, post("configuracao/servicosEstaoAtivos", Map.of()).get("ativo"));
    }

    private static Object nivel(Map<?, ?> status) {
        return ((Map<?, ?>) ((List<?>) status.get("statusLicencaMsg")).get(0)).get("lvl");
    }
}

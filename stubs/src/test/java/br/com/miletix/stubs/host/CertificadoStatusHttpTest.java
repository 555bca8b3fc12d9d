package br.com.miletix.stubs.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.stubs.dotnet.ServicoDotNet;
import br.com.miletix.stubs.sefaz.SefazStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.aop.framework.Advised;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The status check and the certificate jobs through HTTP, with the host launcher, the ERP database stand-in, the
 * tax authority's stand-in and the .NET service's stand-in running; the addresses are typed as a user types them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CertificadoStatusHttpTest {

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String CNPJ = "11222333000181";

    private static Server server;
    private static SefazStandIn sefaz;
    private static ServicoDotNet dotnet;
    private static String base;
    private static File home;
    private static File pasta;

    @BeforeAll
    static void iniciar() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        home = new File(System.getenv("MILETIX_HOME"));
        FileUtils.deleteDirectory(new File(home, "produtos/docfiscal"));
        pasta = Files.createTempDirectory("certificados").toFile();
        sefaz = new SefazStandIn("127.0.0.1", 0, 0, new File(pasta, "sefaz"));
        sefaz.iniciar();
        File windows = new File(pasta, "windows.pfx");
        SefazStandIn.gerarChave(windows, "loja-dois", "CN=LOJA DOIS:" + CNPJ + ", C=BR", "senha123", null);
        dotnet = new ServicoDotNet(windows, "senha123", ServicoDotNet.arquivoPropriedades(home.getPath()));
        dotnet.iniciar();

        File conf = new File("C:/miletix/config.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("pcserver.porta=" + porta + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("pcserver.porta", String.valueOf(porta));
        Files.write(new File(home, "pcserver.properties").toPath(), ("banco.host=127.0.0.1\nbanco.porta=1539\n"
                + "banco.servico=ERP\nbanco.usuario=ERP\nbanco.senha=erp\n").getBytes(StandardCharsets.UTF_8));
        server = Launcher.iniciar(porta);
        base = "http://127.0.0.1:" + porta + "/docfiscal/services/configuracao/";
        Map<String, Object> banco = new HashMap<>();
        banco.put("servidor.configuracao.nfe.bancodados.host", "127.0.0.1");
        banco.put("servidor.configuracao.nfe.bancodados.port", "1539");
        banco.put("servidor.configuracao.nfe.bancodados.servicename", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.usuario", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.senha", "erp");
        banco.put("servidor.configuracao.nfe.bancodados.oci", false);
        assertEquals(true, post("salvarConfiguracaoBancoDados", banco).get("return"));
        try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1539/ERP", "ERP", "erp");
                Statement st = c.createStatement()) {
            st.execute("DELETE FROM PCFILIAL");
            st.execute("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC, UF) VALUES ('1', 'Loja Um', '" + CNPJ + "', 'PR')");
        }
        // The addresses of each service, as typed on the configuration screen.
        String https = "https://localhost:" + sefaz.getPortaHttps();
        for (String ambiente : new String[] {"1", "2"}) {
            post("salvarConfiguracaoEnderecoWebservicesNfe", Map.of("estado", "PR", "ambiente", ambiente, "servico", "1",
                    "tipocontingencia", "SVCRS", "statusServico", https + "/nfe/NFeStatusServico4"));
            post("salvarConfiguracaoEnderecoWebservicesCte", Map.of("estado", "PR", "ambiente", ambiente, "servico", "4",
                    "tipocontingencia", "SVCSP", "statusServico", https + "/cte/CteStatusServico"));
            post("salvarConfiguracaoEnderecoWebservicesMdfe", Map.of("estado", "PR", "ambiente", ambiente, "servico", "3",
                    "statusServico", https + "/mdfe/MDFeStatusServico"));
        }
    }

    @AfterAll
    static void parar() throws Exception {
        server.stop();
        sefaz.parar();
        dotnet.parar();
    }

    static Object postar(String caminho, Object corpo) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readValue(r.body(), Object.class);
    }

    static Map<?, ?> post(String caminho, Object corpo) throws Exception {
        return (Map<?, ?>) postar(caminho, corpo);
    }

    static List<?> lista(String caminho) throws Exception {
        return (List<?>) postar(caminho, Map.of());
    }

    /** A multipart/form-data POST with one part "file", as the page's upload sends it. */
    static Map<?, ?> enviarArquivo(String caminho, String nome, byte[] conteudo) throws Exception {
        String limite = "----docfiscal" + System.nanoTime();
        java.io.ByteArrayOutputStream corpo = new java.io.ByteArrayOutputStream();
        corpo.write(("--" + limite + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + nome
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        corpo.write(conteudo);
        corpo.write(("\r\n--" + limite + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho))
                .header("Content-Type", "multipart/form-data; boundary=" + limite)
                .POST(HttpRequest.BodyPublishers.ofByteArray(corpo.toByteArray())).build(), HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return JSON.readValue(r.body(), Map.class);
    }

    static Map<?, ?> status(String servico) throws Exception {
        return post("consultarStatus", Map.of("estado", "PR", "ambiente", "2", "servico", servico));
    }

    @Test
    @Order(1)
    void certificadoEnviadoESalvoParaAFilialApareceNaLista() throws Exception {
        File pfx = new File(pasta, "loja-um.pfx");
        SefazStandIn.gerarChave(pfx, "loja-um", "CN=LOJA UM:" + CNPJ + ", C=BR", "senha123", null);
        assertEquals(true, enviarArquivo("uploadcertificado", "loja-um.pfx", Files.readAllBytes(pfx.toPath())).get("resultado"));
        assertEquals("false", post("salvarConfiguracaoCertificado", Map.of("codFilial", "1", "senha", "errada", "browser", false)).get("return"));
        assertEquals(true, post("salvarConfiguracaoCertificado", Map.of("codFilial", "1", "senha", "senha123", "browser", false)).get("return"));
        Map<?, ?> salvo = (Map<?, ?>) lista("listarCertificado").get(0);
        assertEquals("1", salvo.get("codfilial"));
        assertEquals(CNPJ, salvo.get("cnpj"));
    }

    @Test
    @Order(2)
    void gerarCacertsConfiaNoServidorEAsConsultasDeStatusDaoServicoEmOperacao() throws Exception {
        // Without the trust store no TLS connection to the authority can be made.
        assertEquals(999, status("1").get("code"));
        assertEquals("true", post("gerarCacerts", Map.of()).get("return"));
        File cacerts = new File(home, "produtos/docfiscal/certificado/cacerts.jks");
        long limite = System.currentTimeMillis() + 30000;
        while (!confia(cacerts) && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertTrue(confia(cacerts), "cacerts sem o certificado do servidor");
        Thread.sleep(500);
        for (String servico : new String[] {"1", "4", "3"}) {
            assertEquals("107", String.valueOf(status(servico).get("code")), servico);
        }
    }

    private static boolean confia(File cacerts) {
        try (InputStream in = new FileInputStream(cacerts)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, "changeit".toCharArray());
            return ks.getCertificateAlias(sefaz.getCertificadoServidor()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    @Order(3)
    void testarCertificadoConsultaNfeECteComOCertificadoDaFilial() throws Exception {
        assertEquals(true, post("testarCertificado", Map.of("codfilial", "1")).get("return"));
    }

    @Test
    @Order(4)
    void certificadoInstaladoVemDoServicoDotNet() throws Exception {
        // As the start of the services does once the licence passes.
        validarServicoDotNetComoNoInicio();
        Map<?, ?> instalado = (Map<?, ?>) lista("buscarCertificadosInstalados").get(0);
        assertEquals(CNPJ, instalado.get("cnpj"));
        assertEquals(true, post("salvarConfiguracaoCertificado", Map.of("codFilial", "2", "senha", "", "browser", true,
                "certificado", instalado.get("certificado"))).get("return"));
        Map<?, ?> servico = post("validarServicoDotNet", Map.of());
        assertEquals(true, servico.get("return"));
        assertEquals("Ativo", servico.get("info"));
    }

    @Test
    @Order(5)
    void excluirCertificadoTiraAFilialDaLista() throws Exception {
        assertEquals(true, post("excluirCertificado", Map.of("codfilial", "1")).get("return"));
        assertTrue(lista("listarCertificado").stream().noneMatch(c -> "1".equals(((Map<?, ?>) c).get("codfilial"))));
    }

    private static void validarServicoDotNetComoNoInicio() throws Exception {
        for (org.eclipse.jetty.server.Handler h : ((ContextHandlerCollection) server.getHandler()).getHandlers()) {
            if ("/docfiscal".equals(((ContextHandler) h).getContextPath())) {
                WebApplicationContext ctx = WebApplicationContextUtils.findWebApplicationContext(((ContextHandler) h).getServletContext());
                Object bs = ctx.getBean(ConfiguracaoBs.class);
                Object alvo = bs instanceof Advised ? ((Advised) bs).getTargetSource().getTarget() : bs;
                Method validar = ConfiguracaoBs.class.getDeclaredMethod("validarServicoDotNetAtivo");
                validar.setAccessible(true);
                validar.invoke(alvo);
            }
        }
    }
}

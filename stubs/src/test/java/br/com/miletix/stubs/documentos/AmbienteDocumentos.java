package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.stubs.host.Launcher;
import br.com.miletix.stubs.sefaz.SefazStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandler;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.springframework.aop.framework.Advised;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The try set-up of the document jobs, as a user makes it: the host launcher and the tax
 * authority's stand-in running, docfiscal connected to the ERP stand-in, a state's homologation addresses typed in
 * and pointing at the stand-in's https port (the trust store then made with gerarCacerts), and each branch's PKCS12
 * certificate uploaded. The services are then started the way ConfiguracaoBs.iniciarTodosServicos() does, on the
 * application's own beans ({@link #bean}), behind the licence check.
 */
public final class AmbienteDocumentos {

    public static final String SENHA_CERTIFICADO = "senha123";

    private static final HttpClient HTTP = HttpClient.newHttpClient();
    private static final ObjectMapper JSON = new ObjectMapper();

    private Server server;
    private final int porta;
    private final SefazStandIn sefaz;
    private final File home;
    private final File pasta;
    private final String base;
    private WebApplicationContext contexto;

    private AmbienteDocumentos(Server server, SefazStandIn sefaz, File home, File pasta, int porta) {
        this.server = server;
        this.sefaz = sefaz;
        this.home = home;
        this.pasta = pasta;
        this.porta = porta;
        this.base = "http://127.0.0.1:" + porta + "/docfiscal/services/";
    }

    /** Starts the launcher and the SEFAZ stand-in, connects docfiscal to the ERP stand-in and makes the trust store. */
    public static AmbienteDocumentos iniciar() throws Exception {
        int porta;
        try (ServerSocket s = new ServerSocket(0)) {
            porta = s.getLocalPort();
        }
        File home = new File(System.getenv("MILETIX_HOME"));
        FileUtils.deleteDirectory(new File(home, "produtos/docfiscal"));
        File pasta = Files.createTempDirectory("documentos").toFile();
        SefazStandIn sefaz = new SefazStandIn("127.0.0.1", 0, 0, new File(pasta, "sefaz"));
        sefaz.iniciar();
        File conf = new File("C:/miletix/config.properties");
        conf.getParentFile().mkdirs();
        Files.write(conf.toPath(), ("pcserver.porta=" + porta + "\n").getBytes(StandardCharsets.UTF_8));
        System.setProperty("pcserver.porta", String.valueOf(porta));
        Files.write(new File(home, "pcserver.properties").toPath(), ("banco.host=127.0.0.1\nbanco.porta=1539\n"
                + "banco.servico=ERP\nbanco.usuario=ERP\nbanco.senha=erp\n").getBytes(StandardCharsets.UTF_8));
        AmbienteDocumentos a = new AmbienteDocumentos(Launcher.iniciar(porta), sefaz, home, pasta, porta);
        Map<String, Object> banco = new HashMap<>();
        banco.put("servidor.configuracao.nfe.bancodados.host", "127.0.0.1");
        banco.put("servidor.configuracao.nfe.bancodados.port", "1539");
        banco.put("servidor.configuracao.nfe.bancodados.servicename", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.usuario", "ERP");
        banco.put("servidor.configuracao.nfe.bancodados.senha", "erp");
        banco.put("servidor.configuracao.nfe.bancodados.oci", false);
        assertEquals(true, a.post("configuracao/salvarConfiguracaoBancoDados", banco).get("return"));
        return a;
    }

    /**
     * Types the homologation addresses of one service (1 NF-e, 2 NFC-e, 3 MDF-e, 4 CT-e) of a state, all pointing
     * at the stand-in, as the address screen saves them.
     */
    public void enderecos(String estado, String servico) throws Exception {
        String https = "https://localhost:" + sefaz.getPortaHttps() + "/" + estado + "/" + servico + "/";
        Map<String, Object> m = new HashMap<>();
        m.put("estado", estado);
        m.put("ambiente", "2");
        m.put("servico", servico);
        m.put("tipocontingencia", "3".equals(servico) ? "" : "SVCAN");
        for (String chave : new String[] {"autorizacao", "retAutorizacao", "download", "consDestinatario", "recepcao",
                "retRecepcao", "inutilizacao", "consProtocolo", "consCadastro", "statusServico", "recepcaoEvento",
                "cancelamento", "qrcode"}) {
            m.put(chave, https + chave);
        }
        String tipo = "1".equals(servico) || "2".equals(servico) ? "Nfe" : "4".equals(servico) ? "Cte" : "Mdfe";
        assertEquals(true, post("configuracao/salvarConfiguracaoEnderecoWebservices" + tipo, m).get("return"));
        // The trust store is made from the addresses typed in.
        assertEquals("true", post("configuracao/gerarCacerts", Map.of()).get("return"));
        File cacerts = new File(home, "produtos/docfiscal/certificado/cacerts.jks");
        long limite = System.currentTimeMillis() + 30000;
        while (!confia(cacerts) && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertTrue(confia(cacerts), "cacerts sem o certificado do servidor");
        Thread.sleep(500);
    }

    /** Makes the branch's PKCS12 certificate (CN ending in ':' and the CNPJ), uploads it and saves it for the branch. */
    public void certificado(String codFilial, String cnpj) throws Exception {
        File pfx = new File(pasta, "filial-" + codFilial + ".pfx");
        SefazStandIn.gerarChave(pfx, "filial-" + codFilial, "CN=FILIAL " + codFilial + ":" + cnpj + ", C=BR",
                SENHA_CERTIFICADO, null);
        assertEquals(true, enviarArquivo("configuracao/uploadcertificado", pfx.getName(), Files.readAllBytes(pfx.toPath()))
                .get("resultado"));
        assertEquals(true, post("configuracao/salvarConfiguracaoCertificado", Map.of("codFilial", codFilial, "senha",
                SENHA_CERTIFICADO, "browser", false)).get("return"));
    }

    /** A connection to the ERP stand-in, as H2's shell or a test puts rows in. */
    public static Connection erp() throws Exception {
        return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1539/ERP", "ERP", "erp");
    }

    /** Runs one statement on the ERP stand-in with its values bound in order. */
    public static int executar(String sql, Object... valores) throws Exception {
        try (Connection c = erp(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** Selects one value on the ERP stand-in (first column of the first row, or null; a CLOB as its text). */
    public static Object valor(String sql, Object... valores) throws Exception {
        try (Connection c = erp(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                Object v = rs.next() ? rs.getObject(1) : null;
                return v instanceof java.sql.Clob ? ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length()) : v;
            }
        }
    }

    /** ERP rows of an NF-e issuing branch in Sao Paulo (address, IBGE city, IE, CRT 3) and the general NF-e parameters of branch 99 (homologation, 30 days, tries, series 1, the NF-e server's IP). */
    public static void filialNfe(String codFilial, String cnpj) throws Exception {
        executar("MERGE INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) KEY (CODCIDADE) VALUES (3550308, 'SAO PAULO', 'SP', 3550308)");
        executar("DELETE FROM PCFILIAL WHERE CODIGO = ?", codFilial);
        executar("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, FANTASIA, CGC, IE, UF, ENDERECO, NUMERO, BAIRRO, CIDADE, CODCIDADE, "
                + "CEP, TELEFONE, CRT) VALUES (?, 'EMPRESA EXEMPLO LTDA', 'EXEMPLO', ?, '110042490114', 'SP', 'RUA DAS FLORES', "
                + "'100', 'CENTRO', 'SAO PAULO', 3550308, '01001000', '1133334444', 3)", codFilial, cnpj);
        for (String[] p : new String[][] {{"AMBIENTENFE", "H"}, {"QTDEDIASBUSCANFE", "30"}, {"QTDEPROCNFE", "5"}, {"SERIENFE", "1"},
                {"CON_IPNFE", null}}) {
            executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES (?, '99', ?)", p[0], p[1]);
        }
    }

    /** A client in Sao Paulo: with a 14-digit CNPJ a taxpaying company (IE 110042490114), with a CPF a final consumer paying no ICMS. */
    public static void clienteNfe(long codCli, String nome, String cnpjCpf) throws Exception {
        boolean empresa = cnpjCpf.length() == 14;
        executar("DELETE FROM PCCLIENT WHERE CODCLI = ?", codCli);
        executar("INSERT INTO PCCLIENT (CODCLI, CLIENTE, CGCENT, TIPOFJ, IEENT, ENDERENT, NUMEROENT, BAIRROENT, MUNICENT, ESTENT, "
                + "CEPENT, CODCIDADE, TELENT, CONSUMIDORFINAL, CONTRIBUINTE) VALUES (?, ?, ?, ?, ?, 'AVENIDA PAULISTA', '1000', "
                + "'BELA VISTA', 'SAO PAULO', 'SP', '01310100', 3550308, '1144445555', ?, ?)", codCli, nome, cnpjCpf,
                empresa ? "J" : "F", empresa ? "110042490114" : null, empresa ? "N" : "S", empresa ? "S" : "N");
    }

    /** A plain pending outgoing note of the branch to the client (species NE, today, CFOP 5102, ICMS CST 00 at 18%, paid in cash), one item of quantity 2 per unit price given (products 1001, 1002, ...). */
    public static void notaSaidaPendente(long numTransacao, String codFilial, long codCli, double... precos) throws Exception {
        executar("DELETE FROM PCMOV WHERE NUMTRANSVENDA = ?", numTransacao);
        executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", numTransacao);
        executar("DELETE FROM PCERRONFE WHERE NUMTRANSACAO = ?", numTransacao);
        double total = 0;
        for (int i = 0; i < precos.length; i++) {
            long codProd = 1001 + i;
            executar("MERGE INTO PCPRODUT (CODPROD, DESCRICAO, UNIDADE, NBM) KEY (CODPROD) VALUES (?, ?, 'UN', '94036000')",
                    codProd, "PRODUTO " + codProd);
            double valor = Math.round(2 * precos[i] * 100) / 100.0;
            double icms = Math.round(valor * 18) / 100.0;
            total += valor;
            executar("INSERT INTO PCMOV (NUMTRANSITEM, NUMTRANSVENDA, CODOPER, NUMSEQ, CODFILIAL, CODCLI, DTMOV, CODPROD, QT, PUNIT, "
                    + "CODFISCAL, SITTRIBUT, BASEICMS, PERCICM, VLICMS) VALUES (?, ?, 'S', ?, ?, ?, TRUNC(SYSDATE), ?, 2, ?, 5102, "
                    + "'00', ?, 18, ?)", numTransacao * 100 + i + 1, numTransacao, i + 1, codFilial, codCli, codProd, precos[i],
                    valor, icms);
        }
        executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, CODCLI, ESPECIE, DTSAIDA, CODFISCAL, NATUREZAOPERACAO, VLTOTAL, "
                + "CODCOBSEFAZ) VALUES (?, ?, ?, 'NE', SYSDATE, 5102, 'VENDA DE MERCADORIA', ?, '01')", numTransacao, codFilial,
                codCli, total);
    }

    /** Starts the NF-e emission behind the licence check, as iniciarTodosServicos does once it passes: the services switched on (2 s cycle, XML under pastaXml()), this server's IP written to the ERP, then nfeBs.iniciarOuParar(). */
    public void iniciarServicosNfe() throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put("servidor.configuracao.status.ativo", "true");
        m.put("servidor.configuracao.servicos.ativos.nfe", "true");
        m.put("servidor.geral.intervalo.envio", "2");
        m.put("servidor.geral.intervalo.retorno", "2");
        m.put("servidor.geral.log.processamento", "true");
        m.put("servidor.geral.diretorio.padrao", pastaXml().getPath());
        assertEquals(true, post("configuracao/salvarConfiguracao", m).get("return"));
        bean(br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs.class).atualizarIpWinthor();
        bean(br.com.miletix.docfiscal.domain.nfe.bs.NfeBs.class).iniciarOuParar();
    }

    /** Waits up to the time given for the outgoing note's SITUACAONFE to be the one given; returns the last value read. */
    public static Object aguardarSituacaoNfe(long numTransacao, int situacao, long milissegundos) throws Exception {
        long limite = System.currentTimeMillis() + milissegundos;
        Object atual = valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", numTransacao);
        while ((atual == null || ((Number) atual).intValue() != situacao) && System.currentTimeMillis() < limite) {
            Thread.sleep(300);
            atual = valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", numTransacao);
        }
        return atual;
    }

    /** A docfiscal bean as the application created it (the target behind a proxy). */
    public <T> T bean(Class<T> tipo) throws Exception {
        Object bean = contexto().getBean(tipo);
        return tipo.cast(bean instanceof Advised ? ((Advised) bean).getTargetSource().getTarget() : bean);
    }

    public WebApplicationContext contexto() {
        if (contexto == null) {
            for (Handler h : ((ContextHandlerCollection) server.getHandler()).getHandlers()) {
                if ("/docfiscal".equals(((ContextHandler) h).getContextPath())) {
                    contexto = WebApplicationContextUtils.findWebApplicationContext(((ContextHandler) h).getServletContext());
                }
            }
        }
        return contexto;
    }

    /** A JSON POST to /docfiscal/services/{caminho}; the answer as the page reads it. */
    public Object postar(String caminho, Object corpo) throws Exception {
        HttpResponse<String> r = HTTP.send(HttpRequest.newBuilder(URI.create(base + caminho))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo))).build(),
                HttpResponse.BodyHandlers.ofString());
        assertEquals(200, r.statusCode(), r.body());
        return r.body().isEmpty() ? null : JSON.readValue(r.body(), Object.class);
    }

    public Map<?, ?> post(String caminho, Object corpo) throws Exception {
        return (Map<?, ?>) postar(caminho, corpo);
    }

    private Map<?, ?> enviarArquivo(String caminho, String nome, byte[] conteudo) throws Exception {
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

    private boolean confia(File cacerts) {
        try (InputStream in = new FileInputStream(cacerts)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, "changeit".toCharArray());
            return ks.getCertificateAlias(sefaz.getCertificadoServidor()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public SefazStandIn sefaz() {
        return sefaz;
    }

    /** The default folder set for the XML files (lotes, signed, authorised nfeProc under distribuicao), per issuer CNPJ. */
    public File pastaXml() {
        return new File(home, "produtos/docfiscal/xml");
    }

    /** docfiscal's data folder ($MILETIX_HOME/produtos/docfiscal), where the code writes its XML files. */
    public File pastaDocfiscal() {
        return new File(home, "produtos/docfiscal");
    }

    /** Stops docfiscal and the host and starts them again on the same port, as a user restarts the service (ConfiguracaoBs.init runs again). */
    public void reiniciarDocfiscal() throws Exception {
        // the NF-e task ends with the process a user stops; in this JVM it is stopped by hand
        bean(br.com.miletix.docfiscal.domain.nfe.bs.NfeBs.class).parar();
        server.stop();
        // docfiscal's stop shuts the JVM's HTTP client down; a new JVM would make a new one.
        com.mashape.unirest.http.options.Options.refresh();
        server = Launcher.iniciar(porta);
        contexto = null;
    }

    public void parar() throws Exception {
        server.stop();
        sefaz.parar();
    }
}

package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.miletix.docfiscal.autorizador.AutorizadorScheduller;
import br.com.miletix.docfiscal.framework.jdbc.Dao;
import br.com.miletix.repopc.docfiscal.validator.entidade.Cliente;
import br.com.miletix.repopc.docfiscal.validator.entidade.Parceiro;
import br.com.miletix.repopc.docfiscal.validator.entidade.Token;
import br.com.miletix.repopc.toolkit.security.SecurityUtils;
import br.com.miletix.stubs.parceiros.BackofficeParceiros;

import java.io.File;
import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The partners' authoriser, tried as a user tries it: the partners' back-office stand-in hands out the access file and the client's partner
 * list (PARC01 active, PARC02 blocked, PARC03 whose token's hash does not hold), reached at the code's fixed address
 * through the JVM's HTTP proxy settings; the sync task, started as ConfiguracaoBs.iniciarTodosServicos() starts it,
 * stores them; partners then use /docfiscal/services/autorizador/* over HTTP, each in its own session. The back-office's
 * hashes and encrypted secret and tokens are made with the code's own functions (obterNovoHash, SecurityUtils).
 */
class AutorizadorParceirosTest {

    static final ObjectMapper JSON = new ObjectMapper();

    static AmbienteDocumentos ambiente;
    static BackofficeParceiros backoffice;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        File pasta = new File("parceiros-autorizador");
        FileUtils.deleteDirectory(pasta);
        backoffice = new BackofficeParceiros("127.0.0.1", 0, pasta);
        backoffice.iniciar();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backoffice.getPorta()));

        Object codcli = valor("SELECT MAX(CODCLIPC) FROM PCCONSUM");
        if (codcli == null) {
            AmbienteDocumentos.executar("INSERT INTO PCCONSUM (CODCLIPC) VALUES (2601)");
            codcli = 2601;
        }
        AmbienteDocumentos.executar("DELETE FROM PCVALIDADORPENDENCIA WHERE IDPARCEIRO LIKE 'PARC0%'");
        FileUtils.writeStringToFile(new File(pasta, "redirect/acessoParceiros.xml"), "<acesso><link>http://servicos.example/"
                + "parceiros/%s.json</link><link2>http://servicos.example/parceiros2/%s.json</link2><syncDaley>60</syncDaley>"
                + "</acesso>", StandardCharsets.UTF_8);
        Cliente cliente = new Cliente();
        cliente.setCodigo(((Number) codcli).intValue());
        cliente.setHabilitaValidacao(true);
        cliente.setHash(cliente.obterNovoHash());
        Map<String, Object> dados = new LinkedHashMap<>();
        dados.put("codigo", cliente.getCodigo());
        dados.put("habilitaValidacao", true);
        dados.put("parceiros", List.of(parceiro("PARC01", true, true), parceiro("PARC02", false, true),
                parceiro("PARC03", true, false)));
        dados.put("hash", cliente.getHash());
        FileUtils.writeStringToFile(new File(pasta, "parceiros/" + codcli + ".json"),
                JSON.writeValueAsString(Map.of("data", dados)), StandardCharsets.UTF_8);

        ambiente.bean(AutorizadorScheduller.class).iniciar();
        long limite = System.currentTimeMillis() + 30000;
        while (valor("SELECT COUNT(*) FROM PCVALIDADORCLIENTE WHERE CODCLI = ?", codcli).toString().equals("0")
                && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.bean(AutorizadorScheduller.class).parar();
        backoffice.parar();
        ambiente.parar();
    }

    @Test
    void parceiroSincronizadoEntraAssinaEValidaAAssinatura() throws Exception {
        assertEquals("S", valor("SELECT DEVEVALIDAR FROM PCVALIDADORCLIENTE"));
        assertEquals(List.of("PARC01 S", "PARC02 N", "PARC03 S"),
                derby("SELECT idparceiro || ' ' || ativo FROM validador_parceiro ORDER BY idparceiro"));
        assertEquals(List.of("PARC01", "PARC02"), derby("SELECT idparceiro FROM validador_token ORDER BY idparceiro"));

        Sessao parceiro = new Sessao();
        assertEquals(true, parceiro.get("clienteDeveAutorizar").get("return"));
        String idlogin = (String) parceiro.post("login", Map.of("idparceiro", "PARC01")).get("idlogin");
        assertEquals("OK", parceiro.post("confirmarLogin", Map.of("desafio", desafio("secret-PARC01", idlogin))).get("return"));
        Map<?, ?> assinatura = parceiro.post("assinar", Map.of());
        assertEquals("OK", assinatura.get("return"), assinatura.toString());
        Map<?, ?> validacao = parceiro.post("validarAssinatura", Map.of("assinatura", assinatura.get("assinatura"),
                "idParceiro", "PARC01", "uIdRegistro", String.valueOf(assinatura.get("uidregistro"))));
        assertEquals("OK", validacao.get("return"), validacao.toString());

        long limite = System.currentTimeMillis() + 10000;
        Object pendente;
        while ((pendente = valor("SELECT COUNT(*) FROM PCVALIDADORPENDENCIA WHERE IDPARCEIRO = 'PARC01' AND UIDREGISTRO = ?",
                assinatura.get("uidregistro"))).toString().equals("0") && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertEquals("1", pendente.toString());
    }

    @Test
    void bloqueadoTokenInvalidoDesafioErradoELogoff() throws Exception {
        assertEquals("PARCEIRO_BLOQUEADO", new Sessao().post("login", Map.of("idparceiro", "PARC02")).get("return"));

        Sessao semToken = new Sessao();
        String idlogin = (String) semToken.post("login", Map.of("idparceiro", "PARC03")).get("idlogin");
        assertEquals("OK", semToken.post("confirmarLogin", Map.of("desafio", desafio("secret-PARC03", idlogin))).get("return"));
        assertEquals("TOKEN_INVALIDO", semToken.post("assinar", Map.of()).get("return"));

        Sessao parceiro = new Sessao();
        idlogin = (String) parceiro.post("login", Map.of("idparceiro", "PARC01")).get("idlogin");
        assertEquals("DESAFIO_LOGIN_INVALIDO", parceiro.post("confirmarLogin", Map.of("desafio", desafio("outro", idlogin)))
                .get("return"));
        assertEquals("SESSAO_INVALIDA", parceiro.post("assinar", Map.of()).get("return"));
        assertEquals("OK", parceiro.post("confirmarLogin", Map.of("desafio", desafio("secret-PARC01", idlogin))).get("return"));
        assertEquals("OK", parceiro.post("logoff", Map.of()).get("return"));
        assertEquals("SESSAO_INVALIDA", parceiro.post("assinar", Map.of()).get("return"));
    }

    @Test
    void semSequenciaLocalAssinaturaSegueAUltimaDoErp() throws Exception {
        // The local sequence is gone while the ERP already holds PARC01's registration 500.
        AmbienteDocumentos.executar("INSERT INTO PCVALIDADORPENDENCIA (IDPARCEIRO, UIDREGISTRO) VALUES ('PARC01', 500)");
        try (Connection c = ambiente.bean(Dao.class).getDerbyDataSourceController().getConnection()) {
            c.createStatement().execute("DELETE FROM validador_sequencia WHERE idparceiro = 'PARC01'");
        }
        Sessao parceiro = new Sessao();
        String idlogin = (String) parceiro.post("login", Map.of("idparceiro", "PARC01")).get("idlogin");
        assertEquals("OK", parceiro.post("confirmarLogin", Map.of("desafio", desafio("secret-PARC01", idlogin))).get("return"));
        Map<?, ?> assinatura = parceiro.post("assinar", Map.of());
        assertEquals("501", String.valueOf(assinatura.get("uidregistro")), assinatura.toString());
    }

    /** The partner as the back-office sends it: secret and token encrypted, each with its hash (a token's broken when asked). */
    static Map<String, Object> parceiro(String id, boolean ativo, boolean hashTokenConfere) {
        Token token = new Token();
        token.setId("T" + id);
        token.setToken(SecurityUtils.encriptToken(id, "token-" + id));
        token.setDataExpiracao("31/12/2099 23:59:59");
        token.setPermiteAssinar(true);
        token.setHash(hashTokenConfere ? token.obterNovoHash() : "0");
        Parceiro parceiro = new Parceiro();
        parceiro.setIdParceiro(id);
        parceiro.setSecret(SecurityUtils.encriptSecret(id, "secret-" + id));
        parceiro.setDataExpiracao("31/12/2099 23:59:59");
        parceiro.setAtivo(ativo);
        parceiro.setHash(parceiro.obterNovoHash());
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", token.getId());
        t.put("token", token.getToken());
        t.put("dataExpiracao", token.getDataExpiracao());
        t.put("permiteAssinar", true);
        t.put("hash", token.getHash());
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("idParceiro", id);
        p.put("secret", parceiro.getSecret());
        p.put("dataExpiracao", parceiro.getDataExpiracao());
        p.put("ativo", ativo);
        p.put("tokens", List.of(t));
        p.put("hash", parceiro.getHash());
        return p;
    }

    /** The partner's answer to the challenge: md5(base64(md5(secret) + idlogin)). */
    static String desafio(String secret, String idlogin) {
        String entrada = SecurityUtils.gerarHashMD5(secret) + idlogin;
        return SecurityUtils.gerarHashMD5(Base64.getEncoder().encodeToString(entrada.getBytes(StandardCharsets.UTF_8)));
    }

    static Object valor(String sql, Object... valores) throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }

    static List<String> derby(String sql) throws Exception {
        List<String> linhas = new ArrayList<>();
        try (Connection c = ambiente.bean(Dao.class).getDerbyDataSourceController().getConnection();
                ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                linhas.add(rs.getString(1));
            }
        }
        return linhas;
    }

    /** One partner's HTTP session with /docfiscal/services/autorizador. */
    static class Sessao {
        final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

        Map<?, ?> post(String servico, Object corpo) throws Exception {
            return enviar(HttpRequest.newBuilder(endereco(servico)).header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(JSON.writeValueAsString(corpo))));
        }

        Map<?, ?> get(String servico) throws Exception {
            return enviar(HttpRequest.newBuilder(endereco(servico)).GET());
        }

        private URI endereco(String servico) {
            return URI.create("http://127.0.0.1:" + System.getProperty("pcserver.porta") + "/docfiscal/services/autorizador/"
                    + servico);
        }

        private Map<?, ?> enviar(HttpRequest.Builder pedido) throws Exception {
            HttpResponse<String> r = http.send(pedido.build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, r.statusCode(), r.body());
            return JSON.readValue(r.body(), Map.class);
        }
    }
}

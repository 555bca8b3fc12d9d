package br.com.miletix.autenticador.frontoffice.domain.banco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import br.com.miletix.autenticador.framework.core.datasource.Dao;
import br.com.miletix.autenticador.frontoffice.domain.Fakes;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.conectividade.ServerUrlRepository;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.autenticador.frontoffice.framework.jdbc.DataSourceDynamicRegistry;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.autenticador.frontoffice.shared.model.BancoTipoServico;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * U2/U4: the JDBC URL and bean name under which each stored connection kind is registered, and the
 * production connection taken from DocFiscal's settings at start-up.
 */
class BancoUrlConexaoTest {

    private final GenericApplicationContext context = new GenericApplicationContext();

    /** Registers the stored banco the way the start-up does and returns the registered URL. */
    private String registrar(Banco banco, String beanName) {
        BancoBs bs = new BancoBs() {
            @Override
            public String getSql(String sqlFile, Map<String, Object> model) {
                return sqlFile;
            }
        };
        DataSourceDynamicRegistry registry = new DataSourceDynamicRegistry();
        ReflectionTestUtils.setField(registry, "context", context);
        ReflectionTestUtils.setField(bs, "registry", registry);
        ReflectionTestUtils.setField(bs, "dao", Fakes.of(Dao.class, Map.of("list", a -> List.of(banco))));
        bs.configurarBancoDeDados(null);
        return (String) context.getBeanFactory().getBeanDefinition(beanName).getPropertyValues().get("jdbcUrl");
    }

    @Test
    void cadaTipoDeConexaoMontaSuaUrl() {
        assertEquals("jdbc:oracle:thin:@db01:1521/WINT",
                registrar(new Banco("db01", "1521", "WINT", "u", "s", "PROD", null, BancoTipoServico.SERVICE_NAME, false), "prod"));
        assertEquals("jdbc:oracle:thin:@db01:1522:ORCL",
                registrar(new Banco("db01", "1522", "ORCL", "u", "s", "TEST", null, BancoTipoServico.SID, false), "test"));
        assertEquals("jdbc:oracle:thin:@WINT_TNS",
                registrar(new Banco(null, "1521", null, "u", "s", "TESTII", "WINT_TNS", BancoTipoServico.TNS, false), "testII"));
        assertEquals("jdbc:oracle:oci:@WINT_TNS",
                registrar(new Banco(null, "1521", null, "u", "s", "PROD", "WINT_TNS", BancoTipoServico.OCI, false), "prod"));
        assertEquals("jdbc:oracle:oci:@WINT_OCI",
                registrar(new Banco(null, "1521", "WINT_OCI", "u", "s", "PROD", "WINT_TNS", BancoTipoServico.TNS, true), "prod"));
    }

    private static ComunicacaoBs comunicacao() {
        ComunicacaoBs bs = new ComunicacaoBs();
        ReflectionTestUtils.setField(bs, "serverUrlRepository", Fakes.of(ServerUrlRepository.class, Map.of()));
        ReflectionTestUtils.setField(bs, "proxyRepository", Fakes.of(ProxyRepository.class, Map.of()));
        return bs;
    }

    @Test
    void configuracaoDoDocFiscalViraOBancoDeProducao() throws Exception {
        // the host's settings file, as the host writes it (relative to the working folder, target/)
        Files.createDirectories(Paths.get("C:/miletix"));
        int portaSemServico;
        try (java.net.ServerSocket livre = new java.net.ServerSocket(0)) {
            portaSemServico = livre.getLocalPort();
        }
        Files.write(Paths.get("C:/miletix/config.properties"),
                ("pcserver.domain=127.0.0.1\npcserver.porta=" + portaSemServico + "\n").getBytes(StandardCharsets.UTF_8));
        String[] resposta = new String[1];
        HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext("/services/configuracao/buscarConfiguracoesBancoDados", troca -> {
            byte[] corpo = resposta[0].getBytes(StandardCharsets.UTF_8);
            troca.sendResponseHeaders(200, corpo.length);
            troca.getResponseBody().write(corpo);
            troca.close();
        });
        servidor.start();
        // the first address every request tries
        System.setProperty("ADDRESS_PRIMARY_BACKOFFICE", "http://127.0.0.1:" + servidor.getAddress().getPort());
        try {
            String chave = "servidor.configuracao.nfe.bancodados.";
            resposta[0] = "{\"" + chave + "host\":\"db01\",\"" + chave + "port\":\"\",\"" + chave + "servicename\":\"\","
                    + "\"" + chave + "sid\":\"ORCL\",\"" + chave + "usuario\":\"u\",\"" + chave + "senha\":\"s\"}";
            Banco banco = comunicacao().solicitarConfiguracaoBancoDocFiscal();
            assertEquals("PROD", banco.getTipo());
            assertEquals("jdbc:oracle:thin:@db01:1521:ORCL", registrar(banco, "prod"));

            resposta[0] = "{\"" + chave + "servidor\":\"WINT\",\"" + chave + "oci\":true,\"" + chave + "usuario\":\"u\"}";
            assertEquals("jdbc:oracle:oci:@WINT", registrar(comunicacao().solicitarConfiguracaoBancoDocFiscal(), "prod"));
        } finally {
            servidor.stop(0);
        }
        // DocFiscal not answering: no banco, so the start-up loop asks again
        try {
            assertNull(comunicacao().solicitarConfiguracaoBancoDocFiscal());
        } finally {
            System.clearProperty("ADDRESS_PRIMARY_BACKOFFICE");
        }
    }
}

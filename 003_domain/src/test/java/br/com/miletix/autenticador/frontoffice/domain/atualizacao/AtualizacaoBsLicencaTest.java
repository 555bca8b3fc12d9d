package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.domain.model.db.AutCnpj;
import br.com.miletix.autenticador.domain.model.db.AutHash;
import br.com.miletix.autenticador.domain.model.db.AutLicenca;
import br.com.miletix.autenticador.domain.model.db.AutPerfil;
import br.com.miletix.autenticador.domain.model.db.AutUsuario;
import br.com.miletix.autenticador.domain.model.db.DadosCliente;
import br.com.miletix.autenticador.framework.core.datasource.Dao;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.Fakes;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.autenticador.frontoffice.domain.schema.SchemaRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.SimpleTransactionStatus;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * U4: the licence rows from the back-office are written to the ERP only when the ERP database's id
 * (or its PDB's) is one of the licence's database ids, and only when every list came.
 */
class AtualizacaoBsLicencaTest {

    private final List<String> gravados = new ArrayList<>();
    private final List<String> commits = new ArrayList<>();

    private AtualizacaoBs atualizacao(int codigoCliente, String idBanco, String idPdb, DadosCliente dados,
            Map<String, Object> pcautlicenca) {
        AtualizacaoBs bs = new AtualizacaoBs() {
            @Override
            public String getSql(String sqlFile, Map<String, Object> model) {
                return sqlFile;
            }
        };
        ComunicacaoBs backoffice = new ComunicacaoBs() {
            @Override
            public DadosCliente obterDadosCliente(Cliente cliente) {
                return dados;
            }

            @Override
            public void atualizarAplicacoes() {
            }
        };
        PlatformTransactionManager tm = Fakes.of(PlatformTransactionManager.class, Map.of(
                "getTransaction", a -> new SimpleTransactionStatus(),
                "commit", a -> commits.add("commit"),
                "rollback", a -> commits.add("rollback")));
        GenericApplicationContext context = new GenericApplicationContext();
        context.getBeanFactory().registerSingleton("prodTransactionTemplate", new TransactionTemplate(tm));
        context.refresh();
        ReflectionTestUtils.setField(bs, "context", context);
        ReflectionTestUtils.setField(bs, "comunicacaoBs", backoffice);
        ReflectionTestUtils.setField(bs, "confRepository",
                Fakes.of(ConfiguracaoRepository.class, Map.of("isAplicacaoDisponivel", a -> true)));
        ReflectionTestUtils.setField(bs, "bancoRepository",
                Fakes.of(BancoRepository.class, Map.of("listarDataBaseTypes", a -> List.of(DataBaseType.prod))));
        ReflectionTestUtils.setField(bs, "clienteRepository", Fakes.of(ClienteRepository.class, Map.of(
                "consultarDadosCliente", a -> new Cliente(codigoCliente, idBanco),
                "consultarDadosClientePdb", a -> new Cliente(codigoCliente, idPdb))));
        ReflectionTestUtils.setField(bs, "schemaRepository", Fakes.of(SchemaRepository.class, Map.of()));
        ReflectionTestUtils.setField(bs, "dao", Fakes.of(Dao.class, Map.of(
                "execute", a -> gravados.add((String) a[0]),
                "query", a -> "consultar-pcautlicenca.sql".equals(a[0]) ? pcautlicenca : null)));
        return bs;
    }

    private boolean sincronizar(String idBanco, String idPdb, DadosCliente dados) {
        return atualizacao(42, idBanco, idPdb, dados, null).atualizarDadosLicencaClienteWinthor();
    }

    private static DadosCliente dados(boolean completos) {
        DadosCliente dados = new DadosCliente();
        dados.setAutLicenca(List.of(new AutLicenca(42, "PROD-1", "TESTE-1", "TESTE-2", null, 60, "N", 1, "Cliente", "Cliente",
                "Cidade", "GO", null, null)));
        dados.setAutCnpj(List.of(new AutCnpj(42, "11222333000181")));
        dados.setAutPerfil(completos ? List.of(new AutPerfil(42, 1, 2, 3)) : Collections.emptyList());
        dados.setAutUsuario(List.of(new AutUsuario(42, 1, "P", 10, null)));
        dados.setAutHash(List.of(new AutHash(42, "a", "b", "c", "d", "e")));
        return dados;
    }

    @Test
    void gravaALicencaSoQuandoOIdDoBancoConfere() {
        assertFalse(sincronizar("OUTRO", "OUTRO-PDB", dados(true)));
        assertEquals(List.of(), gravados);

        assertTrue(sincronizar("TESTE-2", null, dados(true)));
        assertEquals(List.of("inserir-pcautlicenca.sql", "inserir-pcautcnpj.sql", "inserir-pcautperfil.sql",
                "inserir-pcautusuario.sql", "inserir-pcauthash.sql"), gravados);
        assertEquals(List.of("commit"), commits);

        gravados.clear();
        assertTrue(sincronizar("OUTRO", "PROD-1", dados(true)));
        assertEquals(5, gravados.size());

        gravados.clear();
        assertFalse(sincronizar("PROD-1", null, dados(false)));
        assertEquals(List.of(), gravados);
    }

    @Test
    void clienteDeCodigoNegativoPerdeOCertificadorQuandoOIdDoBancoDiverge() {
        Map<String, Object> pcautlicenca = Map.of("IDBANCOPRODUCAO", "PROD-1", "IDBANCOTESTE", "TESTE-1");
        atualizacao(-42, "TESTE-1", null, null, pcautlicenca).atualizarCompleta();
        assertFalse(gravados.contains("limpar-tabela-pcaplicativo.sql"));

        atualizacao(-42, "OUTRO", null, null, pcautlicenca).atualizarCompleta();
        assertTrue(gravados.contains("limpar-tabela-pcaplicativo.sql"));
    }

    @Test
    void chamadaDuranteUmaAtualizacaoNaoALiberaParaUmaTerceira() {
        AtualizacaoBs bs = atualizacao(42, "PROD-1", null, dados(true), null);
        ReflectionTestUtils.setField(bs, "atualizando", true);
        bs.atualizarCompleta();
        assertTrue(bs.isAtualizando());
        assertEquals(List.of(), gravados);
    }
}

package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.stubs.wta.ServicoWta;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.TransportConnector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * NF-e emission where the ERP's parameters turn pre-billing and the billing centre on: once SEFAZ authorises the batch, its
 * receipt goes to the consolidation service (WTA stand-in) and the note to the billing centre's queue (the served
 * ActiveMQ broker at URLMENSAGEIRO).
 */
class NfeConsolidacaoTest {

    static final String[] PARAMETROS = {"IPMOBILE", "PORTAMOBILE", "URLMENSAGEIRO", "UTILIZAPREFATURAMENTO",
            "UTILIZACENTRALFATURAMENTO"};

    static AmbienteDocumentos ambiente;
    static BrokerService broker;
    static ServicoWta wta;

    @BeforeAll
    static void iniciar() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        TransportConnector conector = broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        wta = new ServicoWta("127.0.0.1", 0);
        wta.iniciar();
        // the ERP's parameters are in place when docfiscal connects to it (it builds its broker connection then)
        String[] valores = {"127.0.0.1", String.valueOf(wta.getPorta()), conector.getConnectUri().toString(), "S", "S"};
        for (int i = 0; i < PARAMETROS.length; i++) {
            AmbienteDocumentos.executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES (?, '99', ?)",
                    PARAMETROS[i], valores[i]);
        }
        ambiente = AmbienteDocumentos.iniciar();
        ambiente.enderecos("SP", "1");
        ambiente.certificado("1", NfeEmissaoTest.CNPJ);
        AmbienteDocumentos.filialNfe("1", NfeEmissaoTest.CNPJ);
    }

    @AfterAll
    static void parar() throws Exception {
        for (String parametro : PARAMETROS) {
            AmbienteDocumentos.executar("DELETE FROM PCPARAMFILIAL WHERE NOME = ?", parametro);
        }
        ambiente.parar();
        wta.parar();
        broker.stop();
    }

    @Test
    void notaAutorizadaVaiParaConsolidacaoEParaAFilaDaCentralDeFaturamento() throws Exception {
        AmbienteDocumentos.clienteNfe(1806, "CLIENTE CENTRAL LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18006, "1", 1806, 15);

        ambiente.iniciarServicosNfe();

        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18006, 100, 90000)).intValue());
        String recibo = (String) AmbienteDocumentos.valor("SELECT RECIBONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18006");
        assertTrue(NfeEmissaoTest.aguardar(() -> wta.getRecibos().contains(recibo)), wta.getRecibos().toString());

        ActiveMQConnectionFactory fabrica = new ActiveMQConnectionFactory(broker.getVmConnectorURI());
        Connection conexao = fabrica.createConnection();
        try {
            conexao.start();
            Session sessao = conexao.createSession(false, Session.AUTO_ACKNOWLEDGE);
            MessageConsumer consumidor = sessao.createConsumer(sessao.createQueue("processamento-servidor-nfe"));
            // the queue may also hold the other tests' notes
            TextMessage mensagem = (TextMessage) consumidor.receive(30000);
            while (mensagem != null && !mensagem.getText().contains("\"numeroTransacao\":18006")) {
                mensagem = (TextMessage) consumidor.receive(30000);
            }
            assertNotNull(mensagem);
            assertTrue(mensagem.getText().contains("SAIDA"), mensagem.getText());
        } finally {
            conexao.close();
        }
    }

    @Test
    void notaPreFaturadaSaiAutorizadaNasTabelasDoPreFaturamentoEVaiParaConsolidacao() throws Exception {
        AmbienteDocumentos.clienteNfe(1812, "CLIENTE PREFAT LTDA", "11444777000161");
        // a pending note moved to the pre-billing tables, as the ERP's pre-billing leaves it
        AmbienteDocumentos.notaSaidaPendente(18012, "1", 1812, 7, 3);
        AmbienteDocumentos.executar("DELETE FROM PCMOVPREFAT WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAIDPREFAT WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("INSERT INTO PCNFSAIDPREFAT (NUMTRANSVENDA, CODFILIAL, CODCLI, ESPECIE, DTSAIDA, CODFISCAL, "
                + "NATUREZAOPERACAO, VLTOTAL, CODCOBSEFAZ) SELECT NUMTRANSVENDA, CODFILIAL, CODCLI, ESPECIE, DTSAIDA, CODFISCAL, "
                + "NATUREZAOPERACAO, VLTOTAL, CODCOBSEFAZ FROM PCNFSAID WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("INSERT INTO PCMOVPREFAT (NUMTRANSITEM, NUMTRANSVENDA, CODOPER, NUMSEQ, CODFILIAL, CODCLI, DTMOV, "
                + "CODPROD, QT, PUNIT, CODFISCAL, SITTRIBUT, BASEICMS, PERCICM, VLICMS) SELECT NUMTRANSITEM, NUMTRANSVENDA, CODOPER, "
                + "NUMSEQ, CODFILIAL, CODCLI, DTMOV, CODPROD, QT, PUNIT, CODFISCAL, SITTRIBUT, BASEICMS, PERCICM, VLICMS FROM PCMOV "
                + "WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("DELETE FROM PCMOV WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 18012");
        // pre-billed two days ago, with its order and an instalment: the dates are rewritten to today before it is sent
        AmbienteDocumentos.executar("UPDATE PCNFSAIDPREFAT SET DTSAIDA = TRUNC(SYSDATE) - 2, NUMPED = 18012 WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("UPDATE PCMOVPREFAT SET DTMOV = TRUNC(SYSDATE) - 2 WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("DELETE FROM PCPEDC WHERE NUMPED = 18012");
        AmbienteDocumentos.executar("INSERT INTO PCPEDC (NUMPED, DTFAT) VALUES (18012, TRUNC(SYSDATE) - 2)");
        AmbienteDocumentos.executar("DELETE FROM PCPRESTPREFAT WHERE NUMTRANSVENDA = 18012");
        AmbienteDocumentos.executar("INSERT INTO PCPRESTPREFAT (NUMTRANSVENDA, PREST, DTEMISSAO, DTVENC, VALOR) "
                + "VALUES (18012, '1', TRUNC(SYSDATE) - 2, TRUNC(SYSDATE) + 28, 14)");
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao",
                java.util.Map.of("servidor.configuracao.formacao.lote.qtde.dias", "5")).get("return"));

        ambiente.iniciarServicosNfe();

        String sql = "SELECT NVL(SITUACAONFE, 0) FROM PCNFSAIDPREFAT WHERE NUMTRANSVENDA = 18012";
        assertTrue(NfeEmissaoTest.aguardar(() -> ((Number) AmbienteDocumentos.valor(sql)).intValue() == 100),
                String.valueOf(AmbienteDocumentos.valor(sql)));
        assertNotNull(AmbienteDocumentos.valor("SELECT PROTOCOLONFE FROM PCNFSAIDPREFAT WHERE NUMTRANSVENDA = 18012"));
        String recibo = (String) AmbienteDocumentos.valor("SELECT RECIBONFE FROM PCNFSAIDPREFAT WHERE NUMTRANSVENDA = 18012");
        assertTrue(NfeEmissaoTest.aguardar(() -> wta.getRecibos().contains(recibo)), wta.getRecibos().toString());
        // header, both items, order and instalment dated today; the instalment falls due as many days later as the note moved
        assertEquals(2L, ((Number) AmbienteDocumentos.valor("SELECT COUNT(*) FROM PCNFSAIDPREFAT N JOIN PCMOVPREFAT M ON "
                + "M.NUMTRANSVENDA = N.NUMTRANSVENDA JOIN PCPEDC P ON P.NUMPED = N.NUMPED JOIN PCPRESTPREFAT R ON "
                + "R.NUMTRANSVENDA = N.NUMTRANSVENDA WHERE N.NUMTRANSVENDA = 18012 AND N.DTSAIDA = TRUNC(SYSDATE) "
                + "AND M.DTMOV = TRUNC(SYSDATE) AND P.DTFAT = TRUNC(SYSDATE) AND R.DTEMISSAO = TRUNC(SYSDATE) "
                + "AND R.DTVENC = TRUNC(SYSDATE) + 30")).longValue());
    }
}

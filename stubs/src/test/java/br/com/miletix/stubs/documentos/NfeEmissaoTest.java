package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * NF-e emission, tried as a user tries it: pending outgoing notes of a branch in SP are picked up by the NF-e service started
 * behind the licence check, numbered, built, validated, signed, sent to the SEFAZ stand-in and their receipt
 * queried; the ERP's rows end authorised (or refused locally with the code's message code).
 */
class NfeEmissaoTest {

    static final String CNPJ = "11222333000181";

    static AmbienteDocumentos ambiente;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        ambiente.enderecos("SP", "1");
        ambiente.certificado("1", CNPJ);
        AmbienteDocumentos.filialNfe("1", CNPJ);
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.parar();
    }

    @Test
    void notasPendentesSaemAutorizadasEAComErroDoClienteFicaNoErp() throws Exception {
        AmbienteDocumentos.clienteNfe(1801, "CLIENTE EMPRESA LTDA", "11444777000161");
        AmbienteDocumentos.clienteNfe(1802, "CONSUMIDOR FINAL", "52998224725");
        // a client whose city was registered with another state's IBGE code (Rio de Janeiro's)
        AmbienteDocumentos.clienteNfe(1803, "CLIENTE CIDADE ERRADA", "39053344705");
        AmbienteDocumentos.executar("MERGE INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) KEY (CODCIDADE) "
                + "VALUES (18, 'SAO PAULO', 'SP', 3304557)");
        AmbienteDocumentos.executar("UPDATE PCCLIENT SET CODCIDADE = 18 WHERE CODCLI = 1803");
        AmbienteDocumentos.notaSaidaPendente(18001, "1", 1801, 10.5, 7.25);
        AmbienteDocumentos.notaSaidaPendente(18002, "1", 1802, 30);
        AmbienteDocumentos.notaSaidaPendente(18003, "1", 1803, 12);

        ambiente.iniciarServicosNfe();

        for (long transacao : new long[] {18001, 18002}) {
            assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(transacao, 100, 90000)).intValue(),
                    "transação " + transacao);
            String chave = (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao);
            assertEquals(44, chave.length());
            assertNotNull(AmbienteDocumentos.valor("SELECT PROTOCOLONFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao));
            assertNotNull(AmbienteDocumentos.valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao));
            assertNotNull(ambiente.sefaz().getAutorizador().documento(chave), chave);
            // the authorised nfeProc: in the issuer's distribution folder and in the ERP's document table
            String proc = new String(Files.readAllBytes(new File(ambiente.pastaXml(),
                    CNPJ + "/NFe/distribuicao/NFe" + chave + ".xml").toPath()), StandardCharsets.UTF_8);
            assertTrue(proc.contains("<nfeProc") && proc.contains("<protNFe") && proc.contains(chave), proc);
            assertTrue(aguardar(() -> String.valueOf(AmbienteDocumentos.valor(
                    "SELECT XMLNFE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ? AND MOVIMENTO = 'S'", transacao)).contains("<nfeProc")));
        }
        assertEquals(2L, ((Number) AmbienteDocumentos.valor("SELECT COUNT(*) FROM PCMOV WHERE NUMTRANSVENDA = 18001")).longValue());
        assertEquals(1000, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18003, 1000, 30000)).intValue());
        // 5013: the recipient's city does not belong to its state
        assertEquals(1, ((Number) AmbienteDocumentos.valor(
                "SELECT COUNT(*) FROM PCERRONFE WHERE NUMTRANSACAO = 18003 AND MOVIMENTO = 'S' AND CODMENSAGEM = 5013")).intValue());
    }

    @Test
    void notaQueFicouEmProcessamentoVoltaAoReiniciarESaiAutorizada() throws Exception {
        AmbienteDocumentos.clienteNfe(1804, "CLIENTE REINICIO LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18004, "1", 1804, 9.9);
        // docfiscal stopped while the note was in local processing
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET SITUACAONFE = 1001 WHERE NUMTRANSVENDA = 18004");

        // only pending notes (0) are picked up: the start puts it back, then it goes as any other
        ambiente.reiniciarDocfiscal();
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18004, 100, 90000)).intValue());
    }

    @Test
    void loteRecebidoSemRetornoAntesDeParadoEhReenviadoEFicaComOProtocoloQueASefazJaTinha() throws Exception {
        AmbienteDocumentos.clienteNfe(1811, "CLIENTE RECIBO LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18011, "1", 1811, 11);
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18011, 100, 90000)).intValue());
        String protocolo = (String) AmbienteDocumentos.valor("SELECT PROTOCOLONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18011");
        // docfiscal stopped after SEFAZ received the batch (103), before the receipt's answer was recorded
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET SITUACAONFE = 103, PROTOCOLONFE = NULL, ESPECIE = 'NE' "
                + "WHERE NUMTRANSVENDA = 18011");

        ambiente.reiniciarDocfiscal();
        ambiente.iniciarServicosNfe();

        // sent again with the same key, SEFAZ answers duplicity and the query by key gives the protocol it holds
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18011, 100, 90000)).intValue());
        assertEquals(protocolo, AmbienteDocumentos.valor("SELECT PROTOCOLONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18011"));
    }

    @Test
    void notaAlemDoLimiteDeTentativasEhRecusadaSemIrASefaz() throws Exception {
        AmbienteDocumentos.clienteNfe(1805, "CLIENTE TENTATIVAS LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18005, "1", 1805, 5);
        // the branch allows 5 tries (QTDEPROCNFE); this note already used 6
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET QTDTENTATIVAREJEICAO = 6 WHERE NUMTRANSVENDA = 18005");

        ambiente.iniciarServicosNfe();

        assertEquals(1004, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18005, 1004, 60000)).intValue());
        assertEquals(1004, ((Number) AmbienteDocumentos.valor("SELECT CODMENSAGEM FROM PCERRONFE WHERE NUMTRANSACAO = 18005")).intValue());
        // counted again from zero once the ERP releases it; never numbered nor sent
        assertEquals(0, ((Number) AmbienteDocumentos.valor("SELECT QTDTENTATIVAREJEICAO FROM PCNFSAID WHERE NUMTRANSVENDA = 18005")).intValue());
        assertEquals(null, AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18005"));
    }

    @Test
    void vendaInterestadualAConsumidorFinalLevaAPartilhaDoIcmsAoEstadoDeDestino() throws Exception {
        AmbienteDocumentos.clienteNfe(1807, "CONSUMIDOR DO RIO", "52998224725");
        AmbienteDocumentos.executar("MERGE INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) KEY (CODCIDADE) "
                + "VALUES (3304557, 'RIO DE JANEIRO', 'RJ', 3304557)");
        AmbienteDocumentos.executar("UPDATE PCCLIENT SET ESTENT = 'RJ', CODCIDADE = 3304557, MUNICENT = 'RIO DE JANEIRO', "
                + "CEPENT = '20040002' WHERE CODCLI = 1807");
        AmbienteDocumentos.notaSaidaPendente(18007, "1", 1807, 50);
        // sale to a non-taxpayer in another state, ICMS at the interstate 12%
        AmbienteDocumentos.executar("UPDATE PCMOV SET CODFISCAL = 6108, PERCICM = 12, VLICMS = 12 WHERE NUMTRANSVENDA = 18007");
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET CODFISCAL = 6108 WHERE NUMTRANSVENDA = 18007");

        ambiente.iniciarServicosNfe();

        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18007, 100, 90000)).intValue());
        // the destination's share: base 100 at RJ's internal 18% less the interstate 12%
        assertEquals(6.0, ((Number) AmbienteDocumentos.valor("SELECT C.VLICMSPARTDEST FROM PCMOV M JOIN PCMOVCOMPLE C "
                + "ON C.NUMTRANSITEM = M.NUMTRANSITEM WHERE M.NUMTRANSVENDA = 18007")).doubleValue(), 0.001);
        String xml = (String) AmbienteDocumentos.valor("SELECT XMLASSINADO FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 18007");
        assertTrue(xml.contains("<idDest>2</idDest>") && xml.contains("<vICMSUFDest>6.00</vICMSUFDest>"), xml);
    }

    @Test
    void itemComSubstituicaoTributariaSemCestEhRecusadoComOCodigoDoProduto() throws Exception {
        AmbienteDocumentos.clienteNfe(1808, "CLIENTE ST LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18008, "1", 1808, 8);
        AmbienteDocumentos.executar("UPDATE PCPRODUT SET CODCEST = NULL WHERE CODPROD = 1001");
        // ICMS already withheld by tax substitution (CST 60): the product must carry a CEST
        AmbienteDocumentos.executar("UPDATE PCMOV SET SITTRIBUT = '60', CODFISCAL = 5405, BASEICMS = 0, PERCICM = 0, VLICMS = 0 "
                + "WHERE NUMTRANSVENDA = 18008");

        ambiente.iniciarServicosNfe();

        assertEquals(1000, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18008, 1000, 60000)).intValue());
        assertEquals(1001L, ((Number) AmbienteDocumentos.valor(
                "SELECT CODAUXILIAR FROM PCERRONFE WHERE NUMTRANSACAO = 18008 AND CODMENSAGEM = 14109")).longValue());
    }

    @Test
    void devolucaoDoClienteSaiAutorizadaReferenciandoAVenda() throws Exception {
        AmbienteDocumentos.clienteNfe(1809, "CLIENTE DEVOLUCAO LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18009, "1", 1809, 20);
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18009, 100, 90000)).intValue());
        String chaveVenda = (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18009");

        // the client returns one of the two units: an entry note the branch issues, referring to the sale
        AmbienteDocumentos.executar("DELETE FROM PCMOV WHERE NUMTRANSENT = 18010");
        AmbienteDocumentos.executar("DELETE FROM PCNFENT WHERE NUMTRANSENT = 18010");
        AmbienteDocumentos.executar("DELETE FROM PCNFREFERENCIADA WHERE NUMTRANSACAO = 18010");
        AmbienteDocumentos.executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, CODFORNEC, ESPECIE, DTENT, CODFISCAL, "
                + "NATUREZAOPERACAO, TIPODESCARGA, FINALIDADENFE) VALUES (18010, '1', 1809, 'NE', SYSDATE, 1202, "
                + "'DEVOLUCAO DE VENDA', '6', 4)");
        AmbienteDocumentos.executar("INSERT INTO PCMOV (NUMTRANSITEM, NUMTRANSENT, CODOPER, NUMSEQ, CODFILIAL, DTMOV, CODPROD, QT, "
                + "PUNIT, CODFISCAL, SITTRIBUT, BASEICMS, PERCICM, VLICMS) VALUES (1801001, 18010, 'ED', 1, '1', TRUNC(SYSDATE), "
                + "1001, 1, 20, 1202, '00', 20, 18, 3.6)");
        AmbienteDocumentos.executar("INSERT INTO PCNFREFERENCIADA (NUMTRANSACAO, MOVIMENTO, CHAVEACESSO) VALUES (18010, 'E', ?)",
                chaveVenda);

        assertTrue(aguardar(() -> Integer.valueOf(100).equals(((Number) AmbienteDocumentos.valor(
                "SELECT NVL(SITUACAONFE, 0) FROM PCNFENT WHERE NUMTRANSENT = 18010")).intValue())),
                String.valueOf(AmbienteDocumentos.valor("SELECT SITUACAONFE FROM PCNFENT WHERE NUMTRANSENT = 18010")));
        String xml = (String) AmbienteDocumentos.valor("SELECT XMLNFE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 18010 AND MOVIMENTO = 'E'");
        assertTrue(aguardar(() -> String.valueOf(AmbienteDocumentos.valor("SELECT XMLNFE FROM PCDOCELETRONICO "
                + "WHERE NUMTRANSACAO = 18010 AND MOVIMENTO = 'E'")).contains("<refNFe>" + chaveVenda + "</refNFe>")), xml);
    }

    @Test
    void outraEntradaCfop1949DeConsumidorFinalNaoContribuinteSaiComFinalidadeDevolucao() throws Exception {
        AmbienteDocumentos.clienteNfe(1814, "CONSUMIDOR OUTRA ENTRADA", "52998224725");
        AmbienteDocumentos.executar("DELETE FROM PCMOV WHERE NUMTRANSENT = 18014");
        AmbienteDocumentos.executar("DELETE FROM PCNFENT WHERE NUMTRANSENT = 18014");
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 18014");
        AmbienteDocumentos.executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, CODFORNEC, ESPECIE, DTENT, CODFISCAL, "
                + "NATUREZAOPERACAO, TIPODESCARGA, FINALIDADENFE) VALUES (18014, '1', 1814, 'NE', SYSDATE, 1949, "
                + "'OUTRA ENTRADA', '6', 1)");
        AmbienteDocumentos.executar("INSERT INTO PCMOV (NUMTRANSITEM, NUMTRANSENT, CODOPER, NUMSEQ, CODFILIAL, DTMOV, CODPROD, QT, "
                + "PUNIT, CODFISCAL, SITTRIBUT, BASEICMS, PERCICM, VLICMS) VALUES (1801401, 18014, 'ED', 1, '1', TRUNC(SYSDATE), "
                + "1001, 1, 20, 1949, '00', 20, 18, 3.6)");

        ambiente.iniciarServicosNfe();

        // in homologação an ED item under CFOP 1949 from a non-taxpayer final consumer makes the note a devolução
        assertTrue(aguardar(() -> String.valueOf(AmbienteDocumentos.valor("SELECT XMLASSINADO FROM PCDOCELETRONICO "
                + "WHERE NUMTRANSACAO = 18014 AND MOVIMENTO = 'E'")).contains("<finNFe>")));
        String xml = (String) AmbienteDocumentos.valor("SELECT XMLASSINADO FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 18014 "
                + "AND MOVIMENTO = 'E'");
        assertTrue(xml.contains("<finNFe>4</finNFe>"), xml);
    }

    @Test
    void notaReenviadaEmOutroModoDeEmissaoDeixaONumeroParaInutilizarESaiComOutro() throws Exception {
        AmbienteDocumentos.clienteNfe(1813, "CLIENTE SVC LTDA", "11444777000161");
        AmbienteDocumentos.notaSaidaPendente(18013, "1", 1813, 13);
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18013, 100, 90000)).intValue());
        String numero = String.valueOf(AmbienteDocumentos.valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = 18013"));
        String serie = String.valueOf(AmbienteDocumentos.valor("SELECT SERIE FROM PCNFSAID WHERE NUMTRANSVENDA = 18013"));
        String chave = (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = 18013");
        // its batch waits for an answer when the receipt query finds the emission mode switched (SVC contingency on or
        // off): the note goes again under a new number, the old one set aside to be voided; a second switch adds nothing
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET SITUACAONFE = 103, PROTOCOLONFE = NULL, ESPECIE = 'NE' "
                + "WHERE NUMTRANSVENDA = 18013");
        br.com.miletix.docfiscal.domain.nfe.bs.NfeBs nfeBs = ambiente.bean(br.com.miletix.docfiscal.domain.nfe.bs.NfeBs.class);
        for (int i = 0; i < 2; i++) {
            nfeBs.prepararParaEnvioInutilizando(chave, serie, "351000000000099", "1", numero, "18013",
                    br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf.SAIDA);
        }

        assertEquals(1, ((Number) AmbienteDocumentos.valor("SELECT COUNT(*) FROM PCINUTILIZARNFE WHERE NUMTRANSACAO = 18013 "
                + "AND NUMNOTA = ? AND CHAVENFE = ? AND CODFILIAL = '1' AND DTINUTILIZACAO IS NULL", numero, chave)).intValue());
        assertTrue(aguardar(() -> Integer.valueOf(100).equals(((Number) AmbienteDocumentos.valor(
                "SELECT NVL(SITUACAONFE, 0) FROM PCNFSAID WHERE NUMTRANSVENDA = 18013")).intValue())
                && !numero.equals(String.valueOf(AmbienteDocumentos.valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = 18013")))));
    }

    static boolean aguardar(Callable<Boolean> condicao) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!condicao.call() && System.currentTimeMillis() < limite) {
            Thread.sleep(300);
        }
        return condicao.call();
    }
}

package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * N1, tried as a user tries it: pending outgoing notes of a branch in SP are picked up by the NF-e service started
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
        }
        assertEquals(1000, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(18003, 1000, 30000)).intValue());
        // 5013: the recipient's city does not belong to its state
        assertEquals(1, ((Number) AmbienteDocumentos.valor(
                "SELECT COUNT(*) FROM PCERRONFE WHERE NUMTRANSACAO = 18003 AND MOVIMENTO = 'S' AND CODMENSAGEM = 5013")).intValue());
    }
}

package br.com.miletix.stubs.documentos;

import static br.com.miletix.stubs.documentos.AmbienteDocumentos.aguardarSituacaoNfe;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.clienteNfe;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.executar;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.filialNfe;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.notaSaidaPendente;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.nfe.socket.DocFiscalSocketService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The NF-e events the ERP asks for over docfiscal's socket (cancel, query by key, number voiding, taxpayer
 * registry, EPEC), tried as a user tries them: the document jobs' set-up, the socket started the way
 * ConfiguracaoBs.iniciarTodosServicos() starts it on the port the ERP's parameter names, and lines sent the way the
 * ERP's client (EnvioSocket) sends them.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EventosNfeSocketTest {

    static final String FILIAL = "1";
    static final String CNPJ = "11222333000181";

    static AmbienteDocumentos ambiente;
    static int portaSocket;

    @BeforeAll
    static void iniciar() throws Exception {
        // docfiscal runs on a server in Brazil: the contingency time it writes (dhCont) carries the zone's offset.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Sao_Paulo"));
        ambiente = AmbienteDocumentos.iniciar();
        filialNfe(FILIAL, CNPJ);
        clienteNfe(1901, "CLIENTE EMPRESA LTDA", "11444777000161");
        // The branch sends no e-mail of cancelled notes (routine 132).
        executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES ('ENVIAEMAILCANCELADONFE', '99', 'N')");
        for (String tabela : new String[] {"PCINUTILIZACAONFE", "PCDOCELETRONICOINUT", "PCLOGALTERACAODADOS", "PCLOGCONTROLEFISCAL"}) {
            executar("DELETE FROM " + tabela);
        }
        // The socket's port, as the ERP's parameter names it (branch 99), on free ports.
        portaSocket = portaLivre();
        executar("DELETE FROM PCPARAMFILIAL WHERE CODFILIAL = '99' AND NOME IN ('CON_PORTANFE', 'PORTAEMAILNFE')");
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('CON_PORTANFE', '99', ?)", "" + portaSocket);
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('PORTAEMAILNFE', '99', ?)", "" + portaLivre());
        // The folder where the XML files go, as typed on the general settings screen.
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", java.util.Map.of("servidor.geral.diretorio.padrao",
                ambiente.pastaXml().getPath())).get("return"));
        ambiente.enderecos("SP", "1");
        // EPEC goes to the national environment's addresses.
        ambiente.enderecos("AN", "1");
        ambiente.certificado(FILIAL, CNPJ);
        ambiente.bean(DocFiscalSocketService.class).iniciarSockets();
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.bean(DocFiscalSocketService.class).pararSockets();
        ambiente.parar();
    }

    /**
     * A pending note in contingency, numbered and keyed by the ERP with emission type 4, is registered in EPEC at
     * the national environment (socket 21); the NF-e service then sends the note itself and it is authorised. The same
     * for an entry note the branch issues (a client's return, movement E).
     */
    @Test
    @Order(2)
    void registraEpecDeNotaEmContingenciaQueDepoisSaiAutorizada() throws Exception {
        notaSaidaPendente(19101, FILIAL, 1901, 20);
        executar("UPDATE PCNFSAID SET NUMNOTA = 9101, SERIE = '1', CODIGONUMERICOCHAVE = '12345678', "
                + "JUSTIFICATIVACONTINGENCIA = 'SEFAZ DO ESTADO FORA DO AR' WHERE NUMTRANSVENDA = 19101");
        String chave = chave("35" + java.time.format.DateTimeFormatter.ofPattern("yyMM").format(java.time.LocalDate.now()) + CNPJ
                + "55001000009101412345678");
        String resposta = enviar("21|1410|1|" + FILIAL + "|123|1.0|S|" + chave + "|x|x|19101|x|x|x");
        assertEquals("21|S|136|Evento registrado, mas não vinculado a NF-e", resposta);
        List<Object> nota = consultar("SELECT SITUACAONFEEPEC, TIPOEMISSAO, CHAVENFE, NVL(SITUACAONFE, 0) FROM PCNFSAID "
                + "WHERE NUMTRANSVENDA = 19101").get(0);
        assertEquals(List.of("136", "4", chave, "0"), nota.stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        assertEquals(15, String.valueOf(valor("SELECT PROTOCOLONFEEPEC FROM PCNFSAID WHERE NUMTRANSVENDA = 19101")).length());
        File epec = new File(ambiente.pastaXml(), CNPJ + "/NFe/EPEC/distribuicao");
        assertTrue(FileUtils.listFiles(epec, null, false).stream().anyMatch(f -> f.getName().contains(chave)));

        // the client returns one unit: an entry note in contingency, keyed by the ERP with emission type 4
        executar("DELETE FROM PCMOV WHERE NUMTRANSENT = 19111");
        executar("DELETE FROM PCNFENT WHERE NUMTRANSENT = 19111");
        executar("DELETE FROM PCNFREFERENCIADA WHERE NUMTRANSACAO = 19111");
        executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, CODFORNEC, ESPECIE, DTENT, CODFISCAL, NATUREZAOPERACAO, "
                + "TIPODESCARGA, FINALIDADENFE, SITUACAONFE, NUMNOTA, SERIE, CODIGONUMERICOCHAVE, JUSTIFICATIVACONTINGENCIA, "
                + "TIPOEMISSAO) VALUES (19111, ?, 1901, 'NE', SYSDATE, 1202, 'DEVOLUCAO DE VENDA', '6', 4, 0, 9111, '1', "
                + "'87654321', 'SEFAZ DO ESTADO FORA DO AR', 4)", FILIAL);
        executar("INSERT INTO PCMOV (NUMTRANSITEM, NUMTRANSENT, CODOPER, NUMSEQ, CODFILIAL, DTMOV, CODPROD, QT, PUNIT, CODFISCAL, "
                + "SITTRIBUT, BASEICMS, PERCICM, VLICMS) VALUES (1911101, 19111, 'ED', 1, ?, TRUNC(SYSDATE), 1001, 1, 20, 1202, "
                + "'00', 20, 18, 3.6)", FILIAL);
        executar("INSERT INTO PCNFREFERENCIADA (NUMTRANSACAO, MOVIMENTO, CHAVEACESSO) VALUES (19111, 'E', ?)", chave);
        String chaveEntrada = chave("35" + java.time.format.DateTimeFormatter.ofPattern("yyMM").format(java.time.LocalDate.now())
                + CNPJ + "55001000009111487654321");
        assertEquals("21|S|136|Evento registrado, mas não vinculado a NF-e",
                enviar("21|1410|1|" + FILIAL + "|0|1.0|E|" + chaveEntrada + "|x|x|19111|x|x|x"));
        assertEquals(List.of("136", "4", chaveEntrada, "0"), consultar("SELECT SITUACAONFEEPEC, TIPOEMISSAO, CHAVENFE, "
                + "NVL(SITUACAONFE, 0) FROM PCNFENT WHERE NUMTRANSENT = 19111").get(0).stream().map(String::valueOf)
                .collect(java.util.stream.Collectors.toList()));

        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) aguardarSituacaoNfe(19101, 100, 90000)).intValue());
        assertEquals(chave, valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19101"));
        assertTrue(ambiente.sefaz().getAutorizador().documento(chave) != null);
        NfeEmissaoTest.aguardar(() -> "100".equals(String.valueOf(valor("SELECT SITUACAONFE FROM PCNFENT WHERE NUMTRANSENT = 19111"))));
        assertEquals(List.of("100", chaveEntrada), consultar("SELECT SITUACAONFE, CHAVENFE FROM PCNFENT WHERE NUMTRANSENT = 19111")
                .get(0).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        assertTrue(ambiente.sefaz().getAutorizador().documento(chaveEntrada) != null);
    }

    /** An authorised note is cancelled (answer, ERP row, proc XML) and then queried by key at the stand-in. */
    @Test
    @Order(3)
    void cancelaNotaAutorizadaEConsultaPelaChave() throws Exception {
        String chave = notaAutorizada(19001);
        String protocolo = (String) valor("SELECT PROTOCOLONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19001");
        String resposta = enviar("1|1410|1|" + FILIAL + "|123|1.0|" + chave + "|" + protocolo + "|CLIENTE DESISTIU DA COMPRA|x|0|x|x|x");
        assertTrue(resposta.startsWith("1|<RespostaCancelarNota><Status>101</Status>"), resposta);
        assertEquals("101", String.valueOf(valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19001")));
        String protocoloCancelamento = (String) valor("SELECT PROTOCOLOCANCELAMENTO FROM PCNFSAID WHERE NUMTRANSVENDA = 19001");
        assertEquals(15, protocoloCancelamento.length());
        String proc = String.valueOf(consultar("SELECT XMLNFECANCELAMENTO FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 19001").get(0).get(0));
        assertTrue(proc.contains("<procEventoNFe") && proc.contains("<nProt>" + protocoloCancelamento + "</nProt>"), proc);
        File distribuicao = new File(ambiente.pastaXml(), CNPJ + "/NFe/cancelamento/distribuicao");
        assertTrue(new File(distribuicao, "110111" + chave + "01-canc.xml").isFile(), String.valueOf(FileUtils.listFiles(distribuicao, null, true)));

        String consulta = enviar("2|1410|1|" + FILIAL + "|123|1.0|" + chave + "|x|x|x|x|x|x|x");
        assertTrue(consulta.startsWith("2|<retConsSitNFe") && consulta.contains("<cStat>101</cStat>")
                && consulta.contains("<procEventoNFe"), consulta);
        // both answers logged in the ERP's change log
        assertEquals(2, ((Number) valor("SELECT COUNT(*) FROM PCLOGALTERACAODADOS WHERE OBSERVACOES LIKE ?",
                "CHAVE NFE: " + chave + "%")).intValue());
    }

    /**
     * Cancel for a branch whose notes a third-party application sends, with the central billing on: the note is marked
     * cancelled, the event is signed into the third-party folder and the answer is a registered cancel.
     */
    @Test
    void cancelaNotaDeFilialComAplicativoDeTerceirosECentralDeFaturamento() throws Exception {
        String chave = notaAutorizada(19002);
        String protocolo = (String) valor("SELECT PROTOCOLONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19002");
        executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES ('UTILIZASRVTERCEIROS', ?, 'S')", FILIAL);
        executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES ('UTILIZACENTRALFATURAMENTO', '99', 'S')");
        try {
            String resposta = enviar("1|1410|1|" + FILIAL + "|123|1.0|" + chave + "|" + protocolo + "|CLIENTE DESISTIU DA COMPRA|x|0|x|x|x");
            assertTrue(resposta.startsWith("1|<RespostaCancelarNota><Status>101</Status><Descricao>Evento registrado e vinculado"),
                    resposta);
        } finally {
            executar("DELETE FROM PCPARAMFILIAL WHERE NOME IN ('UTILIZASRVTERCEIROS', 'UTILIZACENTRALFATURAMENTO')");
        }
        assertEquals("101", String.valueOf(valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19002")));
        File assinados = new File(ambiente.pastaXml(), CNPJ + "/NFe/terceiros/cancelamento/assinados");
        assertTrue(new File(assinados, "110111" + chave + "01-canc.xml").isFile(), java.util.Arrays.toString(assinados.list()));
    }

    /** A range of two unused numbers is voided at the stand-in and recorded in the ERP with its proc XML. */
    @Test
    void inutilizaFaixaDeDoisNumeros() throws Exception {
        String resposta = enviar("3|1411|1|" + FILIAL + "|123|1.0|" + "11.222.333/0001-81|1|SP|NUMERACAO PULADA NA EMISSAO|2026|501|502|2|S");
        assertTrue(resposta.startsWith("3|") && resposta.contains("<RespostaInutilizarNumeracao>"), resposta);
        assertTrue(resposta.contains("<Status>102</Status>"), resposta);
        List<List<Object>> linhas = consultar("SELECT CODFILIAL, NUMNOTAINICIAL, NUMNOTAFINAL, SERIE, ANO, AMBIENTE, "
                + "TIPOMOV, CODUSUARIO, PROTOCOLO FROM PCINUTILIZACAONFE");
        assertEquals(1, linhas.size());
        assertEquals(List.of("1", "501", "502", "1", "2026", "H", "S", "1"), linhas.get(0).subList(0, 8).stream().map(String::valueOf)
                .collect(java.util.stream.Collectors.toList()));
        assertTrue(resposta.contains("<NumeroProtocolo>" + linhas.get(0).get(8) + "</NumeroProtocolo>"), resposta);
        assertTrue(ambiente.sefaz().getAutorizador().numeroNfeInutilizado("35", CNPJ, "1", 502));
        String xml = String.valueOf(consultar("SELECT XMLINUTILIZACAO FROM PCDOCELETRONICOINUT WHERE CNPJ = ?", CNPJ).get(0).get(0));
        assertTrue(xml.contains("<nProt>" + linhas.get(0).get(8) + "</nProt>"), xml);
        File distribuicao = new File(ambiente.pastaXml(), CNPJ + "/NFe/inutilizacao/distribuicao");
        assertEquals(1, FileUtils.listFiles(distribuicao, null, false).size());
    }

    /**
     * A client the tax authority knows as a taxpayer (the recipient of an authorised note) is looked up by its
     * CNPJ over the socket and over HTTP; the client ends enabled and unblocked, the answer logged.
     */
    @Test
    @Order(4)
    void consultaCadastroPorCnpjAtualizaOCliente() throws Exception {
        notaAutorizada(19301);
        executar("UPDATE PCCLIENT SET VALIDARCLISEFAZ = 'S', BLOQUEIO = 'S', HABILITADOSEFAZ = NULL WHERE CODCLI = 1901");
        String resposta = enviar("7|1203|1|" + FILIAL + "|123|1.0|1901|x|x|x|0|x|x|x");
        assertEquals("7|<RespostaConsultaCadastro><Status>111</Status><Descricao>Consulta cadastro com uma ocorrência"
                + "</Descricao><Habilitado>S</Habilitado></RespostaConsultaCadastro>", resposta);
        assertEquals(List.of("S", "N"), consultar("SELECT HABILITADOSEFAZ, BLOQUEIO FROM PCCLIENT WHERE CODCLI = 1901").get(0));
        assertTrue(String.valueOf(valor("SELECT OBSERVACOES FROM PCLOGCONTROLEFISCAL WHERE CODORIGEM = 1901"))
                .contains("<CNPJ>11444777000161</CNPJ>"));
        // The same lookup over HTTP, as the ERP posts it.
        java.util.Map<?, ?> http = ambiente.post("contribuinte", java.util.Map.of("cnpjcpf", "11.444.777/0001-61", "uf", "SP",
                "codigoFilial", FILIAL));
        assertEquals("111", http.get("cStat"));
        assertEquals("11444777000161", ((java.util.Map<?, ?>) ((List<?>) http.get("infCad")).get(0)).get("cnpj"));
    }

    /**
     * The rules the events check before asking the tax authority, each answered with the code's own status: a cancel
     * with an empty justification or of a note not authorised, a voiding with a short justification, a registry
     * lookup of an unknown client or of one exempt from the check.
     */
    @Test
    @Order(1) // before the NF-e service runs: its notes stay as the rules leave them
    void regrasRecusadasAntesDaSefaz() throws Exception {
        String chave = chave("35" + java.time.format.DateTimeFormatter.ofPattern("yyMM").format(java.time.LocalDate.now()) + CNPJ
                + "55001000009201112345678");
        executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 19201");
        executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, CODCLI, NUMNOTA, SERIE, DTSAIDA, SITUACAONFE, CHAVENFE) "
                + "VALUES (19201, ?, 1901, 9201, '1', SYSDATE, 0, ?)", FILIAL, chave);
        String cancelamento = "1|1410|1|" + FILIAL + "|123|1.0|" + chave + "|135260000000999|%s|x|0|x|x|x";
        assertTrue(enviar(String.format(cancelamento, "")).startsWith("1|<RespostaCancelarNota><Status>99994</Status>"
                + "<Descricao>A justificativa não foi informada ou tem tamanho inválido!</Descricao>"));
        assertTrue(enviar(String.format(cancelamento, "CLIENTE DESISTIU DA COMPRA")).startsWith("1|<RespostaCancelarNota>"
                + "<Status>99993</Status><Descricao>A nota fiscal não foi autorizada. O cancelamento não pode ser realizado."));
        assertEquals(0, ((Number) valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = 19201")).intValue());
        executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 19201");

        String inutilizacao = enviar("3|1411|1|" + FILIAL + "|123|1.0|" + CNPJ + "|1|SP|CURTA|2026|601|602|2|S");
        assertTrue(inutilizacao.contains("<Status>999</Status><Descricao>A justificativa tem tamanho é inválido!</Descricao>"),
                inutilizacao);
        assertEquals(0, consultar("SELECT 1 FROM PCINUTILIZACAONFE WHERE NUMNOTAINICIAL = 601").size());

        // an EPEC whose send fails (branch 2 has no certificate): the note goes back to pending, in normal emission
        executar("MERGE INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC, IE, UF) KEY (CODIGO) VALUES ('2', 'FILIAL DOIS', "
                + "'11222333000262', '110042490114', 'SP')");
        notaSaidaPendente(19401, "2", 1901, 15);
        String chave2 = chave(chave.substring(0, 6) + "11222333000262" + "55001000009401412345678");
        String epec = enviar("21|1410|1|2|123|1.0|S|" + chave2 + "|x|x|19401|x|x|x");
        assertTrue(epec.startsWith("21|N|999|"), epec);
        assertEquals(List.of("0", "1", "null"), consultar("SELECT NVL(SITUACAONFE, 0), TIPOEMISSAO, SITUACAONFEEPEC FROM PCNFSAID "
                + "WHERE NUMTRANSVENDA = 19401").get(0).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 19401");

        executar("DELETE FROM PCCLIENT WHERE CODCLI IN (9003, 9004)");
        assertEquals("15|<RespostaConsultaCadastro><Status>99961</Status><Descricao>OCORREU UM ERRO AO CONSULTAR O CLIENTE"
                + "</Descricao><Habilitado>S</Habilitado></RespostaConsultaCadastro>", enviar("15|1203|1|" + FILIAL + "|123|1.0|x|9003|x|x|0|x|x|x"));
        executar("INSERT INTO PCCLIENT (CODCLI, CLIENTE, CGCENT, ESTENT, DESCONSVALIDASEFAZ) VALUES (9004, 'ISENTO', '98765432000198', "
                + "'SP', 'S')");
        assertEquals("7|<RespostaConsultaCadastro><Status>99913</Status><Descricao>DESCONSIDEROU VALIDACAO DO CLIENTE NA SEFAZ"
                + "</Descricao><Habilitado>S</Habilitado></RespostaConsultaCadastro>", enviar("7|1203|1|" + FILIAL + "|123|1.0|9004|x|x|x|0|x|x|x"));
        // a CNPJ the registry does not know: "not enabled", the client left as it is
        executar("UPDATE PCCLIENT SET DESCONSVALIDASEFAZ = 'N', VALIDARCLISEFAZ = 'S', BLOQUEIO = 'N' WHERE CODCLI = 9004");
        assertEquals("7|<RespostaConsultaCadastro><Status>259</Status><Descricao>Rejeição: CNPJ da consulta não cadastrado "
                + "como contribuinte na UF</Descricao><Habilitado>N</Habilitado></RespostaConsultaCadastro>",
                enviar("7|1203|1|" + FILIAL + "|123|1.0|9004|x|x|x|0|x|x|x"));
        assertEquals(java.util.Arrays.asList(null, "N"), consultar("SELECT HABILITADOSEFAZ, BLOQUEIO FROM PCCLIENT WHERE CODCLI = 9004").get(0));
    }

    /** A line with the wrong field count, and an unknown service, get the code's own answers. */
    @Test
    void linhasMalFormadasRecebemARespostaDoCodigo() throws Exception {
        assertEquals("100|99967", enviar("3|1411|1|" + FILIAL + "|123"));
        assertEquals("100|99999", enviar("0|1411|1|1|123|1.0|a|b|c|d|e|f|g|h"));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** A pending outgoing note of the branch, sent by the NF-e service and authorised at the stand-in; its key. */
    static String notaAutorizada(long numTransacao) throws Exception {
        notaSaidaPendente(numTransacao, FILIAL, 1901, 10.5);
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) aguardarSituacaoNfe(numTransacao, 100, 90000)).intValue());
        return (String) valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", numTransacao);
    }

    /** The 43 digits of an access key with its check digit (modulo 11, weights 2 to 9 from the right). */
    static String chave(String digitos) {
        int soma = 0;
        for (int i = digitos.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (digitos.charAt(i) - '0') * peso;
        }
        int resto = soma % 11;
        return digitos + (resto < 2 ? 0 : 11 - resto);
    }

    /** One line sent and its answer read, as EnvioSocket does. */
    static String enviar(String linha) throws Exception {
        try (Socket s = new Socket("127.0.0.1", portaSocket);
                PrintWriter out = new PrintWriter(s.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()))) {
            out.println(linha);
            return in.readLine();
        }
    }

    static List<List<Object>> consultar(String sql, Object... valores) throws Exception {
        List<List<Object>> linhas = new ArrayList<>();
        try (Connection c = AmbienteDocumentos.erp(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> linha = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        linha.add(v instanceof java.sql.Clob ? ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length()) : v);
                    }
                    linhas.add(linha);
                }
            }
        }
        return linhas;
    }

    static int portaLivre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}

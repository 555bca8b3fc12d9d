package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.tools.ctesemretornosvc.bs.CteSemRetornoSvcBs;
import br.com.miletix.docfiscal.tools.estoque.bs.ValidacaoEstoqueBs;
import br.com.miletix.docfiscal.tools.log.bs.DelecaoLogBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.CTeDistribuicaoXmlBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.NfeDistribuicaoXmlBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.NfeInutilizacaoDistribuicaoXmlBs;
import br.com.miletix.docfiscal.tools.nfesemparcela.bs.NfeSemParcelaBs;
import br.com.miletix.docfiscal.tools.nfsemretornosvc.bs.NotaSemRetornoSvcBs;
import br.com.miletix.docfiscal.tools.notavinculada.bs.VincularNotaEntradaBs;
import br.com.miletix.docfiscal.tools.parceiros.bs.DadosParceirosBs;
import br.com.miletix.docfiscal.tools.peps.bs.ProcessarVinculacaoPepsBs;
import br.com.miletix.docfiscal.tools.reiniciarnotas.bs.FechamentoDiarioBs;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tools the hourly, half-hourly and five-minute tasks run, each run once as its task runs it, on the ERP
 * stand-in's rows, with the services' set-up of a branch in SP.
 */
class FerramentasTest {

    private static final String CNPJ = "11222333000181";

    private static AmbienteDocumentos ambiente;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        AmbienteDocumentos.filialNfe("1", CNPJ);
        AmbienteDocumentos.clienteNfe(2501, "CLIENTE EXEMPLO LTDA", "11444777000161");
        ambiente.enderecos("SP", "1");
        // the NF-e contingency (SVC-AN) and CT-e addresses, at the same stand-in, whose certificate is trusted already
        for (String[] e : new String[][] {{"SVCAN", "1", "Nfe"}, {"SP", "4", "Cte"}, {"SVCAN", "4", "Cte"}}) {
            java.util.Map<String, Object> m = new java.util.HashMap<>(java.util.Map.of("estado", e[0], "ambiente", "2",
                    "servico", e[1], "tipocontingencia", "SVCAN"));
            for (String servico : new String[] {"autorizacao", "retAutorizacao", "inutilizacao", "consProtocolo", "statusServico",
                    "recepcao", "retRecepcao", "recepcaoEvento", "cancelamento"}) {
                m.put(servico, "https://localhost:" + ambiente.sefaz().getPortaHttps() + "/" + e[0] + "/" + e[1] + "/" + servico);
            }
            assertEquals(true, ambiente.post("configuracao/salvarConfiguracaoEnderecoWebservices" + e[2], m).get("return"));
        }
        AmbienteDocumentos.executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL)"
                + " VALUES ('ENVIAEMAILCANCELADONFE', '99', 'N')");
        ambiente.certificado("1", CNPJ);
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.parar();
    }

    /** Runs the call with the JVM's clock in a time zone where the local hour is the one given. */
    static <T> T naHora(int hora, Callable<T> chamada) throws Exception {
        int agora = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        return noFuso(((hora - agora) % 24 + 24 + 12) % 24 - 12, chamada);
    }

    /** Runs the call with the JVM's clock in the time zone of the offset given (hours). */
    static <T> T noFuso(int horas, Callable<T> chamada) throws Exception {
        TimeZone antes = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(horas)));
        try {
            return chamada.call();
        } finally {
            TimeZone.setDefault(antes);
        }
    }

    /** A pending outgoing note of the branch, sent by the NF-e service and authorised at the SEFAZ stand-in; its key. */
    static String notaAutorizada(long transacao) throws Exception {
        AmbienteDocumentos.notaSaidaPendente(transacao, "1", 2501, 10.5);
        ambiente.iniciarServicosNfe();
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(transacao, 100, 90000)).intValue());
        return (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao);
    }

    /** A pending CT-e of the branch carrying one NF-e, sent by the CT-e service and authorised at the stand-in; its key. */
    static String cteAutorizado(long transacao) throws Exception {
        AmbienteDocumentos.executar("UPDATE PCFILIAL SET RNTRC = '12345678', AMBIENTECTE = 2 WHERE CODIGO = '1'");
        AmbienteDocumentos.executar("UPDATE PCCLIENT SET FANTASIA = 'CLIENTE EXEMPLO' WHERE CODCLI = 2501");
        AmbienteDocumentos.executar("MERGE INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) KEY (CODCIDADE)"
                + " VALUES (2599, 'SAO PAULO', 'SP', 3550308)");
        AmbienteDocumentos.executar("MERGE INTO PCNUMCTE (CODFILIAL, SERIE, ULTIMONUMERO) KEY (CODFILIAL, SERIE)"
                + " SELECT '1', 1, NVL(MAX(ULTIMONUMERO), 0) FROM PCNUMCTE WHERE CODFILIAL = '1' AND SERIE = 1");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA IN (?, ?)", transacao, transacao + 1000);
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, ESPECIE, DTSAIDA, VLTOTAL, CODREMETENTE,"
                + " CODDESTINATARIO, TOMADORSERVICO, CFOPCTE, NATUREZAOPCTE, CODCIDADEINICIO, CODCIDADEFIM, PRODUTOPREDOMINANTE,"
                + " VLMERCADORIACTE, TOTPESO, SITTRIBUTCTE, PERCICMCTE, VLBASEICMSCTE, VLICMSCTE, CODNUMERICOCHAVECTE) VALUES (?,"
                + " '1', 'CE', SYSDATE, 150, 2501, 2501, 0, 5353, 'PRESTACAO DE SERVICO DE TRANSPORTE', 2599, 2599, 'ELETRONICOS',"
                + " 5000, 120.5, '00', 12, 150, 18, '21234567')", transacao);
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, ESPECIE, DTSAIDA, NUMNOTA, SERIE, VLTOTAL,"
                + " CHAVENFE, NUMTRANSCTE) VALUES (?, '1', 'NE', SYSDATE, ?, '1', 5000, ?, ?)", transacao + 1000, transacao,
                chave("11444777000161", transacao, 1), transacao);
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", java.util.Map.of("servidor.configuracao.status.ativo",
                "true", "servidor.configuracao.servicos.ativos.cte", "true", "servidor.geral.intervalo.envio", "1",
                "servidor.geral.diretorio.padrao", ambiente.pastaXml().getPath())).get("return"));
        ambiente.bean(br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs.class).atualizarIpWinthor();
        ambiente.bean(br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs.class).iniciarOuParar();
        String sql = "SELECT CHAVECTE FROM PCNFSAID WHERE NUMTRANSVENDA = ? AND SITUACAOCTE = 100";
        long limite = System.currentTimeMillis() + 60000;
        while (AmbienteDocumentos.valor(sql, transacao) == null && System.currentTimeMillis() < limite) {
            Thread.sleep(300);
        }
        return (String) AmbienteDocumentos.valor(sql, transacao);
    }

    /** An NF-e access key (SP, this month, model 55, series 1) of the issuer, number and emission type given. */
    static String chave(String cnpj, long numero, int tipoEmissao) {
        return chave(cnpj, "55", numero, tipoEmissao);
    }

    /** An access key (SP, this month, series 1) of the issuer, model, number and emission type given. */
    static String chave(String cnpj, String modelo, long numero, int tipoEmissao) {
        return chave(cnpj, modelo, numero, tipoEmissao, "22345678");
    }

    static String chave(String cnpj, String modelo, long numero, int tipoEmissao, String codigoNumerico) {
        String digitos = "35" + new java.text.SimpleDateFormat("yyMM").format(new java.util.Date()) + cnpj + modelo + "001"
                + String.format("%09d", numero) + tipoEmissao + codigoNumerico;
        int soma = 0;
        for (int i = digitos.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (digitos.charAt(i) - '0') * peso;
        }
        return digitos + (soma % 11 < 2 ? 0 : 11 - soma % 11);
    }

    static List<List<Object>> linhas(String sql, Object... valores) throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); java.sql.PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            List<List<Object>> linhas = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    List<Object> linha = new ArrayList<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        linha.add(rs.getObject(i));
                    }
                    linhas.add(linha);
                }
            }
            return linhas;
        }
    }

    @Test
    void pepsGeraAContaCorrenteDosProdutosDasFiliaisComOParametroLigado() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCCONTACORRENTEPEPS");
        AmbienteDocumentos.executar("DELETE FROM PCMOV WHERE NUMTRANSITEM IN (9101, 9102, 9103)");
        AmbienteDocumentos.executar("INSERT INTO PCMOV (NUMTRANSITEM, CODFILIAL, CODPROD, CODOPER, DTMOV, QT) VALUES"
                + " (9101, '1', 501, 'E', DATE '2026-12-01', 10), (9102, '1', 501, 'S', DATE '2026-12-02', 4),"
                + " (9103, '1', 501, 'E', DATE '2026-12-03', 5)");
        AmbienteDocumentos.executar("DELETE FROM PCPARAMFILIAL WHERE NOME = 'TRIBUTSAIDAORIGEMNACIMP'");
        ProcessarVinculacaoPepsBs peps = ambiente.bean(ProcessarVinculacaoPepsBs.class);
        peps.processar();
        assertTrue(linhas("SELECT * FROM PCCONTACORRENTEPEPS").isEmpty(), "parâmetro desligado: nada gerado");

        AmbienteDocumentos.executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('TRIBUTSAIDAORIGEMNACIMP', '1', 'S')");
        peps.processar();
        List<List<Object>> conta = linhas("SELECT NUMTRANSITEM, TIPO, QTSALDO FROM PCCONTACORRENTEPEPS WHERE CODPROD = 501"
                + " ORDER BY DATA");
        assertEquals(3, conta.size());
        assertEquals(0, new BigDecimal("11").compareTo((BigDecimal) conta.get(2).get(2)), conta.toString());
        assertTrue(peps.obterDocumentosSemVinculoPeps().isEmpty());
    }

    @Test
    void estoqueGravaAsFalhasNoArquivoEMarcaAsMensagensNasHorasDoEnvio() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCMENSAGEMLOGFALHA");
        AmbienteDocumentos.executar("INSERT INTO PCMENSAGEMLOGFALHA (CODMENS, ASSUNTO, MENSAGEM) VALUES"
                + " (1, 'Estoque negativo', 'Produto 501 ficou com -2'), (2, 'Estoque bloqueado', 'Produto 502')");
        ValidacaoEstoqueBs estoque = ambiente.bean(ValidacaoEstoqueBs.class);
        File arquivo = new File("c:/Temp/AnaliseEstoque.txt");
        arquivo.delete();
        naHora(10, () -> {
            estoque.processar();
            return null;
        });
        assertEquals(2, linhas("SELECT 1 FROM PCMENSAGEMLOGFALHA WHERE EXCLUIDO = 'N'").size(), "fora das 8h e 13h");
        naHora(13, () -> {
            estoque.processar();
            return null;
        });
        assertTrue(linhas("SELECT 1 FROM PCMENSAGEMLOGFALHA WHERE EXCLUIDO = 'N'").isEmpty());
        String texto = new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
        assertTrue(texto.contains("Estoque negativo\nProduto 501 ficou com -2\n"), texto);
    }

    @Test
    void notaSemParcelaRecebeAsParcelasDoXmlAssinado() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCPARCELANFE WHERE NUMTRANSACAO IN (9201, 9202)");
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO IN (9201, 9202)");
        AmbienteDocumentos.executar("DELETE FROM PCPREST WHERE NUMTRANSVENDA IN (9201, 9202)");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA IN (9201, 9202)");
        // 9201 has instalments in the ERP; 9202 (paid in cash) has none and is left alone.
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, NUMNOTA, SITUACAONFE, DTSAIDA) VALUES"
                + " (9201, '1', 321, 100, DATE '2019-07-10'), (9202, '1', 322, 100, DATE '2019-07-11')");
        AmbienteDocumentos.executar("INSERT INTO PCPREST (NUMTRANSVENDA, PREST, DTVENC, VALOR) VALUES (9201, '1', DATE '2019-08-10', 50),"
                + " (9201, '2', DATE '2019-09-10', 50)");
        for (long transacao : new long[] {9201, 9202}) {
            String dups = transacao == 9202 ? "" : "<cobr><dup><nDup>001</nDup><dVenc>2019-08-10</dVenc><vDup>50.00</vDup></dup>"
                    + "<dup><nDup>002</nDup><dVenc>2019-09-10</dVenc><vDup>50.00</vDup></dup></cobr>";
            AmbienteDocumentos.executar("INSERT INTO PCDOCELETRONICO (NUMTRANSACAO, MOVIMENTO, XMLASSINADO) VALUES (?, 'S', ?)",
                    transacao, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">"
                            + "<infNFe versao=\"4.00\"><ide><nNF>" + (transacao - 8880) + "</nNF></ide>" + dups + "</infNFe></NFe>");
        }
        ambiente.bean(NfeSemParcelaBs.class).processar();
        long limite = System.currentTimeMillis() + 10000;
        List<List<Object>> parcelas;
        do {
            Thread.sleep(200);
            parcelas = linhas("SELECT NUMTRANSACAO, PREST, NDUP, VALOR FROM PCPARCELANFE WHERE NUMTRANSACAO IN (9201, 9202)"
                    + " ORDER BY PREST");
        } while (parcelas.size() < 2 && System.currentTimeMillis() < limite);
        assertEquals(2, parcelas.size(), parcelas.toString());
        assertEquals("2", parcelas.get(1).get(1));
        assertEquals(0, new BigDecimal("321").compareTo(new BigDecimal(parcelas.get(1).get(2).toString())));
    }

    /** A note of a recent month gets its instalments too, when the months before it hold none to give. */
    @Test
    void notaSemParcelaDeMesRecenteRecebeAsParcelas() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCPARCELANFE WHERE NUMTRANSACAO = 9203");
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 9203");
        AmbienteDocumentos.executar("DELETE FROM PCPREST WHERE NUMTRANSVENDA = 9203");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 9203");
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, NUMNOTA, SITUACAONFE, DTSAIDA) VALUES"
                + " (9203, '1', 323, 100, SYSDATE - 40)");
        AmbienteDocumentos.executar("INSERT INTO PCPREST (NUMTRANSVENDA, PREST, DTVENC, VALOR) VALUES (9203, '1', SYSDATE, 80)");
        AmbienteDocumentos.executar("INSERT INTO PCDOCELETRONICO (NUMTRANSACAO, MOVIMENTO, XMLASSINADO) VALUES (9203, 'S', ?)",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\"><infNFe versao=\"4.00\">"
                        + "<ide><nNF>323</nNF></ide><cobr><dup><nDup>001</nDup><dVenc>2019-08-10</dVenc><vDup>80.00</vDup></dup>"
                        + "</cobr></infNFe></NFe>");
        ambiente.bean(NfeSemParcelaBs.class).processar();
        NfeEmissaoTest.aguardar(() -> !linhas("SELECT PREST FROM PCPARCELANFE WHERE NUMTRANSACAO = 9203").isEmpty());
        List<List<Object>> parcelas = linhas("SELECT PREST FROM PCPARCELANFE WHERE NUMTRANSACAO = 9203");
        assertEquals(1, parcelas.size(), parcelas.toString());
    }

    @Test
    void dadosDeParceirosDeOutroClienteSaoRemovidosAsNoveHoras() throws Exception {
        Object cliente = linhas("SELECT MAX(CODCLIPC) FROM PCCONSUM").get(0).get(0);
        AmbienteDocumentos.executar("DELETE FROM PCVALIDADORCLIENTE WHERE CODCLI IN (?, 9301)", cliente);
        AmbienteDocumentos.executar("INSERT INTO PCVALIDADORCLIENTE (CODCLI, DEVEVALIDAR) VALUES (?, 'S'), (9301, 'S')", cliente);
        DadosParceirosBs parceiros = ambiente.bean(DadosParceirosBs.class);
        String clientes = "SELECT CODCLI FROM PCVALIDADORCLIENTE WHERE CODCLI IN (?, 9301) ORDER BY CODCLI";
        naHora(10, () -> {
            parceiros.processar();
            return null;
        });
        assertEquals(2, linhas(clientes, cliente).size(), "fora das 9h");
        naHora(9, () -> {
            parceiros.processar();
            return null;
        });
        assertEquals(1, linhas(clientes, cliente).size());
        assertEquals(0, new BigDecimal(cliente.toString()).compareTo(new BigDecimal(linhas(clientes, cliente).get(0).get(0).toString())));
    }

    /**
     * Every five minutes, with the daily-closing routines on (the consolidation service answers for them and routine 504
     * is discontinued), the notes refused locally during the closing (1007) go back to pending; a cancelled one stays.
     */
    @Test
    void notasRejeitadasNoFechamentoDiarioVoltamAPendentes() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA IN (9401, 9402)");
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, NUMNOTA, SITUACAONFE, DTSAIDA, DTCANCEL) VALUES"
                + " (9401, '1', 401, 1007, SYSDATE, NULL), (9402, '1', 402, 1007, SYSDATE, SYSDATE)");
        AmbienteDocumentos.executar("MERGE INTO PCROTINA (CODIGO, DESCONTINUADA) KEY (CODIGO) VALUES (504, 'S')");
        br.com.miletix.stubs.wta.ServicoWta wta = new br.com.miletix.stubs.wta.ServicoWta("127.0.0.1", 0);
        wta.iniciar();
        try {
            AmbienteDocumentos.executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES"
                    + " ('IPMOBILE', '99', '127.0.0.1'), ('PORTAMOBILE', '99', ?)", String.valueOf(wta.getPorta()));
            ambiente.bean(FechamentoDiarioBs.class).reiniciarNotasRejeitadas();
        } finally {
            AmbienteDocumentos.executar("DELETE FROM PCPARAMFILIAL WHERE NOME IN ('IPMOBILE', 'PORTAMOBILE')");
            AmbienteDocumentos.executar("UPDATE PCROTINA SET DESCONTINUADA = 'N' WHERE CODIGO = 504");
            wta.parar();
        }
        String sql = "SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?";
        assertTrue(((Number) AmbienteDocumentos.valor(sql, 9401)).intValue() != 1007);
        assertEquals(1007, ((Number) AmbienteDocumentos.valor(sql, 9402)).intValue());
    }

    @Test
    void xmlDeDistribuicaoQueFaltaEConsultadoDeNovoEGravado() throws Exception {
        String chave = notaAutorizada(9601);
        File distribuicao = new File(ambiente.pastaXml(), CNPJ + "/NFe/distribuicao/NFe" + chave + ".xml");
        Thread.sleep(1000);
        AmbienteDocumentos.executar("UPDATE PCDOCELETRONICO SET XMLNFE = NULL WHERE NUMTRANSACAO = 9601");
        assertTrue(distribuicao.delete());
        // 9602: authorised long ago, out of the days the tool looks back: left alone.
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 9602");
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, NUMNOTA, SITUACAONFE, CHAVENFE, DTSAIDA)"
                + " VALUES (9602, '1', 602, 100, ?, SYSDATE - 400)", "35" + "0".repeat(42));
        ambiente.bean(NfeDistribuicaoXmlBs.class).processar();
        String sql = "SELECT XMLNFE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 9601";
        long limite = System.currentTimeMillis() + 10000;
        while (AmbienteDocumentos.valor(sql) == null && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(AmbienteDocumentos.valor(sql)).contains("<protNFe"));
        assertTrue(new String(Files.readAllBytes(distribuicao.toPath()), StandardCharsets.UTF_8).contains("<protNFe"));
        assertTrue(linhas("SELECT 1 FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 9602").isEmpty());
    }

    /**
     * Notes sent in SVC contingency that got no answer and went again under another number: the first number, found
     * authorised, is copied into a new transaction and cancelled; one never authorised is voided; a settled row stays.
     */
    @Test
    void notasSemRetornoSvcSaoCanceladasOuInutilizadas() throws Exception {
        String autorizada = notaAutorizada(9701);
        Object numero = AmbienteDocumentos.valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = 9701");
        // the ERP sent the note again under another number
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET NUMNOTA = 97010, CHAVENFE = NULL, PROTOCOLONFE = NULL WHERE NUMTRANSVENDA = 9701");
        AmbienteDocumentos.executar("DELETE FROM PCINUTILIZARNFE WHERE NUMTRANSACAO IN (9701, 9702, 9703)");
        AmbienteDocumentos.executar("DELETE FROM PCINUTILIZACAONFE WHERE NUMNOTAINICIAL IN (9702, 9703)");
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICOINUT WHERE NUMNOTAINICIAL IN (9702, 9703)");
        String sql = "INSERT INTO PCINUTILIZARNFE (CODFILIAL, SERIE, NUMNOTA, TIPOMOV, NUMTRANSACAO, CHAVENFE, RECIBONFE, DTLANC,"
                + " MENSAGEM) VALUES ('1', '1', ?, 'S', ?, ?, '351000000000999', SYSDATE, ?)";
        AmbienteDocumentos.executar(sql, numero, 9701, autorizada, null);
        AmbienteDocumentos.executar(sql, 9702, 9702, chave(CNPJ, 9702, 6), null);
        AmbienteDocumentos.executar(sql, 9703, 9703, chave(CNPJ, 9703, 6), "NF INUTILIZADA");

        ambiente.bean(NotaSemRetornoSvcBs.class).processar();

        assertEquals("NF CANCELADA", AmbienteDocumentos.valor("SELECT MENSAGEM FROM PCINUTILIZARNFE WHERE NUMTRANSACAO = 9701"));
        assertEquals(101, ((Number) AmbienteDocumentos.valor("SELECT SITUACAONFE FROM PCNFSAID WHERE CHAVENFE = ?"
                + " AND NUMTRANSVENDA <> 9701 AND PROTOCOLOCANCELAMENTO IS NOT NULL", autorizada)).intValue());
        assertEquals("NF INUTILIZADA", AmbienteDocumentos.valor("SELECT MENSAGEM FROM PCINUTILIZARNFE WHERE NUMTRANSACAO = 9702"
                + " AND DTINUTILIZACAO IS NOT NULL"));
        assertTrue(ambiente.sefaz().getAutorizador().numeroNfeInutilizado("35", CNPJ, "1", 9702));
        assertTrue(!ambiente.sefaz().getAutorizador().numeroNfeInutilizado("35", CNPJ, "1", 9703));

        // the voiding's XML lost: the hourly distribution pass voids the range again and keeps its XML
        String xml = "SELECT XMLINUTILIZACAO FROM PCDOCELETRONICOINUT WHERE NUMNOTAINICIAL = 9702";
        assertTrue(AmbienteDocumentos.valor(xml) != null);
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICOINUT WHERE NUMNOTAINICIAL = 9702");
        ambiente.bean(NfeInutilizacaoDistribuicaoXmlBs.class).processar();
        assertTrue(String.valueOf(AmbienteDocumentos.valor(xml)).contains("<nNFIni>9702</nNFIni>"));
    }

    /** Entry notes typed with series TP take the key of the NF-e addressed to the branch by their supplier. */
    @Test
    void notasDeEntradaDigitadasSaoVinculadasANfeDestinada() throws Exception {
        AmbienteDocumentos.executar("MERGE INTO PCFORNEC (CODFORNEC, FORNECEDOR, CGC) KEY (CODFORNEC)"
                + " VALUES (2601, 'FORNECEDOR EXEMPLO', '11.444.777/0001-61')");
        AmbienteDocumentos.executar("DELETE FROM PCNFENT WHERE NUMTRANSENT IN (9801, 9802)");
        AmbienteDocumentos.executar("DELETE FROM PCMANIFDESTINATARIO WHERE CODIGO IN (9801, 9802)");
        for (int i = 1; i <= 2; i++) {
            // 9801 typed today; 9802 two months ago, beyond the days of the hourly pass, within the 9 o'clock one
            AmbienteDocumentos.executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, NUMNOTA, SERIE, CODFORNEC, DTENT)"
                    + " VALUES (?, '1', ?, 'TP', 2601, SYSDATE - " + (i == 1 ? 0 : 60) + ")", 9800 + i, 980 + i);
            AmbienteDocumentos.executar("INSERT INTO PCMANIFDESTINATARIO (CODIGO, CODFILIAL, CHAVENFE, CNPJCPF) VALUES"
                    + " (?, '1', ?, '11444777000161')", 9800 + i, chave("11444777000161", 980 + i, 1));
        }
        VincularNotaEntradaBs vincular = ambiente.bean(VincularNotaEntradaBs.class);
        String sql = "SELECT CHAVENFE FROM PCNFENT WHERE NUMTRANSENT = ?";
        naHora(10, () -> {
            vincular.processar();
            vincular.processarAs9h();
            return null;
        });
        assertEquals(chave("11444777000161", 981, 1), AmbienteDocumentos.valor(sql, 9801));
        assertEquals(null, AmbienteDocumentos.valor(sql, 9802));
        naHora(9, () -> {
            vincular.processarAs9h();
            return null;
        });
        assertEquals(chave("11444777000161", 982, 1), AmbienteDocumentos.valor(sql, 9802));
        assertEquals("NE", AmbienteDocumentos.valor("SELECT ESPECIE FROM PCNFENT WHERE NUMTRANSENT = 9802"));
    }

    /**
     * CT-e sent in SVC contingency that got no answer and went again under another number: the first number, found
     * authorised, is generated again as a new transaction and cancelled; one the tax authority does not know is voided.
     */
    @Test
    void cteSemRetornoSvcSaoCanceladosOuInutilizados() throws Exception {
        String autorizado = cteAutorizado(9961);
        Object numero = AmbienteDocumentos.valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = 9961");
        // the ERP sent the CT-e again under another number
        AmbienteDocumentos.executar("UPDATE PCNFSAID SET NUMNOTA = 99610, CHAVECTE = NULL WHERE NUMTRANSVENDA = 9961");
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = 9901");
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, CODCLI, NUMNOTA, ESPECIE, DTSAIDA)"
                + " VALUES (9901, '1', 2501, 99010, 'CE', SYSDATE)");
        AmbienteDocumentos.executar("DELETE FROM PCINUTILIZARCTE WHERE NUMTRANSACAO IN (9901, 9961)");
        String sql = "INSERT INTO PCINUTILIZARCTE (CODFILIAL, SERIE, NUMNOTA, TIPOMOV, NUMTRANSACAO, CHAVECTE, RECIBOCTE, DTLANC)"
                + " VALUES ('1', 1, ?, 'S', ?, ?, '351000000000998', SYSDATE)";
        AmbienteDocumentos.executar(sql, numero, 9961, autorizado);
        // the key's numeric code starts with 7: the environment is the branch's, the key holds none
        AmbienteDocumentos.executar(sql, 9901, 9901, chave(CNPJ, "57", 9901, 7, "72345678"));

        ambiente.bean(CteSemRetornoSvcBs.class).processar();

        assertEquals("CT CANCELADO", AmbienteDocumentos.valor("SELECT MENSAGEM FROM PCINUTILIZARCTE WHERE NUMTRANSACAO = 9961"));
        Object nova = AmbienteDocumentos.valor("SELECT NUMTRANSACAONOVA FROM PCINUTILIZARCTE WHERE NUMTRANSACAO = 9961");
        assertEquals(autorizado, AmbienteDocumentos.valor("SELECT CHAVECTE FROM PCNFSAID WHERE NUMTRANSVENDA = ?"
                + " AND DTCANCEL IS NOT NULL", nova));
        assertEquals("CT INUTILIZADO", AmbienteDocumentos.valor("SELECT MENSAGEM FROM PCINUTILIZARCTE WHERE NUMTRANSACAO = 9901"
                + " AND DTINUTILIZACAO IS NOT NULL"));
        assertTrue(AmbienteDocumentos.valor("SELECT DTCANCEL FROM PCNFSAID WHERE NUMTRANSVENDA = 9901") != null);
        // the voided range is recorded with the CT-e's year
        assertEquals(java.time.Year.now().getValue(), ((Number) AmbienteDocumentos.valor("SELECT ANO FROM PCINUTILIZARCTE"
                + " WHERE NUMNOTA = 9901 AND NUMTRANSACAO IS NULL ORDER BY DTLANC DESC")).intValue());
    }

    /**
     * The registry queries' log rows older than a month go only on the 1st of the month, in the server's time zone: tried
     * in a zone where it is not the 1st today and, when one exists now (near the turn of a month), in one where it is.
     */
    @Test
    void logsAntigosDaConsultaCadastralSaoApagadosNoPrimeiroDiaDoMes() throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCLOGCONTROLEFISCAL WHERE CODORIGEM IN (9911, 9912)");
        AmbienteDocumentos.executar("INSERT INTO PCLOGCONTROLEFISCAL (DATA, OPCAO, CODORIGEM, CODFILIAL) VALUES"
                + " (SYSDATE - 40, 'CONSULTA_CADASTRO', 9911, '1'), (SYSDATE, 'CONSULTA_CADASTRO', 9912, '1')");
        DelecaoLogBs delecao = ambiente.bean(DelecaoLogBs.class);
        String sql = "SELECT CODORIGEM FROM PCLOGCONTROLEFISCAL WHERE CODORIGEM IN (9911, 9912) ORDER BY CODORIGEM";
        Integer primeiro = null;
        Integer outro = null;
        for (int horas = -12; horas <= 14; horas++) {
            if (java.time.ZonedDateTime.now(java.time.ZoneOffset.ofHours(horas)).getDayOfMonth() == 1) {
                primeiro = horas;
            } else {
                outro = horas;
            }
        }
        noFuso(outro, () -> {
            delecao.processar();
            return null;
        });
        assertEquals(2, linhas(sql).size(), "fora do dia 1");
        if (primeiro != null) {
            noFuso(primeiro, () -> {
                delecao.processar();
                return null;
            });
            assertEquals(1, linhas(sql).size());
        }
    }

    @Test
    void xmlDeDistribuicaoDoCteQueFaltaEConsultadoDeNovoEGravado() throws Exception {
        String chave = cteAutorizado(9951);
        assertTrue(chave != null);
        Thread.sleep(1000);
        AmbienteDocumentos.executar("UPDATE PCDOCELETRONICO SET XMLCTE = NULL WHERE NUMTRANSACAO = 9951");
        ambiente.bean(CTeDistribuicaoXmlBs.class).processar();
        String sql = "SELECT XMLCTE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 9951";
        long limite = System.currentTimeMillis() + 10000;
        while (AmbienteDocumentos.valor(sql) == null && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertTrue(String.valueOf(AmbienteDocumentos.valor(sql)).contains(chave));
    }
}

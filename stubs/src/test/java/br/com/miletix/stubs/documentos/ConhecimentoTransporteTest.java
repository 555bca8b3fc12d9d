package br.com.miletix.stubs.documentos;

import static br.com.miletix.stubs.documentos.AmbienteDocumentos.executar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.cartacorrecaocte.CartaCorrecaoCteBs;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.nfe.socket.DocFiscalSocketService;
import br.com.miletix.stubs.sefaz.Autorizador;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * CT-e jobs tried as a user does: a carrier branch of SP with its certificate and
 * CT-e addresses, pending CT-e put in the ERP, the CT-e services started on docfiscal's beans behind the licence check.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ConhecimentoTransporteTest {

    static final String CNPJ = "11222333000181";
    static final String CNPJ_TOMADORA = "22333444000191";
    static AmbienteDocumentos ambiente;
    static int portaSocket;
    static TimeZone fusoOriginal;

    @BeforeAll
    static void iniciar() throws Exception {
        // The server's clock in the branch's time zone, as in Brazil (event times go out with their offset).
        fusoOriginal = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        ambiente = AmbienteDocumentos.iniciar();
        for (String t : new String[] {"PCCOMPROVENTREGACTE", "PCCARTACORRECAOCTE", "PCCARTACORRECAOCTEI", "PCCARTACORRECAOCTEERRO",
                "PCLOGCCECTE", "PCNFSAID", "PCNFENT", "PCCLIENT", "PCCIDADE", "PCFILIAL", "PCNUMCTE", "PCERROCTE", "PCLOGCTE",
                "PCINUTILIZARCTE", "PCDOCELETRONICO", "PCPREST"}) {
            executar("DELETE FROM " + t);
        }
        executar("INSERT INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) VALUES (1, 'SAO PAULO', 'SP', 3550308)");
        executar("INSERT INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) VALUES (2, 'CAMPINAS', 'SP', 3509502)");
        filial("1", CNPJ);
        filial("2", CNPJ_TOMADORA);
        executar("INSERT INTO PCNUMCTE (CODFILIAL, SERIE, ULTIMONUMERO) VALUES ('1', 1, 0)");
        cliente(10, "REMETENTE LTDA", "REMETENTE", "11444777000161", "1133334444", 1);
        cliente(11, "DESTINATARIO LTDA", "DESTINATARIO", "33000167000101", "1933335555", 2);
        cliente(12, "REMETENTE SEM TELEFONE LTDA", "SEM TELEFONE", "11444777000161", "123", 1);
        ambiente.enderecos("SP", "4");
        ambiente.certificado("1", CNPJ);
        ambiente.certificado("2", CNPJ_TOMADORA);
        // The ERP's parameters naming this docfiscal server and its sockets, and the settings page's CT-e switches.
        portaSocket = portaLivre();
        executar("DELETE FROM PCPARAMFILIAL WHERE NOME IN ('CON_IPNFE', 'CON_PORTANFE', 'PORTAEMAILNFE')");
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('CON_PORTANFE', '99', ?)", String.valueOf(portaSocket));
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('PORTAEMAILNFE', '99', ?)", String.valueOf(portaLivre()));
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('CON_IPNFE', '99', ?)",
                ambiente.bean(ConfiguracaoBs.class).meuIp());
        Map<String, Object> conf = new HashMap<>();
        conf.put("servidor.configuracao.servicos.ativos.cte", "true");
        conf.put("servidor.configuracao.servicos.ativos.cce.cte", "true");
        conf.put("servidor.configuracao.status.ativo", "true");
        conf.put("servidor.geral.intervalo.envio", "1");
        conf.put("servidor.geral.log.processamento", "true");
        conf.put("servidor.configuracao.formacao.lote.qtde.dias", "1");
        conf.put("servidor.geral.diretorio.padrao", new File(ambiente.pastaDocfiscal(), "xml").getPath());
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", conf).get("return"));
        ambiente.bean(DocFiscalSocketService.class).iniciarSockets();
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.bean(DocFiscalSocketService.class).pararSockets();
        ambiente.bean(ConhecimentoTransporteBs.class).parar();
        ambiente.bean(CartaCorrecaoCteBs.class).parar();
        ambiente.parar();
        TimeZone.setDefault(fusoOriginal);
    }

    static int portaLivre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** One pipe-separated command to docfiscal's ERP socket, as the ERP sends it (14 fields); the answer line. */
    static String socket(String... campos) throws Exception {
        String[] linha = Arrays.copyOf(campos, 14);
        for (int i = 0; i < linha.length; i++) {
            linha[i] = linha[i] == null ? "0" : linha[i];
        }
        try (Socket s = new Socket("127.0.0.1", portaSocket);
                PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"))) {
            s.setSoTimeout(60000);
            out.println(String.join("|", linha));
            return in.readLine();
        }
    }

    static void filial(String codigo, String cnpj) throws Exception {
        executar("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, FANTASIA, CGC, IE, UF, ENDERECO, NUMERO, BAIRRO, CEP, TELEFONE, "
                + "CODCIDADE, RNTRC, AMBIENTECTE) VALUES (?, ?, ?, ?, '111222333444', 'SP', 'RUA DAS CARGAS', '100', 'CENTRO', "
                + "'01001000', '1130001000', 1, '12345678', 2)", codigo, "TRANSPORTADORA " + codigo + " LTDA",
                "TRANSPORTADORA " + codigo, cnpj);
    }

    static void cliente(int codigo, String nome, String fantasia, String cnpj, String telefone, int cidade) throws Exception {
        executar("INSERT INTO PCCLIENT (CODCLI, CLIENTE, FANTASIA, CGCENT, IEENT, ENDERENT, NUMEROENT, BAIRROENT, CEPENT, TELENT, "
                + "CODCIDADE, CONTRIBUINTE, CONSUMIDORFINAL) VALUES (?, ?, ?, ?, '222333444555', 'AVENIDA BRASIL', '200', 'JARDIM', "
                + "'13010000', ?, ?, 'S', 'N')", codigo, nome, fantasia, cnpj, telefone, cidade);
    }

    /** A pending CT-e of branch 1 carrying one NF-e (an exit note whose NUMTRANSCTE names it). */
    static void conhecimento(long transacao, int remetente) throws Exception {
        executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, ESPECIE, DTSAIDA, VLTOTAL, CODREMETENTE, CODDESTINATARIO, "
                + "TOMADORSERVICO, CFOPCTE, NATUREZAOPCTE, CODCIDADEINICIO, CODCIDADEFIM, PRODUTOPREDOMINANTE, VLMERCADORIACTE, "
                + "TOTPESO, SITTRIBUTCTE, PERCICMCTE, VLBASEICMSCTE, VLICMSCTE) VALUES (?, '1', 'CE', SYSDATE, 150, ?, 11, 0, "
                + "5353, 'PRESTACAO DE SERVICO DE TRANSPORTE', 1, 2, 'ELETRONICOS', 5000, 120.5, '00', 12, 150, 18)",
                transacao, remetente);
        executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, ESPECIE, DTSAIDA, NUMNOTA, SERIE, VLTOTAL, CHAVENFE, NUMTRANSCTE) "
                + "VALUES (?, '1', 'NE', SYSDATE, ?, '1', 5000, ?, ?)", transacao + 1000, transacao, chaveNfe(transacao), transacao);
    }

    static String chaveNfe(long numero) {
        String base = "35" + "2612" + "11444777000161" + "55" + "001" + String.format("%09d", numero) + "1" + "12345678";
        int soma = 0;
        int peso = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        return base + (resto < 2 ? 0 : 11 - resto);
    }

    /** The file docfiscal wrote whose name holds the key (the cteProc, under the distribution folder). */
    static File arquivo(String chave) throws Exception {
        try (Stream<Path> s = Files.walk(ambiente.pastaDocfiscal().toPath())) {
            return s.filter(p -> p.toString().contains("distribuicao") && p.getFileName().toString().contains(chave))
                    .findFirst().map(Path::toFile).orElseThrow();
        }
    }

    static List<Map<String, Object>> linhas(String sql, Object... valores) throws Exception {
        List<Map<String, Object>> linhas = new ArrayList<>();
        try (Connection c = AmbienteDocumentos.erp(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    Map<String, Object> linha = new HashMap<>();
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        linha.put(rs.getMetaData().getColumnLabel(i), v instanceof Clob ? rs.getString(i) : v);
                    }
                    linhas.add(linha);
                }
            }
        }
        return linhas;
    }

    static Map<String, Object> cte(long transacao) throws Exception {
        return linhas("SELECT * FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao).get(0);
    }

    /** Waits until the CT-e's situation is the one given (the schedulers run every second). */
    static Map<String, Object> aguardar(long transacao, int situacao) throws Exception {
        long limite = System.currentTimeMillis() + 60000;
        Map<String, Object> linha = cte(transacao);
        while (System.currentTimeMillis() < limite && (linha.get("SITUACAOCTE") == null
                || ((Number) linha.get("SITUACAOCTE")).intValue() != situacao)) {
            Thread.sleep(300);
            linha = cte(transacao);
        }
        return linha;
    }

    @Test
    @Order(1)
    void doisCtePendentesAutorizadosEUmComRemetenteSemTelefoneReprovado() throws Exception {
        conhecimento(101, 10);
        conhecimento(102, 10);
        conhecimento(103, 12);
        ambiente.bean(ConhecimentoTransporteBs.class).iniciarOuParar();
        for (long t : new long[] {101, 102}) {
            Map<String, Object> linha = aguardar(t, 100);
            assertEquals(100, ((Number) linha.get("SITUACAOCTE")).intValue(), "situação " + linha + " log "
                    + linhas("SELECT LOG FROM PCLOGCTE WHERE NUMTRANSACAO = ?", t) + linhas("SELECT * FROM PCERROCTE"));
            assertEquals("CO", linha.get("ESPECIE"));
            assertNotNull(linha.get("PROTOCOLOCTE"));
            String chave = (String) linha.get("CHAVECTE");
            Autorizador.Documento doc = ambiente.sefaz().getAutorizador().documento(chave);
            assertNotNull(doc, "CT-e guardado pelo SEFAZ");
            assertEquals(linha.get("PROTOCOLOCTE"), doc.nProt);
            assertTrue(arquivo(chave).getParentFile().getPath().contains("distribuicao"), "cteProc gravado");
            assertTrue(linhas("SELECT XMLCTE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ? AND MOVIMENTO = 'S'", t).get(0)
                    .get("XMLCTE").toString().contains("cteProc"));
        }
        Map<String, Object> reprovado = aguardar(103, 1000);
        assertEquals(1000, ((Number) reprovado.get("SITUACAOCTE")).intValue());
        assertEquals(List.of(Map.of("CODMENSAGEM", java.math.BigDecimal.valueOf(7020))),
                linhas("SELECT CODMENSAGEM FROM PCERROCTE WHERE NUMTRANSACAO = 103"));
    }

    @Test
    @Order(4)
    void socket9CancelaCteAutorizado() throws Exception {
        Map<String, Object> linha = cte(102);
        String chave = (String) linha.get("CHAVECTE");
        String resposta = socket("9", "1400", "1", "1", "0", "1", chave, (String) linha.get("PROTOCOLOCTE"),
                "CANCELAMENTO POR ERRO NA EMISSAO DO CONHECIMENTO", "0", "102");
        assertTrue(resposta.startsWith("9|") && resposta.contains("135"), resposta);
        linha = cte(102);
        assertEquals(101, ((Number) linha.get("SITUACAOCTE")).intValue());
        assertNotNull(linha.get("PROTOCOLOCANCCTE"));
        assertEquals(101, ambiente.sefaz().getAutorizador().documento(chave).situacao);
        assertTrue(linhas("SELECT XMLCTECANCELAMENTO FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 102").get(0)
                .get("XMLCTECANCELAMENTO").toString().contains("procEventoCTe"));
    }

    @Test
    @Order(5)
    void socket10InutilizaFaixaDeDoisNumeros() throws Exception {
        String ano = String.valueOf(java.time.Year.now().getValue());
        String resposta = socket("10", "1400", "1", "1", "0", "1", CNPJ, "1", "SP", "NUMERACAO PULADA POR FALHA NO SISTEMA", ano,
                "3", "4", "2");
        assertTrue(resposta.contains("<Status>102</Status>"), resposta);
        List<Map<String, Object>> inutilizados = linhas("SELECT NUMNOTA, PROTOCOLO FROM PCINUTILIZARCTE WHERE CODFILIAL = '1' "
                + "AND SERIE = 1 ORDER BY NUMNOTA");
        assertEquals(2, inutilizados.size());
        assertEquals(3, ((Number) inutilizados.get(0).get("NUMNOTA")).intValue());
        assertNotNull(inutilizados.get(1).get("PROTOCOLO"));
        assertEquals(4, ((Number) linhas("SELECT ULTIMONUMERO FROM PCNUMCTE WHERE CODFILIAL = '1'").get(0).get("ULTIMONUMERO")).intValue());
    }

    @Test
    @Order(2)
    void cartaDeCorrecaoPendenteEnviadaERegistrada() throws Exception {
        executar("INSERT INTO PCCARTACORRECAOCTE (NUMCARTACORRECAO, NUMTRANSACAO, MOVIMENTO, TIPOCCE, NUMSEQUENCIA, CONDICAOUSO) "
                + "VALUES (501, 101, 'S', 1, 1, ?)", "A Carta de Correcao e disciplinada pelo Art. 58-B do CONVENIO/SINIEF 06/89");
        executar("INSERT INTO PCCARTACORRECAOCTEI (NUMCARTACORRECAO, NUMSEQ, GRUPOALTERADO, CAMPOALTERADO, VALORALTERADO) "
                + "VALUES (501, 1, 'compl', 'xObs', 'ENTREGA NO PERIODO DA MANHA')");
        ambiente.bean(CartaCorrecaoCteBs.class).iniciarOuParar();
        long limite = System.currentTimeMillis() + 60000;
        Map<String, Object> carta = linhas("SELECT * FROM PCCARTACORRECAOCTE WHERE NUMCARTACORRECAO = 501").get(0);
        while (System.currentTimeMillis() < limite && !"135".equals(String.valueOf(carta.get("SITUACAO")))) {
            Thread.sleep(300);
            carta = linhas("SELECT * FROM PCCARTACORRECAOCTE WHERE NUMCARTACORRECAO = 501").get(0);
        }
        assertEquals("135", String.valueOf(carta.get("SITUACAO")), carta + " " + linhas("SELECT * FROM PCLOGCCECTE"));
        assertNotNull(carta.get("PROTOCOLOCCE"));
        String chave = (String) cte(101).get("CHAVECTE");
        assertTrue(ambiente.sefaz().getAutorizador().documento(chave).eventos.get(0).contains("<xCondUso>"));
        assertTrue(linhas("SELECT XMLCCE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 501 AND MOVIMENTO = 'C'").get(0)
                .get("XMLCCE").toString().contains("procEventoCTe"));
    }

    @Test
    @Order(3)
    void postEventoEntregaCteRegistraComprovanteDeEntrega() throws Exception {
        executar("INSERT INTO PCCOMPROVENTREGACTE (IDENTIFICADOR, NUMTRANSACAO, NUMSEQ, DTHORAENTREGA, DOCRECEBEDOR, NOMERECEBEDOR, "
                + "LATITUDE, LONGITUDE, IMAGEM) VALUES ('ENTREGA-101', 101, 1, SYSDATE, '12345678909', 'JOAO RECEBEDOR', "
                + "'-23.550520', '-46.633308', 'aW1hZ2VtIGRvIGNvbXByb3ZhbnRl')");
        Map<?, ?> resposta = ambiente.post("eventoentregacte", Map.of("identificadores", List.of("ENTREGA-101")));
        assertEquals(true, resposta.get("sucesso"), String.valueOf(resposta));
        Map<String, Object> comprovante = linhas("SELECT * FROM PCCOMPROVENTREGACTE WHERE IDENTIFICADOR = 'ENTREGA-101'").get(0);
        assertEquals("135", comprovante.get("CODSTATUS"));
        assertNotNull(comprovante.get("HASHENTREGA"));
        String chave = (String) cte(101).get("CHAVECTE");
        assertTrue(ambiente.sefaz().getAutorizador().documento(chave).eventos.stream().anyMatch(e -> e.contains("110180")));
        assertTrue(linhas("SELECT XMLCTECOMPROVANTEENTREGA FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 101 AND MOVIMENTO = 'S'")
                .get(0).get("XMLCTECOMPROVANTEENTREGA").toString().contains("procEventoCTe"));
    }

    @Test
    @Order(6)
    void socket22RegistraDesacordoDoTomadorParaCteRecebido() throws Exception {
        // Branch 2 took the transport of CT-e 101 of branch 1 and entered it; it declares the service in disagreement.
        String chave = (String) cte(101).get("CHAVECTE");
        executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, ESPECIE, NUMNOTA, SERIE, DTENT, CHAVECTE) VALUES (901, '2', 'CT', 1, '1', "
                + "SYSDATE, ?)", chave);
        String resposta = socket("22", "1400", "1", "2", "0", "1", chave, "2", "MERCADORIA ENTREGUE EM ENDERECO DIFERENTE");
        assertTrue(resposta.contains("135"), resposta);
        Map<String, Object> entrada = linhas("SELECT * FROM PCNFENT WHERE NUMTRANSENT = 901").get(0);
        assertNotNull(entrada.get("PROTOCOLODESACORDO"), entrada.toString());
        assertNotNull(entrada.get("DTHORADESACORDO"));
        assertTrue(ambiente.sefaz().getAutorizador().documento(chave).eventos.stream().anyMatch(e -> e.contains("610110")));
        assertTrue(linhas("SELECT XMLCTEDESACORDO FROM PCDOCELETRONICO WHERE NUMTRANSACAO = 901 AND MOVIMENTO = 'E'").get(0)
                .get("XMLCTEDESACORDO").toString().contains("procEventoCTe"));
    }

    // ------------------------------------------------------------------ rules and error paths the jobs rest on

    static List<Object> erros(long transacao) throws Exception {
        List<Object> codigos = new ArrayList<>();
        for (Map<String, Object> l : linhas("SELECT CODMENSAGEM FROM PCERROCTE WHERE NUMTRANSACAO = ? ORDER BY 1", transacao)) {
            codigos.add(((Number) l.get("CODMENSAGEM")).intValue());
        }
        return codigos;
    }

    @Test
    @Order(7)
    void emissaoSemSerieDaFilialOuAlemDoLimiteDeReenviosNaoConsomeNumero() throws Exception {
        // Branch 2 has no CT-e series: the numbering procedure refuses; a CT-e past the resends allowed is refused too.
        executar("UPDATE PCPARAMFILIAL SET VALOR = '5' WHERE NOME = 'QTDEPROCCTE' AND CODFILIAL = '99'");
        try {
            conhecimento(104, 10);
            executar("UPDATE PCNFSAID SET CODFILIAL = '2' WHERE NUMTRANSVENDA = 104");
            conhecimento(105, 10);
            executar("UPDATE PCNFSAID SET QTDREPROCESSAMENTOCTE = 6 WHERE NUMTRANSVENDA = 105");
            Map<String, Object> semSerie = aguardar(104, 1004);
            assertEquals(1004, ((Number) semSerie.get("SITUACAOCTE")).intValue());
            assertEquals(null, semSerie.get("NUMNOTA"));
            assertEquals(List.of(1004), erros(104));
            assertEquals(1005, ((Number) aguardar(105, 1005).get("SITUACAOCTE")).intValue());
            assertEquals(List.of(1005), erros(105));
            assertEquals(0, ((Number) cte(105).get("QTDREPROCESSAMENTOCTE")).intValue());
            assertEquals(null, cte(105).get("NUMNOTA"));
        } finally {
            executar("UPDATE PCPARAMFILIAL SET VALOR = '0' WHERE NOME = 'QTDEPROCCTE' AND CODFILIAL = '99'");
        }
    }

    @Test
    @Order(8)
    void socketsRecusamChaveDesconhecidaEJustificativaCurtaSemTocarOErp() throws Exception {
        String chave = chaveNfe(999).substring(0, 20) + "57" + chaveNfe(999).substring(22);
        assertTrue(socket("9", "1400", "1", "1", "0", "1", chave, "135260000000009", "CANCELAMENTO POR ERRO NA EMISSAO", "0", "0")
                .contains("Chave CT-e não encontrada"));
        assertTrue(socket("22", "1400", "1", "2", "0", "1", chave, "2", "SERVICO NAO PRESTADO CONFORME CONTRATO")
                .contains("Chave CT-e não encontrada"));
        String resposta = socket("10", "1400", "1", "1", "0", "1", CNPJ, "1", "SP", "CURTA", "2026", "5", "6", "2");
        assertTrue(resposta.contains("A justificativa tem tamanho é inválido!"), resposta);
        assertEquals(2, linhas("SELECT * FROM PCINUTILIZARCTE").size());
    }

    @Test
    @Order(9)
    void cteComplementarReferenciaOCteQueComplementa() throws Exception {
        conhecimento(106, 10);
        executar("UPDATE PCNFSAID SET FINALIDADECTE = 1, NUMTRANSCTEREF = 101, VLTOTAL = 20 WHERE NUMTRANSVENDA = 106");
        Map<String, Object> linha = aguardar(106, 100);
        assertEquals(100, ((Number) linha.get("SITUACAOCTE")).intValue(), linha + " " + erros(106));
        String xml = ambiente.sefaz().getAutorizador().documento((String) linha.get("CHAVECTE")).xml;
        assertTrue(xml.contains("<infCteComp><chCTe>" + cte(101).get("CHAVECTE") + "</chCTe></infCteComp>"), xml);
        assertTrue(xml.contains("<tpCTe>1</tpCTe>"));
    }

    @Test
    @Order(10)
    void reciboNaoLocalizadoComChaveAutorizadaGuardaOProtocoloSemReenviarOCte() throws Exception {
        // SEFAZ no longer knows the batch's receipt, but the CT-e's key is authorised there: the key's protocol is kept.
        conhecimento(107, 10);
        String chave = (String) aguardar(107, 100).get("CHAVECTE");
        String log = "SELECT LOG FROM PCLOGCTE WHERE NUMTRANSACAO = 107";
        int envios = String.valueOf(linhas(log).get(0).get("LOG")).split("Processando em ambiente", -1).length;
        executar("UPDATE PCNFSAID SET SITUACAOCTE = 103, PROTOCOLOCTE = NULL, RECIBOCTE = '359999999999999' WHERE NUMTRANSVENDA = 107");
        Map<String, Object> linha = aguardar(107, 100);
        assertEquals(100, ((Number) linha.get("SITUACAOCTE")).intValue(), linha.toString());
        assertEquals(chave, linha.get("CHAVECTE"));
        assertEquals(ambiente.sefaz().getAutorizador().documento(chave).nProt, linha.get("PROTOCOLOCTE"));
        String depois = String.valueOf(linhas(log).get(0).get("LOG"));
        assertEquals(envios, depois.split("Processando em ambiente", -1).length, "CT-e autorizado enviado de novo: " + depois);
    }

    @Test
    @Order(11)
    void telefonesDe6E14DigitosDoLeiauteSaoAceitos() throws Exception {
        // A branch phone of 14 digits and a sender phone of 6, both inside the layout's 6 to 14.
        executar("UPDATE PCFILIAL SET TELEFONE = '55113000100099' WHERE CODIGO = '1'");
        try {
            cliente(13, "REMETENTE FONE CURTO LTDA", "FONE CURTO", "11444777000161", "333444", 1);
            conhecimento(108, 13);
            Map<String, Object> linha = aguardar(108, 100);
            assertEquals(100, ((Number) linha.get("SITUACAOCTE")).intValue(), linha + " " + erros(108));
        } finally {
            executar("UPDATE PCFILIAL SET TELEFONE = '1130001000' WHERE CODIGO = '1'");
        }
    }
}

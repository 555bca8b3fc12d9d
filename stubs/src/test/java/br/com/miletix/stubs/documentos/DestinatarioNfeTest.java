package br.com.miletix.stubs.documentos;

import static br.com.miletix.stubs.documentos.AmbienteDocumentos.erp;
import static br.com.miletix.stubs.documentos.AmbienteDocumentos.executar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultarNfesDestinadasNaoObtidasPelaSefazBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultarNfesDestinadasService;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.ManifestarDestinatarioAutomatica;
import br.com.miletix.docfiscal.domain.nfe.socket.DocFiscalSocketService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Branch A (1) issues notes to branch B's (2) CNPJ; branch B queries the national distribution from its NSU
 * (socket 16, the tools' task), manifests (POST manifesto, socket 17, the automatic task) and downloads the full XML
 * (POST download, socket 18, the automatic task).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DestinatarioNfeTest {

    static final String CNPJ_A = "11222333000181";
    static final String CNPJ_B = "11444777000161";

    static AmbienteDocumentos a;
    static int portaSocket;
    static final List<String> chaves = new ArrayList<>();

    @BeforeAll
    static void iniciar() throws Exception {
        a = AmbienteDocumentos.iniciar();
        for (String t : new String[] {"PCMANIFDESTINATARIO", "PCMANIFDESTINATARIOLOG", "PCRETCONSMANIFDEST", "PCXMLENTRADAMERCADORIA"}) {
            executar("DELETE FROM " + t);
        }
        AmbienteDocumentos.filialNfe("1", CNPJ_A);
        executar("DELETE FROM PCFILIAL WHERE CODIGO = '2'");
        executar("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC, UF) VALUES ('2', 'FILIAL B', ?, 'SP')", CNPJ_B);
        AmbienteDocumentos.clienteNfe(2201, "FILIAL B", CNPJ_B);
        portaSocket = portaLivre();
        parametro("CON_PORTANFE", "99", String.valueOf(portaSocket));
        parametro("PORTAEMAILNFE", "99", String.valueOf(portaLivre()));
        parametro("AMBIENTENFE", "2", "H");
        parametro("MANIFESTAAUTOMATICO", "1", "N");
        parametro("MANIFESTAAUTOMATICO", "2", "S");
        a.enderecos("SP", "1");
        enderecosAmbienteNacional();
        a.certificado("1", CNPJ_A);
        a.certificado("2", CNPJ_B);
        a.iniciarServicosNfe();
        a.bean(DocFiscalSocketService.class).iniciarSockets();
    }

    @AfterAll
    static void parar() throws Exception {
        a.bean(DocFiscalSocketService.class).pararSockets();
        a.parar();
    }

    @Test
    @Order(1)
    void consultaPeloSocketRegistraOsResumosEAvancaONsuDaFilial() throws Exception {
        chaves.add(emitir(22001, 75));
        chaves.add(emitir(22002, 137.75));

        String resposta = socket("16|1095|1|2|0|1|H|" + CNPJ_B + "|SP|0|0|0|0|0|0");

        assertTrue(resposta.startsWith("16|<RespostaConsultaDestinada>") && resposta.contains("138"), resposta);
        assertEquals(List.of(chaves.get(0) + "|EMPRESA EXEMPLO LTDA|" + CNPJ_A + "|150|1|0", chaves.get(1) + "|EMPRESA EXEMPLO LTDA|" + CNPJ_A + "|275.5|1|0"),
                linhas("SELECT CHAVENFE, NOME, CNPJCPF, VALORNOTA, SITUACAONFE, SITCONFIRMACAODEST FROM PCMANIFDESTINATARIO"
                        + " WHERE CODFILIAL = '2' ORDER BY CODIGO"));
        assertEquals(List.of("2"), linhas("SELECT ULTNSU FROM PCFILIAL WHERE CODIGO = '2'"));
        assertEquals(List.of("1|100", "2|100"), linhas("SELECT NSU, SITUACAONFE FROM PCRETCONSMANIFDEST ORDER BY NSU"));
    }

    @Test
    @Order(2)
    void confirmacaoPorHttpECienciaPeloSocketSaoRegistradas() throws Exception {
        HttpResponse<String> r = postar("manifesto", Map.of("codigoAmbiente", "2", "codigoFilial", "2", "cnpjEmitente", CNPJ_B,
                "tipoEvento", 1, "chavesNFe", List.of(chaves.get(0))));
        assertEquals(201, r.statusCode(), r.body());
        executar("UPDATE PCMANIFDESTINATARIO SET IDREMESSA = 7, SITCONFIRMACAODEST = 4 WHERE CHAVENFE = ?", chaves.get(1));
        String resposta = socket("17|1301|1|2|0|1|H|" + CNPJ_B + "|SP|0|7|0|0|0");
        assertTrue(resposta.startsWith("17|") && resposta.contains("10000"), resposta);

        assertEquals(List.of("1|135|N", "4|135|N"),
                linhas("SELECT SITCONFIRMACAODEST, CODSTATUS, AUTOMATICO FROM PCMANIFDESTINATARIO ORDER BY CODIGO"));
        // The signed events and their procEventoNFe (under the issuer's CNPJ) are written.
        File pasta = new File(a.bean(ConfiguracaoBs.class).getPastaPadrao());
        assertTrue(new File(pasta, CNPJ_B + "/NFe/manifestacao/assinados/210200" + chaves.get(0) + "01.xml").isFile());
        assertTrue(new File(pasta, CNPJ_A + "/NFe/manifestacao/distribuicao/210210" + chaves.get(1) + "01.xml").isFile());
        // The national distribution now hands branch B the events, logged against the note's code (when above 1).
        socket("16|1095|1|2|0|1|H|" + CNPJ_B + "|SP|0|0|0|0|0|0");
        assertEquals(List.of("210210|0|N"), linhas("SELECT L.TIPOEVENTO, L.OPCAOUTILIZADA, L.AUTOMATICO FROM PCMANIFDESTINATARIOLOG L"
                + " JOIN PCMANIFDESTINATARIO M ON M.CODIGO = L.CODIGO WHERE M.CHAVENFE = '" + chaves.get(1) + "'"));
    }

    @Test
    @Order(3)
    void downloadPorHttpEPeloSocketTrazOXmlCompleto() throws Exception {
        HttpResponse<String> r = postar("download", Map.of("codigoAmbiente", "H", "codigoFilial", "2", "cnpjEmitente", CNPJ_B,
                "estadoEmitente", "SP", "chavesNFe", List.of(chaves.get(0))));
        assertEquals(200, r.statusCode(), r.body());
        assertTrue(r.body().contains("\"sucesso\":true"), r.body());
        String resposta = socket("18|1301|1|2|0|1|H|" + CNPJ_B + "|SP|0|7|0|0|0");
        assertTrue(resposta.startsWith("18|") && resposta.contains("10000"), resposta);

        assertEquals(List.of(chaves.get(0) + "|S|140", chaves.get(1) + "|S|140"),
                linhas("SELECT CHAVENFE, FEZDOWNLOADXML, CODSTATUSDOWNLOAD FROM PCXMLENTRADAMERCADORIA ORDER BY CODIGO"));
        String xml = linhas("SELECT DADOSXML FROM PCXMLENTRADAMERCADORIA WHERE CHAVENFE = '" + chaves.get(0) + "'").get(0);
        assertTrue(xml.contains("<nfeProc") && xml.contains("Id=\"NFe" + chaves.get(0) + "\"") && xml.contains("<Signature"), xml);
        assertEquals(List.of("140", "140"), linhas("SELECT CODSTATUSDOWNLOAD FROM PCMANIFDESTINATARIO ORDER BY CODIGO"));
    }

    @Test
    @Order(4)
    void tarefaAutomaticaConsultaDaCienciaEBaixa() throws Exception {
        String chave = emitir(22003, 45);

        a.bean(ConsultarNfesDestinadasService.class).processar();
        esperar("SELECT COUNT(*) FROM PCMANIFDESTINATARIO WHERE CHAVENFE = '" + chave + "'");
        a.bean(ManifestarDestinatarioAutomatica.class).manifestarEventoAutomatico();
        a.bean(ManifestarDestinatarioAutomatica.class).downloadEventoAutomatico();

        assertEquals(List.of("4|135|S|140"), linhas("SELECT SITCONFIRMACAODEST, CODSTATUS, AUTOMATICO, CODSTATUSDOWNLOAD"
                + " FROM PCMANIFDESTINATARIO WHERE CHAVENFE = '" + chave + "'"));
        assertEquals(List.of("S"), linhas("SELECT FEZDOWNLOADXML FROM PCXMLENTRADAMERCADORIA WHERE CHAVENFE = '" + chave + "'"));
        assertEquals(List.of("210210|S"), linhas("SELECT L.TIPOEVENTO, L.AUTOMATICO FROM PCMANIFDESTINATARIOLOG L"
                + " JOIN PCMANIFDESTINATARIO M ON M.CODIGO = L.CODIGO WHERE M.CHAVENFE = '" + chave + "' AND L.OPCAOUTILIZADA = 1"));
    }

    /** The hourly task completes, from the note's full XML, a note the ERP holds without its supplier's data. */
    @Test
    @Order(5)
    void tarefaHorariaCompletaOsDadosDoFornecedor() throws Exception {
        executar("UPDATE PCMANIFDESTINATARIO SET CNPJCPF = NULL, NOME = NULL, VALORNOTA = NULL WHERE CHAVENFE = ?", chaves.get(0));

        a.bean(ConsultarNfesDestinadasNaoObtidasPelaSefazBs.class).processar();

        esperar("SELECT COUNT(*) FROM PCMANIFDESTINATARIO WHERE NOME IS NOT NULL AND CHAVENFE = '" + chaves.get(0) + "'");
        assertEquals(List.of(CNPJ_A + "|EMPRESA EXEMPLO LTDA|150"),
                linhas("SELECT CNPJCPF, NOME, VALORNOTA FROM PCMANIFDESTINATARIO WHERE CHAVENFE = '" + chaves.get(0) + "'"));
    }

    /** Rules: nothing new keeps the NSU (137); "operation not done" needs its reason. */
    @Test
    @Order(6)
    void regrasDaConsultaEDaManifestacao() throws Exception {
        socket("16|1095|1|2|0|1|H|" + CNPJ_B + "|SP|0|0|0|0|0|0");
        String nsu = linhas("SELECT ULTNSU FROM PCFILIAL WHERE CODIGO = '2'").get(0);
        String resposta = socket("16|1095|1|2|0|1|H|" + CNPJ_B + "|SP|0|0|0|0|0|0");
        assertTrue(resposta.contains("137"), resposta);
        assertEquals(List.of(nsu), linhas("SELECT ULTNSU FROM PCFILIAL WHERE CODIGO = '2'"));

        String chave = emitir(22004, 5);
        socket("16|1095|1|2|0|1|H|" + CNPJ_B + "|SP|0|0|0|0|0|0");
        HttpResponse<String> r = postar("manifesto", Map.of("codigoAmbiente", "2", "codigoFilial", "2", "cnpjEmitente", CNPJ_B,
                "tipoEvento", 3, "chavesNFe", List.of(chave)));
        assertEquals(500, r.statusCode(), r.body());
        assertTrue(r.body().contains("99900 - ERRO AO ATUALIZAR DADOS MANIFESTACAO"), r.body());
        assertEquals(List.of("0|null"), linhas("SELECT SITCONFIRMACAODEST, CODSTATUS FROM PCMANIFDESTINATARIO WHERE CHAVENFE = '" + chave + "'"));

        executar("UPDATE PCMANIFDESTINATARIO SET JUSTIFICATIVA = 'Mercadoria devolvida ao fornecedor' WHERE CHAVENFE = ?", chave);
        r = postar("manifesto", Map.of("codigoAmbiente", "2", "codigoFilial", "2", "cnpjEmitente", CNPJ_B,
                "tipoEvento", 3, "chavesNFe", List.of(chave)));
        assertEquals(201, r.statusCode(), r.body());
        assertEquals(List.of("3|135"), linhas("SELECT SITCONFIRMACAODEST, CODSTATUS FROM PCMANIFDESTINATARIO WHERE CHAVENFE = '" + chave + "'"));
    }

    // ----------------------------------------------------------------------------------------- helpers

    /** Branch A's pending note to branch B (its client 2201), issued by the NF-e service; returns its key. */
    static String emitir(long transacao, double preco) throws Exception {
        AmbienteDocumentos.notaSaidaPendente(transacao, "1", 2201, preco);
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(transacao, 100, 90000)).intValue());
        return (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao);
    }

    /** One command on docfiscal's ERP socket, as the ERP's EnvioSocket sends it. */
    static String socket(String comando) throws Exception {
        try (Socket s = new Socket("127.0.0.1", portaSocket);
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(comando);
            return in.readLine();
        }
    }

    static HttpResponse<String> postar(String caminho, Object corpo) throws Exception {
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:"
                + System.getProperty("pcserver.porta") + "/docfiscal/services/" + caminho))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(new ObjectMapper().writeValueAsString(corpo))).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    static List<String> linhas(String sql) throws Exception {
        List<String> linhas = new ArrayList<>();
        try (Connection c = erp(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            while (rs.next()) {
                StringBuilder sb = new StringBuilder();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    Object v = rs.getObject(i);
                    sb.append(i > 1 ? "|" : "").append(v instanceof java.math.BigDecimal
                            ? ((java.math.BigDecimal) v).stripTrailingZeros().toPlainString() : rs.getString(i));
                }
                linhas.add(sb.toString());
            }
        }
        return linhas;
    }

    static void esperar(String contagem) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!"1".equals(linhas(contagem).get(0)) && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertEquals(List.of("1"), linhas(contagem));
    }

    /**
     * The national environment's (AN) homologation addresses, where the recipient's events go; the trust store made
     * for the state's addresses already holds the stand-in's server.
     */
    static void enderecosAmbienteNacional() throws Exception {
        Map<String, Object> m = new java.util.HashMap<>(Map.of("estado", "AN", "ambiente", "2", "servico", "1", "tipocontingencia", "SVCAN"));
        for (String chave : new String[] {"recepcaoEvento", "consDestinatario", "download"}) {
            m.put(chave, "https://localhost:" + a.sefaz().getPortaHttps() + "/AN/1/" + chave);
        }
        assertEquals(true, a.post("configuracao/salvarConfiguracaoEnderecoWebservicesNfe", m).get("return"));
    }

    static void parametro(String nome, String filial, String valor) throws Exception {
        executar("DELETE FROM PCPARAMFILIAL WHERE NOME = ? AND CODFILIAL = ?", nome, filial);
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES (?, ?, ?)", nome, filial, valor);
    }

    static int portaLivre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}

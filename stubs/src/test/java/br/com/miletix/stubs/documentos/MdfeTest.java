package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.ManifestacaoDocumentoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventoinclusao.EventoInclusaoMdfeBs;
import br.com.miletix.docfiscal.domain.nfe.socket.DocFiscalSocketService;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.w3c.dom.Element;

/**
 * MDF-e jobs as a user tries them: the try set-up of the document jobs, the ERP's rows of a branch in SP with
 * an NF-e to carry, the MDF-e services started on docfiscal's own beans behind the licence check; then the ERP's
 * socket lines (19 closure, 20 cancel), the payment post and the inclusion call.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MdfeTest {

    private static final String FILIAL = "1";
    private static final String CNPJ = "11222333000181";
    private static final long MDFE = 990001;
    private static final long MDFE_CANCELADO = 990002;
    private static final long MDFE_RECUSADO = 990003;
    private static final long NOTA = 990101;
    private static final long NOTA_INCLUIDA = 990102;
    private static final long CLIENTE = 990001;

    private static AmbienteDocumentos ambiente;
    private static int portaSocket;
    private static File pastaXml;

    @BeforeAll
    static void iniciar() throws Exception {
        // The branch's server runs in Brazil: its clock writes the layout's offset (-03:00), never "Z".
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        ambiente = AmbienteDocumentos.iniciar();
        ambiente.enderecos("SP", "1");
        ambiente.enderecos("SP", "3");
        ambiente.certificado(FILIAL, CNPJ);
        linhasErp();
        // The notes the MDF-e carries: NF-e of the branch, authorised by the NF-e service.
        ambiente.iniciarServicosNfe();
        for (long nota : new long[] {NOTA, NOTA_INCLUIDA}) {
            assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(nota, 100, 90000)).intValue());
        }
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", Map.of("servidor.configuracao.servicos.ativos.mdfe",
                "true")).get("return"));
        pastaXml = ambiente.pastaXml();
        // The ERP names the socket's port in its parameters (routine 132).
        try (ServerSocket s = new ServerSocket(0)) {
            portaSocket = s.getLocalPort();
        }
        parametro("CON_PORTANFE", String.valueOf(portaSocket));
        parametro("PORTAEMAILNFE", String.valueOf(portaSocket + 1));
        ambiente.bean(DocFiscalSocketService.class).iniciarSockets();
        ambiente.bean(ManifestacaoDocumentoBs.class).iniciarOuParar();
    }

    @AfterAll
    static void parar() throws Exception {
        if (ambiente != null) {
            ambiente.bean(ManifestacaoDocumentoBs.class).parar();
            ambiente.bean(DocFiscalSocketService.class).pararSockets();
            ambiente.parar();
        }
        removerLinhasErp();
    }

    @Test
    @Order(1)
    void pendenteTerminaAutorizadoComMdfeProc() throws Exception {
        Map<String, Object> mdfe = esperarSituacao(MDFE, 100);
        String chave = (String) mdfe.get("CHAVEMDFE");
        assertNotNull(mdfe.get("PROTOCOLO"));
        assertNotNull(ambiente.sefaz().getAutorizador().documento(chave), "a SEFAZ não guardou o MDF-e");
        Element proc = xml(new File(pastaXml, CNPJ + "/MDFe/distribuicao/MDFe" + chave + ".xml"));
        assertEquals("mdfeProc", proc.getLocalName());
        assertEquals(mdfe.get("PROTOCOLO"), texto(proc, "nProt"));
        assertEquals("MDFe" + chave, ((Element) proc.getElementsByTagNameNS("*", "infMDFe").item(0)).getAttribute("Id"));
        assertEquals(1, proc.getElementsByTagNameNS("*", "infNFe").getLength());
        assertEquals(chaveNota(NOTA), texto(proc, "chNFe"));
        assertEquals("3509502", texto(proc, "cMunDescarga"));
        assertEquals("L-001", texto(proc, "nLacre"));
        assertEquals("AP123", texto(proc, "nApol"));
        String xmlErp = (String) AmbienteDocumentos.valor("SELECT XMLMDFE FROM PCDOCELETRONICO WHERE MOVIMENTO = 'M' AND NUMTRANSACAO = ?", MDFE);
        assertTrue(xmlErp.startsWith("<mdfeProc ") && xmlErp.contains(chave), xmlErp);
    }

    @Test
    @Order(2)
    void pagamentoDaOperacaoRegistrado() throws Exception {
        Map<?, ?> r = ambiente.post("manifestodocumento/eventopagamento", Map.of("numeroTransacao", String.valueOf(MDFE)));
        assertEquals(true, r.get("sucesso"), r.toString());
        Map<String, Object> mdfe = linha(MDFE);
        assertNotNull(mdfe.get("PROTOCOLOPAGTO"));
        Element proc = xml(new File(pastaXml, CNPJ + "/MDFe/pagamento/MDFe" + mdfe.get("CHAVEMDFE") + ".xml"));
        assertEquals("procEventoMDFe", proc.getLocalName());
        assertEquals("110116", texto(proc, "tpEvento"));
        assertEquals("3.00", proc.getAttribute("versao"));
        assertEquals(mdfe.get("PROTOCOLOPAGTO"), texto((Element) proc.getElementsByTagNameNS("*", "retEventoMDFe").item(0), "nProt"));
        assertEquals(1, assinaturasDoEvento(proc));
    }

    @Test
    @Order(3)
    void inclusaoDeNfeNoMdfeAberto() throws Exception {
        String chave = (String) linha(MDFE).get("CHAVEMDFE");
        Model params = Models.newModel().add("transacao", MDFE).add("transacoes", Arrays.asList(NOTA_INCLUIDA))
                .add("chave", chave);
        ambiente.bean(EventoInclusaoMdfeBs.class).enviar(params);
        assertNotNull(linha(MDFE).get("PROTOCOLOINCLUSAO"));
        Element proc = xml(new File(pastaXml, CNPJ + "/MDFe/inclusao/MDFe" + chave + ".xml"));
        assertEquals("procEventoMDFe", proc.getLocalName());
        assertEquals("110115", texto(proc, "tpEvento"));
        assertEquals("3.00", proc.getAttribute("versao"));
        assertEquals(chaveNota(NOTA_INCLUIDA), texto(proc, "chNFe"));
        assertEquals(1, assinaturasDoEvento(proc));
    }

    @Test
    @Order(4)
    void encerramentoPeloSocket() throws Exception {
        String chave = (String) linha(MDFE).get("CHAVEMDFE");
        String resposta = socket(linhaSocket("19", chave, "2"));
        assertTrue(resposta.startsWith("19|S|"), resposta);
        Map<String, Object> mdfe = linha(MDFE);
        assertEquals(132, ((Number) mdfe.get("SITUACAOMDFE")).intValue());
        assertNotNull(mdfe.get("PROTOCOLOENC"));
        assertEquals(2, ((Number) mdfe.get("CODCIDADEENC")).intValue());
        Element proc = xml(new File(pastaXml, CNPJ + "/MDFe/encerrados/MDFe" + chave + ".xml"));
        assertEquals("procEventoMDFe", proc.getLocalName());
        assertEquals("3509502", texto(proc, "cMun"));
        assertEquals("3.00", proc.getAttribute("versao"));
        assertEquals(1, assinaturasDoEvento(proc));
    }

    @Test
    @Order(5)
    void cancelamentoPeloSocket() throws Exception {
        AmbienteDocumentos.executar("UPDATE PCMDFE SET SITUACAOMDFE = 0 WHERE NUMTRANSACAO = ?", MDFE_CANCELADO);
        String chave = (String) esperarSituacao(MDFE_CANCELADO, 100).get("CHAVEMDFE");
        String resposta = socket(linhaSocket("20", chave, "Carga desistida pelo cliente final"));
        assertEquals("20|S|OPERACAO EXECUTADA", resposta);
        Map<String, Object> mdfe = linha(MDFE_CANCELADO);
        assertEquals(101, ((Number) mdfe.get("SITUACAOMDFE")).intValue());
        assertNotNull(mdfe.get("PROTOCOLOCANC"));
        Element proc = xml(new File(pastaXml, CNPJ + "/MDFe/cancelados/MDFe" + chave + ".xml"));
        assertEquals("procEventoMDFe", proc.getLocalName());
        assertEquals("110111", texto(proc, "tpEvento"));
        assertEquals(1, assinaturasDoEvento(proc));
    }

    /** The signatures of the event a procEventoMDFe keeps: the one it was sent with. */
    private static int assinaturasDoEvento(Element proc) {
        Element evento = (Element) proc.getElementsByTagNameNS("*", "eventoMDFe").item(0);
        return evento.getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#", "Signature").getLength();
    }

    /**
     * The code's own answers: a closure line of an MDF-e that is not authorised (the cancelled one), a payment post
     * with no transaction number, and one of an MDF-e without payment rows.
     */
    @Test
    @Order(6)
    void respostasDeErro() throws Exception {
        String resposta = socket(linhaSocket("19", (String) linha(MDFE_CANCELADO).get("CHAVEMDFE"), "2"));
        assertTrue(resposta.startsWith("19|N|Rejei"), resposta);
        assertEquals(101, ((Number) linha(MDFE_CANCELADO).get("SITUACAOMDFE")).intValue());

        Map<?, ?> r = ambiente.post("manifestodocumento/eventopagamento", Map.of());
        assertEquals(false, r.get("sucesso"));
        assertEquals("Não informado o número de transação do MDFe.", r.get("mensagem"));

        r = ambiente.post("manifestodocumento/eventopagamento", Map.of("numeroTransacao", String.valueOf(MDFE_CANCELADO)));
        assertEquals(false, r.get("sucesso"));
        assertEquals("Não foi localizado as informações de pagamento do MDFe de transação " + MDFE_CANCELADO, r.get("mensagem"));
    }

    /** An MDF-e whose issuer's CNPJ is not valid is refused locally: situation 1000, its error code kept, nothing sent. */
    @Test
    @Order(7)
    void recusadoNaValidacaoLocal() throws Exception {
        AmbienteDocumentos.executar("UPDATE PCMDFE SET CODFILIAL = '2', SITUACAOMDFE = 0 WHERE NUMTRANSACAO = ?", MDFE_RECUSADO);
        esperarSituacao(MDFE_RECUSADO, 1000);
        // the situation is written first, then the error codes
        Object codigo = null;
        for (int i = 0; i < 50 && codigo == null; i++) {
            Thread.sleep(100);
            codigo = AmbienteDocumentos.valor("SELECT CODIGOMENSAGEM FROM PCMDFEERRO WHERE NUMTRANSACAO = ?", MDFE_RECUSADO);
        }
        assertEquals(1000, ((Number) codigo).intValue());
        assertTrue(log(MDFE_RECUSADO).contains("MDF-e reprovado localmente"), log(MDFE_RECUSADO));
        assertEquals(null, linha(MDFE_RECUSADO).get("CHAVEMDFE"));
    }

    // ------------------------------------------------------------------------------------------- helpers

    /** The ERP's rows: the branch in SP, its cities, a client, the authorised NF-e to carry, vehicle and MDF-e. */
    private static void linhasErp() throws Exception {
        removerLinhasErp();
        AmbienteDocumentos.filialNfe(FILIAL, CNPJ);
        AmbienteDocumentos.clienteNfe(CLIENTE, "CLIENTE DE CAMPINAS LTDA", "11444777000161");
        try (Connection c = AmbienteDocumentos.erp(); Statement s = c.createStatement()) {
            // A second branch whose CNPJ has a wrong check digit.
            s.execute("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, IE, CGC, UF, ENDERECO, NUMERO, BAIRRO, CEP, CODCIDADE) SELECT '2',"
                    + " RAZAOSOCIAL, IE, '11.222.333/0001-00', UF, ENDERECO, NUMERO, BAIRRO, CEP, CODCIDADE FROM PCFILIAL WHERE CODIGO = '1'");
            s.execute("MERGE INTO PCCIDADE (CODCIDADE, NOMECIDADE, UF, CODIBGE) KEY (CODCIDADE) VALUES (2, 'CAMPINAS', 'SP', 3509502)");
            s.execute("UPDATE PCCLIENT SET CODCIDADE = 2 WHERE CODCLI = " + CLIENTE);
            s.execute("MERGE INTO PCVEICUL (CODVEICULO, PLACA, UFPLACA, RENAVAM, TARA, CAPACIDADEKG, CAPACIDADEM3, TIPORODADO,"
                    + " TIPOCARROCERIA, PROPRIO) KEY (CODVEICULO) VALUES (99001, 'ABC1D23', 'SP', '12345678901', 8000, 20000, 60, '03', '02', 'S')");
        }
        AmbienteDocumentos.notaSaidaPendente(NOTA, FILIAL, CLIENTE, 100);
        AmbienteDocumentos.notaSaidaPendente(NOTA_INCLUIDA, FILIAL, CLIENTE, 50);
        for (long mdfe : new long[] {MDFE, MDFE_CANCELADO, MDFE_RECUSADO}) {
            AmbienteDocumentos.executar("INSERT INTO PCMDFE (NUMTRANSACAO, CODFILIAL, NUMMDFE, SERIE, DTEMISSAO, AMBIENTE, UFINICIO, UFFIM,"
                    + " CODCIDADECARREGA, CODVEICULO, SITUACAOMDFE) VALUES (?, ?, ?, 1, SYSDATE, 'H', 'SP', 'SP', 3550308, 99001, ?)",
                    mdfe, FILIAL, mdfe - 990000, mdfe == MDFE ? 0 : -1);
            AmbienteDocumentos.executar("INSERT INTO PCMDFEDOC (NUMTRANSACAO, TIPO, NUMTRANSVENDA) VALUES (?, 1, ?)", mdfe, NOTA);
            AmbienteDocumentos.executar("INSERT INTO PCMDFEMOTORISTA (NUMTRANSACAO, NOME, CPF) VALUES (?, 'JOSE DA SILVA', '12345678909')", mdfe);
        }
        AmbienteDocumentos.executar("INSERT INTO PCMDFELACRE (NUMTRANSACAO, NUMLACRE) VALUES (?, 'L-001')", MDFE);
        AmbienteDocumentos.executar("INSERT INTO PCMDFESEGURO (NUMTRANSACAO, RESPSEGURO, CGCRESP, NOMESEGURADORA, CGCSEGURADORA,"
                + " NUMAPOLICE, NUMAVERBACAO) VALUES (?, 1, ?, 'SEGURADORA', '33000167000101', 'AP123', 'AV456')", MDFE, CNPJ);
        AmbienteDocumentos.executar("INSERT INTO PCMDFEPAGTO (NUMTRANSACAO, NOMERESP, CGCCPFRESP, INDPAG, VLCONTRATO, CNPJIPEF)"
                + " VALUES (?, 'EMPRESA TESTE LTDA', ?, 0, 2500, 11222333000181)", MDFE, CNPJ);
        AmbienteDocumentos.executar("INSERT INTO PCMDFEPAGTOCOMP (NUMTRANSACAO, TPCOMPONENTE, VALOR, DESCRICAO) VALUES (?, '02', 2500, 'FRETE')", MDFE);
    }

    private static void removerLinhasErp() throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); Statement s = c.createStatement()) {
            for (String t : new String[] {"PCMDFEDOC", "PCMDFEPERCURSO", "PCMDFEMOTORISTA", "PCMDFELACRE", "PCMDFESEGURO",
                "PCMDFEPAGTO", "PCMDFEPAGTOCOMP", "PCMDFELOG", "PCMDFEERRO", "PCMDFE"}) {
                s.execute("DELETE FROM " + t + " WHERE NUMTRANSACAO IN (" + MDFE + "," + MDFE_CANCELADO + "," + MDFE_RECUSADO + ")");
            }
            s.execute("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA IN (" + NOTA + "," + NOTA_INCLUIDA + ")");
            s.execute("DELETE FROM PCMOV WHERE NUMTRANSVENDA IN (" + NOTA + "," + NOTA_INCLUIDA + ")");
            s.execute("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO IN (" + NOTA + "," + NOTA_INCLUIDA + ")");
            s.execute("DELETE FROM PCDOCELETRONICO WHERE MOVIMENTO = 'M' AND NUMTRANSACAO = " + MDFE);
            s.execute("DELETE FROM PCFILIAL WHERE CODIGO = '2'");
        }
    }

    private static void parametro(String nome, String valor) throws Exception {
        AmbienteDocumentos.executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES (?, '99', ?)", nome, valor);
    }

    private static String chaveNota(long nota) throws Exception {
        return (String) AmbienteDocumentos.valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", nota);
    }

    private static String linhaSocket(String servico, String chave, String campo) {
        String[] campos = new String[14];
        Arrays.fill(campos, "");
        campos[0] = servico;
        campos[1] = "1452";
        campos[2] = "1";
        campos[3] = FILIAL;
        campos[4] = "0";
        campos[5] = "1.0";
        campos[6] = chave;
        campos[7] = campo;
        campos[13] = "0";
        return String.join("|", campos);
    }

    private static String socket(String linha) throws Exception {
        try (Socket s = new Socket("127.0.0.1", portaSocket);
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            s.setSoTimeout(120000);
            out.println(linha);
            return in.readLine();
        }
    }

    private static Map<String, Object> linha(long numTransacao) throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); Statement s = c.createStatement();
                ResultSet rs = s.executeQuery("SELECT * FROM PCMDFE WHERE NUMTRANSACAO = " + numTransacao)) {
            assertTrue(rs.next());
            Map<String, Object> m = new HashMap<>();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                m.put(rs.getMetaData().getColumnName(i), rs.getObject(i));
            }
            return m;
        }
    }

    private static Map<String, Object> esperarSituacao(long numTransacao, int situacao) throws Exception {
        Map<String, Object> m = linha(numTransacao);
        for (int i = 0; i < 120 && !situacaoIgual(m, situacao); i++) {
            Thread.sleep(500);
            m = linha(numTransacao);
        }
        assertTrue(situacaoIgual(m, situacao), "situação " + m.get("SITUACAOMDFE") + ", log: " + log(numTransacao));
        return m;
    }

    private static boolean situacaoIgual(Map<String, Object> m, int situacao) {
        return m.get("SITUACAOMDFE") != null && ((Number) m.get("SITUACAOMDFE")).intValue() == situacao;
    }

    private static String log(long numTransacao) throws Exception {
        return (String) AmbienteDocumentos.valor("SELECT LOG FROM PCMDFELOG WHERE NUMTRANSACAO = ?", numTransacao);
    }

    private static Element xml(File arquivo) throws Exception {
        assertTrue(arquivo.isFile(), "arquivo não gravado: " + arquivo);
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Element raiz = dbf.newDocumentBuilder().parse(arquivo).getDocumentElement();
        assertEquals("http://www.portalfiscal.inf.br/mdfe", raiz.getNamespaceURI(), arquivo.getName());
        return raiz;
    }

    private static String texto(Element e, String nome) {
        return e.getElementsByTagNameNS("*", nome).item(0).getTextContent();
    }
}

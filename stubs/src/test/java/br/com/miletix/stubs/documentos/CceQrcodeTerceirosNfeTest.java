package br.com.miletix.stubs.documentos;

import static br.com.miletix.stubs.documentos.AmbienteDocumentos.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.cartacorrecaonfe.CartaCorrecaoNfeBs;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The NF-e correction letter, the QR code and the third-party authorisation and cancel returns, tried as a user
 * tries them: the launcher and the tax authority's stand-in running, docfiscal connected to the ERP stand-in, São
 * Paulo's homologation addresses typed in and the branch's certificate uploaded.
 */
class CceQrcodeTerceirosNfeTest {

    private static final String CNPJ = "11222333000181";

    private static AmbienteDocumentos ambiente;

    @BeforeAll
    static void iniciar() throws Exception {
        // As at a branch in Brazil: the code writes the event's time with the machine's offset, which the layout
        // wants as -03:00 rather than UTC's Z.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
        ambiente = AmbienteDocumentos.iniciar();
        for (String tabela : new String[] {"PCCARTACORRECAOC", "PCCARTACORRECAOERRO", "PCLOGPROCESSAMENTOCCE"}) {
            AmbienteDocumentos.executar("DELETE FROM " + tabela);
        }
        ambiente.enderecos("SP", "1");
        ambiente.certificado("1", CNPJ);
        AmbienteDocumentos.filialNfe("1", CNPJ);
        AmbienteDocumentos.clienteNfe(2001, "CLIENTE CARTA LTDA", "11444777000161");
        // The NF-e emission (the letters' notes are authorised by it) and the letters' service switched on.
        ambiente.iniciarServicosNfe();
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao",
                Map.of("servidor.configuracao.servicos.ativos.cce.nfe", "true")).get("return"));
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.parar();
    }

    // ------------------------------------------------------------------------------------------------ correction letter

    @Test
    void duasCartasDeCorrecaoDaNotaAutorizada() throws Exception {
        String[] nota = notaAutorizada();
        long transacao = Long.parseLong(nota[0]);
        String chave = nota[1];
        int aprovadas = totalCce("cceNfeAprovada");
        // Both letters left by the ERP before the task runs go in one lote; each takes its own answer.
        carta(930001, transacao, 1, "Onde se le rua das flores leia-se rua das palmeiras");
        carta(930002, transacao, 2, "Onde se le volume 1 leia-se volumes 2");
        processarCartas(930001, 930002);

        Set<String> protocolos = new HashSet<>();
        for (int seq = 1; seq <= 2; seq++) {
            long numero = 930000 + seq;
            String chaveCce = "110110" + chave + "0" + seq;
            assertEquals(List.of(135, chaveCce), linha("SELECT SITUACAOCCE, CHAVECCE FROM PCCARTACORRECAOC "
                    + "WHERE NUMCARTACORRECAO = ?", numero));
            String protocolo = (String) valor("SELECT PROTOCOLOCCE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", numero);
            assertTrue(protocolos.add(protocolo), protocolo);
            String proc = (String) valor("SELECT XMLCCE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ? AND MOVIMENTO = 'C'", numero);
            assertTrue(proc.contains("<procEventoNFe") && !proc.contains("<nSeqEvento>" + (3 - seq) + "</nSeqEvento>")
                    && proc.contains("<nProt>" + protocolo + "</nProt>") && proc.contains("<Signature"), proc);
            assertEquals(proc, ler(CNPJ + "/CCe/distribuicao/CCe" + chaveCce + ".xml"));
            String log = (String) valor("SELECT LOG FROM PCLOGPROCESSAMENTOCCE WHERE NUMCARTACORRECAO = ? AND MOVIMENTO = 'S'",
                    numero);
            assertTrue(log.startsWith("Iniciando processamento da CC-e: " + seq) && log.contains("Resposta da Sefaz: 135"), log);
        }
        assertEquals(2, eventosNoAutorizador(chave).size());
        // The overview counts the notes with a registered letter.
        assertEquals(aprovadas + 1, totalCce("cceNfeAprovada"));
    }

    /**
     * The letter's rules: a text shorter than the layout allows is refused locally (situation 1000, error 2008) and
     * left out of its lote, while the letter before it in the same lote is sent and registered; a letter whose
     * sequence the tax authority already registered (duplicate, 573) counts as registered.
     */
    @Test
    void cartaDeCorrecaoRegras() throws Exception {
        String[] nota = notaAutorizada();
        long transacao = Long.parseLong(nota[0]);
        int reprovadas = totalCce("cceNfeReprovada");
        carta(930011, transacao, 1, "Onde se le rua das flores leia-se rua das palmeiras");
        carta(930012, transacao, 2, "Texto curto");
        processarCartas(930011, 930012);
        assertEquals(reprovadas + 1, totalCce("cceNfeReprovada"));
        assertEquals(List.of(135), linha("SELECT SITUACAOCCE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", 930011));
        assertEquals(List.of(1000), linha("SELECT SITUACAOCCE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", 930012));
        assertEquals(List.of(2008), linha("SELECT CODMENSAGEM FROM PCCARTACORRECAOERRO WHERE NUMCARTACORRECAO = ?", 930012));
        assertEquals(1, eventosNoAutorizador(nota[1]).size());

        carta(930013, transacao, 1, "Onde se le rua das flores leia-se rua das palmeiras");
        processarCartas(930013);
        assertEquals(List.of(135), linha("SELECT SITUACAOCCE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", 930013));
        assertEquals(1, eventosNoAutorizador(nota[1]).size());
    }

    // ------------------------------------------------------------------------------------------------ QR code

    @Test
    void qrcodeDaNotaAutorizada() throws Exception {
        String chave = notaAutorizada()[1];
        Map<?, ?> r = ambiente.post("qrcode", Map.of("chaveAcesso", chave, "tipoServico", "1", "codigoFilial", "1",
                "ambiente", "2"));
        assertEquals("https://localhost:" + ambiente.sefaz().getPortaHttps() + "/SP/1/qrcode?chNFe=" + chave + "&tpAmb=2",
                r.get("qrcode"));
        assertEquals(chave, r.get("chaveAcesso"));
        assertNull(r.get("mensagens"));
    }

    /** The request's rules: every missing field is listed; a key in contingency is signed with the branch's key. */
    @Test
    void qrcodeRegras() throws Exception {
        Map<?, ?> r = ambiente.post("qrcode", Map.of("tipoServico", "1", "codigoFilial", "1"));
        assertEquals(List.of("O campo Chave de Acesso é obrigatório!", "O campo Ambiente é obrigatório!"),
                r.get("mensagens"));
        assertNull(r.get("qrcode"));

        String chave = chave("35", CNPJ, "9", 2);
        String qrcode = (String) ambiente.post("qrcode", Map.of("chaveAcesso", chave, "tipoServico", "1",
                "codigoFilial", "1", "ambiente", "2")).get("qrcode");
        String prefixo = "?chNFe=" + chave + "&tpAmb=2&sign=";
        assertTrue(qrcode.contains(prefixo), qrcode);
        KeyStore ks = ambiente.bean(CertificadoBs.class).getFilialKeyManager("1");
        Certificate certificado = ks.getCertificate(ks.aliases().nextElement());
        Signature verificador = Signature.getInstance("SHA1withRSA");
        verificador.initVerify(certificado);
        verificador.update(chave.getBytes(StandardCharsets.UTF_8));
        assertTrue(verificador.verify(Base64.getDecoder().decode(qrcode.substring(qrcode.indexOf(prefixo) + prefixo.length()))));
    }

    // ------------------------------------------------------------------------------------------------ third-party returns

    @Test
    void autorizacaoECancelamentoDeTerceiros() throws Exception {
        long transacao = 920001;
        String chave = chave("35", CNPJ, "1", transacao);
        notaDeTerceiro(transacao, chave);
        String proc = "<nfeProc versao=\"4.00\"><NFe/><protNFe><infProt><chNFe>" + chave + "</chNFe><cStat>100</cStat>"
                + "</infProt></protNFe></nfeProc>";
        Map<?, ?> r = ambiente.post("retautorizacaoterceiros", Map.of("chavenfe", chave, "codigoStatus", "100",
                "tipoMovimento", "S", "xml", proc));
        assertEquals(Map.of("sucesso", true, "mensagem", "Processo de autorização executado com sucesso!"), r);
        assertEquals(proc, xmlDaNota(transacao, "XMLNFE"));
        assertEquals(proc, ler(CNPJ + "/NFe/terceiros/distribuicao/NFe" + chave + ".xml"));

        String cancelamento = "<procEventoNFe versao=\"1.00\"><evento/><retEvento><infEvento><cStat>135</cStat>"
                + "</infEvento></retEvento></procEventoNFe>";
        r = ambiente.post("retcancelamentoterceiros", Map.of("chavenfe", chave, "codigoStatus", "101",
                "tipoMovimento", "S", "xml", cancelamento));
        assertEquals(Map.of("sucesso", true, "mensagem", "Processo de cancelamento executado com sucesso!"), r);
        assertEquals(cancelamento, xmlDaNota(transacao, "XMLNFECANCELAMENTO"));
        assertEquals(proc, xmlDaNota(transacao, "XMLNFE"));
        assertEquals(cancelamento, ler(CNPJ + "/NFe/terceiros/cancelamento/distribuicao/NFe" + chave + ".xml"));
    }

    /**
     * The returns' rules: each missing field answers its message; a status other than authorised is kept on the note;
     * a cancel whose status is not a homologated cancel changes nothing.
     */
    @Test
    void retornosDeTerceirosRegras() throws Exception {
        long transacao = 920002;
        String chave = chave("35", CNPJ, "1", transacao);
        notaDeTerceiro(transacao, chave);
        assertEquals(Map.of("sucesso", false, "mensagem", "Não foi informada a chave da nota!"),
                ambiente.post("retautorizacaoterceiros", Map.of("codigoStatus", "100", "tipoMovimento", "S", "xml", "<x/>")));
        assertEquals(Map.of("sucesso", false, "mensagem", "Não informado tipo da nota(E=entrada/ S=saida)!"),
                ambiente.post("retcancelamentoterceiros", Map.of("chavenfe", chave, "codigoStatus", "101", "xml", "<x/>")));
        assertEquals(Map.of("sucesso", false, "mensagem", "XML de distribuição do cancelamento não foi enviado!"),
                ambiente.post("retcancelamentoterceiros", Map.of("chavenfe", chave, "codigoStatus", "101",
                        "tipoMovimento", "S")));

        Map<?, ?> r = ambiente.post("retautorizacaoterceiros", Map.of("chavenfe", chave, "codigoStatus", "110",
                "tipoMovimento", "S", "xml", "<nfeProc/>"));
        assertEquals(true, r.get("sucesso"));
        assertEquals(110, ((Number) valor("SELECT SITUACAONFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao)).intValue());
        assertNull(xmlDaNota(transacao, "XMLNFE"));

        assertEquals(Map.of("sucesso", false, "mensagem", "Nota fiscal com status diferente de 101 e 151. NFe não cancelada!"),
                ambiente.post("retcancelamentoterceiros", Map.of("chavenfe", chave, "codigoStatus", "100",
                        "tipoMovimento", "S", "xml", "<procEventoNFe/>")));
        assertNull(xmlDaNota(transacao, "XMLNFECANCELAMENTO"));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** An NF-e access key (model 55, series 1) with its check digit. */
    static String chave(String cUF, String cnpj, String tpEmis, long numero) {
        String base = cUF + "2612" + cnpj + "55" + "001" + String.format("%09d", numero) + tpEmis
                + String.format("%08d", numero);
        int soma = 0;
        int peso = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return base + (dv >= 10 ? 0 : dv);
    }

    /** An outgoing note of branch 1 a third-party application issued: the ERP knows its key. */
    private static void notaDeTerceiro(long transacao, String chave) throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ?", transacao);
        AmbienteDocumentos.executar("DELETE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao);
        AmbienteDocumentos.executar("INSERT INTO PCNFSAID (NUMTRANSVENDA, CODFILIAL, CHAVENFE) VALUES (?, '1', ?)", transacao, chave);
    }

    private static String xmlDaNota(long transacao, String coluna) throws Exception {
        return (String) valor("SELECT " + coluna + " FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ? AND MOVIMENTO = 'S'", transacao);
    }

    /** A file docfiscal wrote under its documents' folder. */
    private static String ler(String caminho) throws Exception {
        File arquivo = new File(ambiente.bean(ConfiguracaoBs.class).getPastaPadrao(), caminho);
        return new String(Files.readAllBytes(arquivo.toPath()), StandardCharsets.UTF_8);
    }

    /** A letter the ERP's screen wrote for the note, waiting to be sent. */
    private static void carta(long numero, long transacao, int sequencia, String correcao) throws Exception {
        AmbienteDocumentos.executar("DELETE FROM PCCARTACORRECAOERRO WHERE NUMCARTACORRECAO = ?", numero);
        AmbienteDocumentos.executar("DELETE FROM PCLOGPROCESSAMENTOCCE WHERE NUMCARTACORRECAO = ?", numero);
        AmbienteDocumentos.executar("DELETE FROM PCDOCELETRONICO WHERE NUMTRANSACAO = ? AND MOVIMENTO = 'C'", numero);
        AmbienteDocumentos.executar("DELETE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", numero);
        AmbienteDocumentos.executar("INSERT INTO PCCARTACORRECAOC (NUMCARTACORRECAO, NUMTRANSACAO, MOVIMENTO, NUMSEQ, "
                + "TIPOCCE, CORRECAO) VALUES (?, ?, 'S', ?, 1, ?)", numero, transacao, sequencia, correcao);
    }

    /**
     * Starts the letter task as ConfiguracaoBs.iniciarTodosServicos() does, waits until the given letters leave the
     * waiting and sending states, stops it and waits for its run to end.
     */
    private static void processarCartas(long... numeros) throws Exception {
        CartaCorrecaoNfeBs bs = ambiente.bean(CartaCorrecaoNfeBs.class);
        bs.iniciarOuParar();
        try {
            long limite = System.currentTimeMillis() + 60000;
            for (long numero : numeros) {
                Object situacao;
                do {
                    Thread.sleep(200);
                    situacao = valor("SELECT SITUACAOCCE FROM PCCARTACORRECAOC WHERE NUMCARTACORRECAO = ?", numero);
                } while ((((Number) situacao).intValue() == 0 || ((Number) situacao).intValue() == 1001)
                        && System.currentTimeMillis() < limite);
            }
        } finally {
            bs.parar();
            // The run under way ends before its thread does.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if ("TaskProcessaCartaCorrecaoNFe".equals(t.getName())) {
                    t.join(60000);
                }
            }
        }
    }

    private static int totalCce(String chave) throws Exception {
        return ((Number) ambiente.post("configuracao/consultarTotalCceNfe", Map.of()).get(chave)).intValue();
    }

    /** The events the tax authority's stand-in keeps for a document. */
    private static List<?> eventosNoAutorizador(String chave) throws Exception {
        Object documento = ambiente.sefaz().getAutorizador().documento(chave);
        Field eventos = documento.getClass().getDeclaredField("eventos");
        eventos.setAccessible(true);
        return (List<?>) eventos.get(documento);
    }

    private static List<Object> linha(String sql, Object... valores) throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                List<Object> linha = new ArrayList<>();
                if (rs.next()) {
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        linha.add(v instanceof Number ? (Object) ((Number) v).intValue() : v);
                    }
                }
                return linha;
            }
        }
    }

    private static long proximaNota = 20001;

    /** A pending outgoing note of branch 1, emitted and authorised by the NF-e service: its transaction and key. */
    private static String[] notaAutorizada() throws Exception {
        long transacao = proximaNota++;
        AmbienteDocumentos.notaSaidaPendente(transacao, "1", 2001, 10.5);
        assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(transacao, 100, 90000)).intValue());
        String chave = (String) valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = ?", transacao);
        return new String[] {String.valueOf(transacao), chave};
    }
}

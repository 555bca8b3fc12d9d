package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.email.TipoEmail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * E-mail of documents: a line on docfiscal's e-mail socket sends an authorised note's XML (and the PDF the ERP
 * printed) to its client through the branch's SMTP server (GreenMail, with the branch's routine-132 parameters
 * naming it); a note the ERP left pending for mail goes out through the task; a client without an address ends
 * with the error recorded. Then the rules they rest on: the send limits, the recipient of a cancelled note, the
 * PDF's names.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class EmailDocumentosTest {

    private static final String FILIAL = "1";
    private static final String CNPJ = "11222333000181";

    private static AmbienteDocumentos ambiente;
    private static GreenMail smtp;
    private static EmailBs emailBs;
    private static int portaEmail;
    private static File pastaXml;
    private static File pastaPdf;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        ambiente.enderecos("SP", "1");
        ambiente.certificado(FILIAL, CNPJ);
        smtp = new GreenMail(new ServerSetup(livre(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("nfe@loja.example", "docfiscal", "segredo");
        smtp.start();
        portaEmail = livre();
        pastaXml = ambiente.pastaXml();
        pastaPdf = new File(ambiente.pastaDocfiscal(), "danfe");
        FileUtils.deleteDirectory(pastaPdf);
        pastaPdf.mkdirs();
        for (String t : new String[] {"PCEMAILNFE", "PCNFSAID", "PCNFENT", "PCCLIENT", "PCFORNEC", "PCDOCELETRONICO",
                "PCDIRETORIODANFE", "PCLOGENVIOEMAILDANFE", "PCPARAMFILIAL"}) {
            AmbienteDocumentos.executar("DELETE FROM " + t);
        }
        AmbienteDocumentos.filialNfe(FILIAL, CNPJ);
        // The e-mail socket's port (general branch 99) and the branch's SMTP server (routine 132).
        parametro("99", "PORTAEMAILNFE", String.valueOf(portaEmail));
        parametro(FILIAL, "SERVIDORSMTPNFE", "127.0.0.1");
        parametro(FILIAL, "PORTASMTPNFE", String.valueOf(smtp.getSmtp().getPort()));
        parametro(FILIAL, "USUARIOSMTPNFE", "docfiscal");
        parametro(FILIAL, "SENHASMTPNFE", "segredo");
        parametro(FILIAL, "USASSLSMTPNFE", "N");
        parametro(FILIAL, "USATLSSMTPNFE", "N");
        parametro(FILIAL, "EMAILREMETENFE", "nfe@loja.example");
        parametro(FILIAL, "NOMEREMETENFE", "Loja Um");
        // docfiscal's e-mail settings, as its screen saves them.
        Map<String, Object> conf = new HashMap<>();
        conf.put("servidor.email.envioemail.diretoriopdf.danfe", pastaPdf.getAbsolutePath());
        conf.put("servidor.email.envioemail.assunto", "NF-e [NUMERO_NOTA] [UF_D]");
        conf.put("servidor.email.envioemail.mensagem", "Segue a NF-e de chave [CHAVE].");
        conf.put("servidor.email.envioemail.qtdeemailsdia", "100");
        conf.put("servidor.email.envioemail.qtdeemailshora", "100");
        assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", conf).get("return"));
        emailBs = ambiente.bean(EmailBs.class);
        // Notes 101-107 of branch 1, pending in the ERP, each to its own client (client 103 without an e-mail address),
        // authorised by the NF-e emission started behind the licence check.
        for (long transacao = 101; transacao <= 107; transacao++) {
            AmbienteDocumentos.clienteNfe(transacao, "CLIENTE " + transacao, "52998224725");
            AmbienteDocumentos.executar("UPDATE PCCLIENT SET EMAIL = ? WHERE CODCLI = ?",
                    transacao == 103 ? null : "cliente" + (transacao - 100) + "@compra.example", transacao);
            AmbienteDocumentos.notaSaidaPendente(transacao, FILIAL, transacao, 10.5);
        }
        ambiente.iniciarServicosNfe();
        for (long transacao = 101; transacao <= 107; transacao++) {
            assertEquals(100, ((Number) AmbienteDocumentos.aguardarSituacaoNfe(transacao, 100, 90000)).intValue());
        }
    }

    @AfterAll
    static void parar() throws Exception {
        emailBs.pararEmails();
        smtp.stop();
        ambiente.parar();
    }

    @Test
    @Order(1)
    void emailDeNotasPeloSocketEPelaTarefa() throws Exception {
        String chave1 = chave(101);
        FileUtils.writeStringToFile(new File(pastaPdf, chave1 + ".pdf"), "%PDF-1.4 danfe", "UTF-8");
        String chave2 = chave(102);
        String chave3 = chave(103);
        // The ERP leaves the second and third notes waiting for mail, to their clients.
        AmbienteDocumentos.executar("INSERT INTO PCEMAILNFE (CHAVENFE, CODFILIAL, PROCESSANDO) VALUES (?, ?, 'S')", chave2, FILIAL);
        AmbienteDocumentos.executar("INSERT INTO PCEMAILNFE (CHAVENFE, CODFILIAL, PROCESSANDO) VALUES (?, ?, 'S')", chave3, FILIAL);

        emailBs.iniciarEmails();
        assertEquals("5|1|cliente1@compra.example|" + chave1, socket("0|1502|1|" + FILIAL + "|0|" + chave1
                + "|cliente1@compra.example|E"));

        assertTrue(smtp.waitForIncomingEmail(30000, 2));
        MimeMessage m1 = mensagemPara("cliente1@compra.example");
        assertEquals("NF-e " + numero(101) + " SP", m1.getSubject());
        assertEquals(List.of("NFe" + chave1 + ".xml", chave1 + ".pdf"), anexos(m1));
        // the authorised nfeProc, with its protocol
        assertTrue(xmlAnexo(m1).contains("<chNFe>" + chave1 + "</chNFe>"), xmlAnexo(m1));
        assertEquals(List.of("NFe" + chave2 + ".xml"), anexos(mensagemPara("cliente2@compra.example")));
        aguardar("SELECT COUNT(*) FROM PCEMAILNFE WHERE ERRO IS NULL", "0");
        assertEquals("0", valor("SELECT COUNT(*) FROM PCEMAILNFE WHERE CHAVENFE = '" + chave2 + "'"));
        assertEquals("S", valor("SELECT ENVIOUEMAIL FROM PCNFSAID WHERE NUMTRANSVENDA = 101"));
        assertEquals("S", valor("SELECT ENVIOUEMAIL FROM PCNFSAID WHERE NUMTRANSVENDA = 102"));
        assertNull(valor("SELECT ENVIOUEMAIL FROM PCNFSAID WHERE NUMTRANSVENDA = 103"));
        assertEquals("E-mail inválido", valor("SELECT ERRO FROM PCEMAILNFE WHERE CHAVENFE = '" + chave3 + "'"));
        assertEquals(2, smtp.getReceivedMessages().length);
    }

    @Test
    @Order(2)
    void limiteDeEnviosPoeOEmailNaFila() throws Exception {
        String chave = chave(104);
        String linha = "0|1502|1|" + FILIAL + "|0|" + chave + "|cliente4@compra.example|E";
        // The hourly limit, then the daily one, reached: the e-mail waits in the queue (once) and the task sends it
        // when the limit allows.
        for (String limite : new String[] {"servidor.email.envioemail.qtdeemailshora", "servidor.email.envioemail.qtdeemailsdia"}) {
            int antes = smtp.getReceivedMessages().length;
            assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", Map.of(limite, "0")).get("return"));
            assertEquals("5|1|cliente4@compra.example|" + chave, socket(linha));
            emailBs.enviarEmailsPendentes();
            assertEquals("1", valor("SELECT COUNT(*) FROM PCEMAILNFE WHERE CHAVENFE = '" + chave + "' AND PROCESSANDO = 'S'"));
            assertEquals(antes, smtp.getReceivedMessages().length);

            assertEquals(true, ambiente.post("configuracao/salvarConfiguracao", Map.of(limite, "100")).get("return"));
            emailBs.enviarEmailsPendentes();
            assertEquals("0", valor("SELECT COUNT(*) FROM PCEMAILNFE WHERE CHAVENFE = '" + chave + "'"));
            assertEquals(antes + 1, smtp.getReceivedMessages().length);
        }
        assertEquals(List.of("NFe" + chave + ".xml"), anexos(mensagemPara("cliente4@compra.example")));
    }

    @Test
    @Order(3)
    void emailDaNotaCanceladaAoSeuDestinatario() throws Exception {
        String chave = chave(105);
        AmbienteDocumentos.executar("INSERT INTO PCFORNEC (CODFORNEC, FORNECEDOR, EMAIL) VALUES (7, 'Fornecedor', ?)",
                "fornecedor@venda.example");
        AmbienteDocumentos.executar("INSERT INTO PCNFENT (NUMTRANSENT, CODFILIAL, CODFORNEC, NUMNOTA) VALUES (105, ?, 7, 5)",
                FILIAL);
        assertEquals("fornecedor@venda.example", emailBs.obterEmailDestinatarioCancelamentoNFe(105L, "E"));
        String destinatario = emailBs.obterEmailDestinatarioCancelamentoNFe(105L, "s");
        assertEquals("cliente5@compra.example", destinatario);

        // As the NF-e cancel does: the cancel event's XML (named by its id) to the recipient, then the ERP marked.
        String id = "ID110111" + chave + "01";
        FileUtils.writeStringToFile(new File(pastaXml, CNPJ + "/NFe/cancelamento/distribuicao/" + id + "-canc.xml"),
                "<procEventoNFe/>", "UTF-8");
        assertEquals("|1|cliente5@compra.example|" + chave, emailBs.sendEmail(TipoEmail.NFE_CANCELAMENTO, id, destinatario));
        emailBs.atualizarEnvioEmailCancelado("S", 105L);
        assertEquals(List.of(id + "-canc.xml"), anexos(mensagemPara("cliente5@compra.example")));
        assertEquals("S", valor("SELECT ENVIOUEMAILCANC FROM PCNFSAID WHERE NUMTRANSVENDA = 105"));
    }

    @Test
    @Order(4)
    void nomesDoPdf() throws Exception {
        // Without the laid-out folder, the note's number names the PDF when its key does not.
        String chave = chave(106);
        FileUtils.writeStringToFile(new File(pastaPdf, numero(106) + ".pdf"), "%PDF-1.4 danfe", "UTF-8");
        assertEquals("5|1|cliente6@compra.example|" + chave, socket("0|1502|1|" + FILIAL + "|0|" + chave
                + "|cliente6@compra.example|E"));
        assertEquals(List.of("NFe" + chave + ".xml", numero(106) + ".pdf"), anexos(mensagemPara("cliente6@compra.example")));

        // Laid out by branch and type, when the branch prints its bank slips itself: merge-<number>-<transaction>.pdf,
        // and the send logged when the branch asks for it.
        AmbienteDocumentos.executar("INSERT INTO PCDIRETORIODANFE (DIRESTRUTURADOSELECIONADO, FILIALSELECIONADO, "
                + "FILIALSELECIONADOORDEM) VALUES ('S', 'S', 1)");
        parametro(FILIAL, "IMPNFEBOLETOAUTOMA", "S");
        parametro(FILIAL, "GRAVARLOGENVIOEMAILNOBANCO", "S");
        chave = chave(107);
        String merge = "merge-" + numero(107) + "-107.pdf";
        File pdf = new File(pastaPdf, CNPJ + "/geral/" + merge);
        FileUtils.writeStringToFile(pdf, "%PDF-1.4 danfe e boleto", "UTF-8");
        assertEquals("5|1|cliente7@compra.example|" + chave, socket("0|1502|1|" + FILIAL + "|0|" + chave
                + "|cliente7@compra.example|E"));
        assertEquals(List.of("NFe" + chave + ".xml", merge), anexos(mensagemPara("cliente7@compra.example")));
        assertEquals(pdf.getAbsolutePath(), valor("SELECT DIRETORIO FROM PCLOGENVIOEMAILDANFE WHERE CHAVENFE = '" + chave
                + "' AND EMAIL = 'cliente7@compra.example'"));
    }

    private static String chave(long transacao) throws Exception {
        return valor("SELECT CHAVENFE FROM PCNFSAID WHERE NUMTRANSVENDA = " + transacao);
    }

    private static String numero(long transacao) throws Exception {
        return valor("SELECT NUMNOTA FROM PCNFSAID WHERE NUMTRANSVENDA = " + transacao);
    }

    private static String socket(String linha) throws Exception {
        try (Socket s = new Socket("127.0.0.1", portaEmail);
                PrintWriter out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            out.println(linha);
            return in.readLine();
        }
    }

    private static MimeMessage mensagemPara(String email) throws Exception {
        for (MimeMessage m : smtp.getReceivedMessages()) {
            if (m.getAllRecipients()[0].toString().equals(email)) {
                return m;
            }
        }
        throw new AssertionError("nenhuma mensagem para " + email);
    }

    private static List<String> anexos(MimeMessage m) throws Exception {
        List<String> nomes = new ArrayList<>();
        Multipart partes = (Multipart) m.getContent();
        for (int i = 0; i < partes.getCount(); i++) {
            if (Part.ATTACHMENT.equalsIgnoreCase(partes.getBodyPart(i).getDisposition())) {
                nomes.add(partes.getBodyPart(i).getFileName());
            }
        }
        return nomes;
    }

    private static String xmlAnexo(MimeMessage m) throws Exception {
        Multipart partes = (Multipart) m.getContent();
        for (int i = 0; i < partes.getCount(); i++) {
            if (String.valueOf(partes.getBodyPart(i).getFileName()).endsWith(".xml")) {
                return new String(partes.getBodyPart(i).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void parametro(String filial, String nome, String valor) throws Exception {
        AmbienteDocumentos.executar("MERGE INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) KEY (NOME, CODFILIAL) VALUES (?, ?, ?)",
                nome, filial, valor);
    }

    private static String valor(String sql) throws Exception {
        try (Connection c = AmbienteDocumentos.erp(); PreparedStatement ps = c.prepareStatement(sql);
                ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    private static void aguardar(String sql, String esperado) throws Exception {
        long limite = System.currentTimeMillis() + 30000;
        while (!esperado.equals(valor(sql)) && System.currentTimeMillis() < limite) {
            Thread.sleep(200);
        }
        assertEquals(esperado, valor(sql), sql);
    }

    private static int livre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}

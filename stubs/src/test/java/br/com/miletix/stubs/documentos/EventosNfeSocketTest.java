package br.com.miletix.stubs.documentos;

import static br.com.miletix.stubs.documentos.AmbienteDocumentos.executar;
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
import org.junit.jupiter.api.Test;

/**
 * N2-N6: the NF-e events the ERP asks for over docfiscal's socket (cancel, query by key, number voiding, taxpayer
 * registry, EPEC), tried as a user tries them: the document jobs' set-up, the socket started the way
 * ConfiguracaoBs.iniciarTodosServicos() starts it on the port the ERP's parameter names, and lines sent the way the
 * ERP's client (EnvioSocket) sends them.
 */
class EventosNfeSocketTest {

    static final String FILIAL = "1";
    static final String CNPJ = "11222333000181";

    static AmbienteDocumentos ambiente;
    static int portaSocket;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        executar("DELETE FROM PCFILIAL WHERE CODIGO = ?", FILIAL);
        executar("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, FANTASIA, IE, CGC, UF) VALUES (?, 'EMPRESA UM', 'LOJA UM', "
                + "'110042490114', '11.222.333/0001-81', 'SP')", FILIAL);
        executar("DELETE FROM PCPARAMFILIAL WHERE CODFILIAL = ? AND NOME = 'AMBIENTENFE'", FILIAL);
        executar("INSERT INTO PCPARAMFILIAL (NOME, CODFILIAL, VALOR) VALUES ('AMBIENTENFE', ?, 'H')", FILIAL);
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
                new File(ambiente.pastaDocfiscal(), "xml").getPath())).get("return"));
        ambiente.enderecos("SP", "1");
        ambiente.certificado(FILIAL, CNPJ);
        ambiente.bean(DocFiscalSocketService.class).iniciarSockets();
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.bean(DocFiscalSocketService.class).pararSockets();
        ambiente.parar();
    }

    /** N4: a range of two unused numbers is voided at the stand-in and recorded in the ERP with its proc XML. */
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
        File distribuicao = new File(ambiente.pastaDocfiscal(), "xml/" + CNPJ + "/NFe/inutilizacao/distribuicao");
        assertEquals(1, FileUtils.listFiles(distribuicao, null, false).size());
    }

    /** N5, a CNPJ the registry does not know: the ERP is answered "not enabled", the client left as it is, the answer logged. */
    @Test
    void consultaCadastroDeCnpjNaoCadastrado() throws Exception {
        executar("DELETE FROM PCCLIENT WHERE CODCLI = 9002");
        executar("INSERT INTO PCCLIENT (CODCLI, CLIENTE, CGCENT, IEENT, ESTENT, VALIDARCLISEFAZ, BLOQUEIO) "
                + "VALUES (9002, 'CLIENTE DOIS', '98.765.432/0001-98', '123456789012', 'SP', 'S', 'N')");
        String resposta = enviar("7|1203|1|" + FILIAL + "|123|1.0|9002|x|x|x|0|x|x|x");
        assertEquals("7|<RespostaConsultaCadastro><Status>259</Status><Descricao>Rejeição: CNPJ da consulta não cadastrado "
                + "como contribuinte na UF</Descricao><Habilitado>N</Habilitado></RespostaConsultaCadastro>", resposta);
        assertEquals(java.util.Arrays.asList(null, "N"), consultar("SELECT HABILITADOSEFAZ, BLOQUEIO FROM PCCLIENT WHERE CODCLI = 9002").get(0));
        assertTrue(String.valueOf(consultar("SELECT OBSERVACOES FROM PCLOGCONTROLEFISCAL WHERE CODORIGEM = 9002").get(0).get(0))
                .contains("<cStat>259</cStat>"));
        // The same lookup over HTTP, as the ERP posts it.
        java.util.Map<?, ?> http = ambiente.post("contribuinte", java.util.Map.of("cnpjcpf", "98765432000198", "uf", "SP",
                "codigoFilial", FILIAL));
        assertEquals("259", http.get("cStat"));
    }

    /** A line with the wrong field count, and an unknown service, get the code's own answers. */
    @Test
    void linhasMalFormadasRecebemARespostaDoCodigo() throws Exception {
        assertEquals("100|99967", enviar("3|1411|1|" + FILIAL + "|123"));
        assertEquals("100|99999", enviar("0|1411|1|1|123|1.0|a|b|c|d|e|f|g|h"));
    }

    // ------------------------------------------------------------------------------------------------ helpers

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

package br.com.miletix.stubs.sefaz;

import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.certificado.XmlSigner;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeAutorizacao;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRetAutorizacao;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeStatusServico;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.framework.https.custom.HttpsClient;
import br.com.miletix.docfiscal.framework.https.custom.SoapMessage;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.xml.transform.StringResult;

/** docfiscal's SOAP client (HttpsClient, SoapMessage, the service information classes, XmlSigner) against the stand-in. */
class SefazStandInTest {

    static final String NFE = "http://www.portalfiscal.inf.br/nfe";
    static final String CNPJ = "11222333000181";

    static SefazStandIn sefaz;
    static CertificadoFilial certificado;
    static TrustManager[] confiaveis;

    @BeforeAll
    static void iniciar() throws Exception {
        File pasta = Files.createTempDirectory("sefaz").toFile();
        sefaz = new SefazStandIn("127.0.0.1", 0, 0, pasta);
        sefaz.iniciar();
        File pfx = new File(pasta, "empresa.pfx");
        SefazStandIn.gerarChave(pfx, "empresa", "CN=EMPRESA TESTE:" + CNPJ + ", O=Teste, C=BR", "senha123", null);
        certificado = new CertificadoFilial(Models.newModel().add("codfilial", "1").add("certificado", pfx.getPath())
                .add("senha", "senha123"), "PKCS12", null);
        KeyStore cacerts = KeyStore.getInstance("JKS");
        cacerts.load(null, null);
        cacerts.setCertificateEntry("sefaz", sefaz.getCertificadoServidor());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(cacerts);
        confiaveis = tmf.getTrustManagers();
    }

    @AfterAll
    static void parar() throws Exception {
        sefaz.parar();
    }

    static String url(String caminho) {
        return "https://localhost:" + sefaz.getPortaHttps() + caminho;
    }

    static String enviar(SefazServiceInformation ssi, String dados, KeyManager[] chaves) throws Exception {
        SoapMessage mensagem = new SoapMessage(ssi.getHeader(), XmlUtils.insertNfeDadosMsgTag(dados, ssi.getHeaderXmlns()), ssi.getSoapAction());
        HttpsClient cliente = new HttpsClient(ssi.getUri());
        cliente.setContentType(mensagem.getContentType());
        cliente.setKeyManager(chaves);
        cliente.setTrustManager(confiaveis);
        cliente.setTimeout(20);
        cliente.send(mensagem);
        StringResult resultado = new StringResult();
        mensagem.extractResponse(cliente.result(), resultado);
        return resultado.toString();
    }

    @Test
    void statusAnswers107OverHttpsWithTheClientCertificate() throws Exception {
        String resposta = enviar(new NfeStatusServico(url("/nfe/NFeStatusServico4"), 41, "1", false),
                "<consStatServ versao=\"4.00\" xmlns=\"" + NFE + "\"><tpAmb>2</tpAmb><cUF>41</cUF><xServ>STATUS</xServ></consStatServ>",
                certificado.getKeyManager());
        assertTrue(resposta.contains("<cStat>107</cStat>"), resposta);
    }

    @Test
    void batchIsReceived103ThenProcessed104WithEachNoteAuthorised100OrRejected() throws Exception {
        String chave = chave("4126" + "12" + CNPJ + "55" + "001" + "000000123" + "1" + "12345678");
        String lote = "<enviNFe versao=\"4.00\" xmlns=\"" + NFE + "\"><idLote>1</idLote><indSinc>0</indSinc>" + nota(chave) + "</enviNFe>";
        StringResult assinado = new StringResult();
        XmlSigner.signAll(new ByteArrayInputStream(lote.getBytes(StandardCharsets.UTF_8)), "NFe", "infNFe",
                certificado.getPrivateKey(), certificado.getEntradaCertificado(), assinado, null);

        String recibo = enviar(new NfeAutorizacao(url("/nfe/NFeAutorizacao4"), 41, "1", false), assinado.toString(), certificado.getKeyManager());
        assertTrue(recibo.contains("<cStat>103</cStat>"), recibo);
        String retorno = consultarRecibo(recibo);
        assertTrue(retorno.contains("<cStat>104</cStat>") && retorno.contains("<cStat>100</cStat>") && retorno.contains("<nProt>"), retorno);

        // The same note again is a duplicate; a note changed after signing fails the signature check.
        String adulterado = assinado.toString().replace("<xNome>CLIENTE</xNome>", "<xNome>OUTRO</xNome>");
        retorno = consultarRecibo(enviar(new NfeAutorizacao(url("/nfe/NFeAutorizacao4"), 41, "1", false), assinado.toString(), certificado.getKeyManager()));
        assertTrue(retorno.contains("<cStat>204</cStat>"), retorno);
        retorno = consultarRecibo(enviar(new NfeAutorizacao(url("/nfe/NFeAutorizacao4"), 41, "1", false), adulterado, certificado.getKeyManager()));
        assertTrue(retorno.contains("<cStat>297</cStat>"), retorno);
    }

    static String consultarRecibo(String recibo) throws Exception {
        Matcher m = Pattern.compile("<nRec>(\\d+)</nRec>").matcher(recibo);
        assertTrue(m.find(), recibo);
        return enviar(new NfeRetAutorizacao(url("/nfe/NFeRetAutorizacao4"), 41, "1", false),
                "<consReciNFe versao=\"4.00\" xmlns=\"" + NFE + "\"><tpAmb>2</tpAmb><nRec>" + m.group(1) + "</nRec></consReciNFe>",
                certificado.getKeyManager());
    }

    /** The 43 digits plus the check digit. */
    static String chave(String semDigito) {
        for (int dv = 0; dv <= 9; dv++) {
            if (Autorizador.digitoValido(semDigito + dv)) {
                return semDigito + dv;
            }
        }
        throw new IllegalStateException();
    }

    static String nota(String chave) {
        return "<NFe><infNFe Id=\"NFe" + chave + "\" versao=\"4.00\"><ide><cUF>41</cUF><cNF>12345678</cNF><natOp>VENDA</natOp>"
                + "<mod>55</mod><serie>1</serie><nNF>123</nNF><dhEmi>2026-12-17T10:00:00-03:00</dhEmi><tpNF>1</tpNF>"
                + "<tpEmis>1</tpEmis><cDV>" + chave.charAt(43) + "</cDV><tpAmb>2</tpAmb></ide><emit><CNPJ>" + CNPJ + "</CNPJ>"
                + "<xNome>EMPRESA TESTE</xNome><enderEmit><xLgr>RUA A</xLgr><nro>1</nro><xBairro>CENTRO</xBairro><cMun>4106902</cMun>"
                + "<xMun>CURITIBA</xMun><UF>PR</UF><CEP>80000000</CEP></enderEmit><IE>1234567890</IE></emit>"
                + "<dest><CNPJ>99888777000166</CNPJ><xNome>CLIENTE</xNome></dest></infNFe></NFe>";
    }
}

package br.com.miletix.stubs.dotnet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.RequestDotNetService;
import br.com.miletix.docfiscal.domain.ServicoDotNetUtils;
import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeAutorizacao;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.stubs.sefaz.SefazStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** docfiscal's RequestDotNetService and ServicoDotNetUtils against the .NET service stand-in. */
class ServicoDotNetTest {

    static final String CNPJ = "11222333000181";
    static ServicoDotNet servico;
    static SefazStandIn sefaz;
    static X509Certificate certificado;

    @BeforeAll
    static void iniciar() throws Exception {
        File pasta = Files.createTempDirectory("dotnet").toFile();
        File pfx = new File(pasta, "windows.pfx");
        SefazStandIn.gerarChave(pfx, "empresa", "CN=EMPRESA TESTE:" + CNPJ + ", O=Teste, C=BR", "senha123", null);
        File propriedades = ServicoDotNet.arquivoPropriedades(System.getenv("MILETIX_HOME"));
        propriedades.delete();
        servico = new ServicoDotNet(pfx, "senha123", propriedades);
        servico.iniciar();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new java.io.FileInputStream(pfx), "senha123".toCharArray());
        certificado = (X509Certificate) ks.getCertificate("empresa");

        sefaz = new SefazStandIn("127.0.0.1", 0, 0, new File(pasta, "sefaz"));
        sefaz.iniciar();
        KeyStore cacerts = KeyStore.getInstance("JKS");
        cacerts.load(null, null);
        cacerts.setCertificateEntry("sefaz", sefaz.getCertificadoServidor());
        File confiaveis = new File(pasta, "cacerts.jks");
        try (FileOutputStream out = new FileOutputStream(confiaveis)) {
            cacerts.store(out, "changeit".toCharArray());
        }
        System.setProperty("dotnet.truststore", confiaveis.getPath());
    }

    @AfterAll
    static void parar() throws Exception {
        servico.parar();
        sefaz.parar();
    }

    @Test
    void certificateListVersionAndTextSignature() throws Exception {
        ListModel lista = ServicoDotNetUtils.buscarCertificadosServicoDotNet(true);
        assertEquals(1, lista.size());
        Model cert = lista.get(0);
        assertEquals(CNPJ, cert.getStr("cnpj"));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(certificado.getNotAfter()), cert.getStr("validade"));
        String serial = cert.getStr("serial");

        assertEquals(ServicoDotNet.VERSAO, new RequestDotNetService().obterVersaoServico());

        String assinatura = new RequestDotNetService().assinarTexto("41261211222333000181550010000001231123456780", serial);
        Signature verificador = Signature.getInstance("SHA1withRSA");
        verificador.initVerify(certificado.getPublicKey());
        verificador.update("41261211222333000181550010000001231123456780".getBytes(StandardCharsets.UTF_8));
        assertTrue(verificador.verify(Base64.getDecoder().decode(assinatura)));
    }

    @Test
    void signsTheBatchAndForwardsItToTheTaxAuthority() throws Exception {
        String serial = certificado.getSerialNumber().toString(16).toUpperCase();
        CertificadoFilial filial = new CertificadoFilial(Models.newModel().add("codfilial", "1").add("certificado", "empresa")
                .add("serial", serial).add("browser", true), null, null);
        String chave = "41261211222333000181550010000001231123456788";
        String lote = "<enviNFe versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><idLote>1</idLote><indSinc>0</indSinc>"
                + "<NFe><infNFe Id=\"NFe" + chave + "\" versao=\"4.00\"><ide><cUF>41</cUF><cNF>12345678</cNF><mod>55</mod><serie>1</serie>"
                + "<nNF>123</nNF><dhEmi>2026-12-17T10:00:00-03:00</dhEmi><tpEmis>1</tpEmis><cDV>" + chave.charAt(43) + "</cDV>"
                + "<tpAmb>2</tpAmb></ide><emit><CNPJ>" + CNPJ + "</CNPJ></emit></infNFe></NFe></enviNFe>";
        String assinado = new RequestDotNetService().assinar(lote, "NFe", "infNFe", filial);
        assertTrue(assinado.contains("<SignatureValue>") || assinado.contains("SignatureValue"), assinado);

        NfeAutorizacao ssi = new NfeAutorizacao("https://localhost:" + sefaz.getPortaHttps() + "/nfe/NFeAutorizacao4", 41, "1", false);
        String retorno = new RequestDotNetService().enviar(ssi, XmlUtils.insertNfeDadosMsgTag(assinado, ssi.getHeaderXmlns()), filial);
        assertTrue(retorno.contains("<cStat>103</cStat>"), retorno);

        CertificadoFilial outro = new CertificadoFilial(Models.newModel().add("serial", "ABC123").add("browser", true), null, null);
        assertTrue(new RequestDotNetService().assinar(lote, "NFe", "infNFe", outro).startsWith("ERRO_CERT:"));
    }
}

package br.com.miletix.docfiscal.domain.certificado;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Assina NF-e e evento com um PKCS12 gerado pelo keytool e confere a assinatura.
 */
class XmlSignerTest {

	private static final String NS = "http://www.portalfiscal.inf.br/nfe";
	private static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";

	@TempDir
	static Path pasta;
	static PrivateKey chave;
	static X509Certificate certificado;
	static String arquivo;

	@BeforeAll
	static void gerarCertificado() throws Exception {
		File pfx = pasta.resolve("filial.pfx").toFile();
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "filial",
				"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-storetype", "PKCS12",
				"-dname", "CN=EMPRESA EXEMPLO LTDA:12345678000195, O=Teste, C=BR",
				"-keystore", pfx.getAbsolutePath(), "-storepass", "segredo", "-keypass", "segredo")
				.inheritIO().start();
		assertEquals(0, p.waitFor());
		// a filial como setupKeyStores a monta a partir da linha do certificado cadastrado
		CertificadoFilial filial = new CertificadoFilial(Models.newModel().add("codfilial", "1")
				.add("certificado", pfx.getAbsolutePath()).add("senha", "segredo").add("browser", "false"), "PKCS12", null);
		chave = filial.getPrivateKey();
		certificado = filial.getEntradaCertificado();
		arquivo = pfx.getAbsolutePath();
	}

	@Test
	void dadosDoArquivoDoCertificadoParaOCadastroDaFilial() throws Exception {
		Model dados = CertificateUtils.getCertificateFileData(arquivo, "segredo");
		assertEquals("12345678000195", dados.getStr("cnpj"));
		assertEquals(certificado.getSerialNumber().toString(), dados.getStr("serial"));
		assertEquals(new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO).format(certificado.getNotAfter()),
				dados.getStr("validadeFinal"));
		assertThrows(PCFException.class, () -> CertificateUtils.getCertificateFileData(arquivo, "errada"));
	}

	private static String nfe(String chave) {
		return "<NFe><infNFe Id=\"NFe" + chave + "\" versao=\"4.00\"><ide><cUF>35</cUF><nNF>1</nNF></ide>"
				+ "<emit><xNome>EMPRESA EXEMPLO &amp; CIA</xNome></emit></infNFe></NFe>";
	}

	@Test
	void assinaCadaNFeDoLoteEOutraAlteracaoInvalida() throws Exception {
		String lote = "<enviNFe xmlns=\"" + NS + "\" versao=\"4.00\"><idLote>1</idLote><indSinc>0</indSinc>"
				+ nfe("35240112345678000195550010000000011000000011") + nfe("35240112345678000195550010000000021000000021")
				+ "</enviNFe>";
		Map<String, String> salvos = new LinkedHashMap<>();
		StringResult result = new StringResult();

		XmlSigner.signAll(in(lote), "NFe", "infNFe", chave, certificado, result, (xml, id) -> salvos.put(id, xml));

		String assinado = result.toString();
		assertFalse(assinado.startsWith("<?xml"));
		assertEquals(2, salvos.size());
		assertTrue(salvos.containsKey("NFe35240112345678000195550010000000011000000011"));
		assertEquals(List.of(true, true), validar(assinado, "infNFe"));
		// cada NF-e gravada à parte continua válida fora do lote
		for (String nfe : salvos.values()) {
			assertTrue(nfe.startsWith("<NFe xmlns=\"" + NS + "\""), nfe);
			assertEquals(List.of(true), validar(nfe, "infNFe"));
		}
		// a Signature fica logo depois de infNFe, no namespace XML-DSig
		Document doc = DocumentUtils.getDocumentFromInputStream(in(assinado));
		Element sig = (Element) doc.getElementsByTagNameNS(DSIG, "Signature").item(0);
		assertEquals("infNFe", sig.getPreviousSibling().getLocalName());
		assertEquals("NFe", sig.getParentNode().getLocalName());

		String alterado = assinado.replaceFirst("<nNF>1</nNF>", "<nNF>2</nNF>");
		assertEquals(List.of(false, true), validar(alterado, "infNFe"));
	}

	@Test
	void assinaEventoSemGravarQuandoNaoHaSavior() throws Exception {
		String evento = "<envEvento xmlns=\"" + NS + "\" versao=\"1.00\"><idLote>1</idLote>"
				+ "<evento versao=\"1.00\"><infEvento Id=\"ID1101113524011234567800019555001000000001100000001101\">"
				+ "<cOrgao>35</cOrgao><tpEvento>110111</tpEvento><detEvento versao=\"1.00\"><xJust>CANCELAMENTO POR ERRO</xJust>"
				+ "</detEvento></infEvento></evento></envEvento>";
		StringResult result = new StringResult();

		XmlSigner.signAll(in(evento), "evento", "infEvento", chave, certificado, result, null);

		assertEquals(List.of(true), validar(result.toString(), "infEvento"));
		assertEquals(List.of(false), validar(result.toString().replace("POR ERRO", "POR ERRO."), "infEvento"));
	}

	@Test
	void signTextAssinaAChaveParaOQrCode() throws Exception {
		String chaveAcesso = "35240112345678000195570010000000011000000011";
		String sign = XmlSigner.signText(chave, chaveAcesso);

		Signature verificador = Signature.getInstance("SHA1withRSA");
		verificador.initVerify(certificado);
		verificador.update(chaveAcesso.getBytes(StandardCharsets.UTF_8));
		assertTrue(verificador.verify(Base64.getDecoder().decode(sign)));
	}

	private static InputStream in(String xml) {
		return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Resultado da validação de cada Signature do XML, com a chave pública do KeyInfo. */
	private static List<Boolean> validar(String xml, String grupoAssinado) throws Exception {
		Document doc = DocumentUtils.getDocumentFromInputStream(in(xml));
		NodeList grupos = doc.getElementsByTagNameNS(NS, grupoAssinado);
		for (int i = 0; i < grupos.getLength(); i++) {
			((Element) grupos.item(i)).setIdAttribute("Id", true);
		}
		NodeList assinaturas = doc.getElementsByTagNameNS(DSIG, "Signature");
		List<Boolean> resultados = new ArrayList<>();
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		for (int i = 0; i < assinaturas.getLength(); i++) {
			DOMValidateContext ctx = new DOMValidateContext(certificado.getPublicKey(), assinaturas.item(i));
			ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
			XMLSignature signature = fac.unmarshalXMLSignature(ctx);
			X509Certificate noKeyInfo = (X509Certificate) ((javax.xml.crypto.dsig.keyinfo.X509Data) signature.getKeyInfo()
					.getContent().get(0)).getContent().get(0);
			assertEquals(certificado, noKeyInfo);
			resultados.add(signature.validate(ctx));
		}
		return resultados;
	}
}

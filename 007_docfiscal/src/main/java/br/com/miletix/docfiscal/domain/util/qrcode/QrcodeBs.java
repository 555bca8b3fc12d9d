/*
 * Builds the text encoded in a fiscal document QR code. It starts from a configured address, adds
 * the access-key parameter chosen by service type, and adds the environment type. In contingency
 * mode it also appends a signature of the access key. The signature comes from the branch's
 * private key, or from an external signing service that picks a certificate by serial number,
 * depending on configuration. The certificate list for the external service is loaded when the
 * bean is constructed and loaded again whenever it is found empty.
 */
package br.com.miletix.docfiscal.domain.util.qrcode;

import br.com.miletix.docfiscal.domain.RequestDotNetService;
import br.com.miletix.docfiscal.domain.ServicoDotNetUtils;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.XmlSigner;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class QrcodeBs {

	/* Services */
	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private CertificadoBs certificadoBs;

	/**
	 * Certificates known to the external signing service, each read for its "cnpj" and "serial".
	 * It is filled by the constructor and refilled lazily in gerarHashCertificadoA3 when empty, so
	 * a failed first load can recover on a later call.
	 */
	private ListModel certificados = null;

	public QrcodeBs() {
		certificados = ServicoDotNetUtils.buscarCertificadosServicoDotNet(false);
	}

	private static Logger logger = LoggerFactory.getLogger(QrcodeBs.class);

	/**
	 * Example: endereco "base", tipoServico code "4", chaveAcesso K and tipoAmbiente "2" give
	 * "base?chCTe=K&tpAmb=2". With contingencia true this becomes "base?chCTe=K&tpAmb=2&sign=H",
	 * where H is the signature of K.
	 */
	public String gerarQRCode(Model parametros) {
		// Parâmetros necessários ao QRCode
		String chaveAcesso = parametros.getStr("chaveAcesso");
		String tipoAmbiente = parametros.getStr("tipoAmbiente");
		boolean contingencia = parametros.getBoo("contingencia");
		String endereco = parametros.getStr("endereco");
		String codigoFilial = parametros.getStr("codigoFilial");
		DocfiscalEnums.TipoServico tipoServico = DocfiscalEnums.TipoServico.get(parametros.getStr("tipoServico"));

		// The base part is always built first; contingency only appends to the same builder, so
		// the order of the parameters is fixed.
		StringBuilder qrCode = gerarQRCodeNormal(chaveAcesso, tipoAmbiente, endereco, tipoServico);

		if (contingencia) {
			adicionarContingencia(qrCode, chaveAcesso, codigoFilial);
		}

		return qrCode.toString();
	}

	private StringBuilder gerarQRCodeNormal(String chaveAcesso, String tipoAmbiente, String endereco, DocfiscalEnums.TipoServico tipoServico) {
		final String ENDERECO_QRCODE = endereco;
		final String DELIMITADOR = "&";

		String tipoChave = null;
		// Code "3" selects the MDF-e key parameter and "4" selects the CT-e one. Any other code,
		// including unknown ones, falls back to the NF-e key parameter.
		switch (tipoServico.getCodigoStr()) {
			case "3":
				tipoChave = "chMDFe=";
				break;
			case "4":
				tipoChave = "chCTe=";
				break;
			default:
				tipoChave = "chNFe=";
				break;
		}

		StringBuilder qrCode = new StringBuilder("");
		// A null or empty address leaves the builder empty, so the result starts directly with
		// "?".
		if (!StringUtilsCustom.isEmpty(ENDERECO_QRCODE)) {
			qrCode = new StringBuilder(ENDERECO_QRCODE);
		}
		// When the address already contains "?", nothing is added before the key parameter. In
		// that case the address must already end with "?" or "&" for the key to form its own
		// parameter.
		if (!qrCode.toString().contains("?")) {
			qrCode.append("?");
		}

		qrCode.append(tipoChave);
		qrCode.append(chaveAcesso);
		qrCode.append(DELIMITADOR);
		qrCode.append("tpAmb=");
		qrCode.append(tipoAmbiente);
		return qrCode;
	}

	/**
	 * Appends "&sign=" and the signature of the access key. Only the access key is signed, not the
	 * whole query string.
	 */
	private void adicionarContingencia(StringBuilder qrCode, String chaveAcesso, String codigoFilial) {
		final String DELIMITADOR = "&";
		String hash = null;

		if (utilizaConsoleA3()) {
			hash = gerarHashCertificadoA3(chaveAcesso);
		} else {
			hash = gerarHashCertificadoA1(codigoFilial, chaveAcesso);
		}

		qrCode.append(DELIMITADOR);
		qrCode.append("sign=");
		qrCode.append(hash);
	}

	private boolean utilizaConsoleA3() {
		return configuracaoBs.isCarregarCertificadoDotNet();
	}

	/**
	 * Signs the access key with the private key stored for the branch. Security and I/O errors are
	 * logged and rethrown as IllegalStateException, so gerarQRCode fails instead of returning a QR
	 * code without a signature.
	 */
	private String gerarHashCertificadoA1(String codigoFilial, String chaveAcesso) {
		PrivateKey privateKey = null;
		String hash = null;

		try {
			privateKey = certificadoBs.getPrivateKey(codigoFilial);
			hash = XmlSigner.signText(privateKey, chaveAcesso);
		} catch (GeneralSecurityException | IOException e) {
			logger.error("Erro ao gerar a assinatura do documento pelo Certificado A1.", e);
			throw new IllegalStateException("Erro ao gerar a assinatura do documento pelo Certificado A1.", e);
		}

		return hash;
	}

	/**
	 * Asks the external service to sign the access key with the certificate whose CNPJ matches the
	 * one taken from the access key. If no certificate matches, serial stays null and is passed on
	 * as it is.
	 */
	private String gerarHashCertificadoA3(String chaveAcesso) {
		RequestDotNetService requestDotNet = new RequestDotNetService();
		String serial = null, qrcode = null;

		if (!ValidatorUtils.notEmpty(certificados)) {
			certificados = ServicoDotNetUtils.buscarCertificadosServicoDotNet(false);
		}
		// The first certificate whose CNPJ matches wins, so duplicate entries for the same CNPJ
		// resolve to the earliest in the list.
		for (Model certificado : certificados) {
			final String cnpj = NfeUtils.getCnpj(chaveAcesso);
			if (cnpj.equals(certificado.getStr("cnpj"))) {
				serial = certificado.getStr("serial");
				break;
			}
		}

		try {
			qrcode = requestDotNet.assinarTexto(chaveAcesso, serial);
			System.out.println(qrcode);
		} catch (IOException e) {
			logger.error("Erro ao assinar documento com certificado A3", e);
			throw new IllegalStateException("Erro ao assinar documento com certificado A3", e);
		}
		return qrcode;
	}
}

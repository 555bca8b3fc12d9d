/*
 * Sends a SOAP request to a SEFAZ endpoint and writes the response into the caller's StringResult.
 * First the branch's certificate is loaded. For WINDOWS certificates, and when configuration
 * allows it, the external DotNet service is tried. If that is unavailable or fails to send, the
 * method falls back to a direct HTTPS POST using the branch's key managers and the cacerts trust
 * managers. Failures come out as ErroCertificadoException or ErroDeConexaoException.
 */
package br.com.miletix.docfiscal.domain.request;

import br.com.miletix.docfiscal.domain.RequestDotNetService;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.certificado.TipoCertificado;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.service.ErroCertificadoException;
import br.com.miletix.docfiscal.domain.nfe.service.ErroDeConexaoException;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.framework.https.custom.HttpsClient;
import br.com.miletix.docfiscal.framework.https.custom.SoapMessage;

import java.io.IOException;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

/**
 * Prototype scope gives each injection point its own instance.
 */
@Component
@Scope("prototype")
public class SefazRequest {
	@Autowired
	private CertificadoBs certificadoBs;
	@Autowired
	private ConfiguracaoBs configuracaoBs;

	private static final Logger logger = LoggerFactory.getLogger(SefazRequest.class);

	public void execute(SefazServiceInformation ssi, String requestData, StringResult result) {
		logger.debug("SSI: {}", ssi);

		// Any failure while loading the certificate is reported as a certificate error before any
		// connection is attempted. A null certificate skips the DotNet path.
		CertificadoFilial certificado = null;
		try {
			certificado = certificadoBs.getCertificadoFilial(ssi.getFilial());
		} catch (Exception e1) {
			throw new ErroCertificadoException(e1);
		}

		if (certificado != null) {

			if (certificado.getTipoCertificado().equals(TipoCertificado.WINDOWS)) {
				RequestDotNetService requestDotNet = new RequestDotNetService();
				// The DotNet service is used only when it is enabled in configuration and
				// conectar() succeeds. Otherwise the HTTPS path below runs.
				if (configuracaoBs.isCarregarCertificadoDotNet() && requestDotNet.conectar()) {
					logger.debug("Enviar dados pelo serviço DotNet");
					logger.debug("Mensagem para a SEFAZ: {}", requestData.toString());
					try {
						if (processarServicoEnvioDotNet(requestDotNet, ssi, certificado, requestData, result)) {
							logger.debug("Serviço DotNet processado");
							logger.debug("Reposta da SEFAZ: {}", result.toString());
							return;
						}
						// Caso não de certo ele continua tentando processar
						// normalmente
					} finally {
						// The connection is closed on every exit: success, fallback, or an
						// exception thrown from the DotNet response.
						requestDotNet.fechar();
					}
				}
			}
		}

		HttpsClient client = null;
		SoapMessage message = null;

		try {
			message = new SoapMessage(ssi.getHeader(), requestData, ssi.getSoapAction());
			client = new HttpsClient(ssi.getUri());
			client.setContentType(message.getContentType());
			client.setMethod("POST");

			logger.debug("Timeout conexão: {}", configuracaoBs.getCertificadoTimeout());

			// A timeout of zero or less keeps the client's own default.
			if (configuracaoBs.getCertificadoTimeout() > 0) {
				client.setTimeout(configuracaoBs.getCertificadoTimeout());
			}

			KeyManager[] keyManagers = certificadoBs.getKeyManagers(ssi.getFilial());
			TrustManager[] trustmgr = certificadoBs.getCacertsTrustManagers();
			client.setKeyManager(keyManagers);
			client.setTrustManager(trustmgr);

		} catch (ErroCertificadoException e) {
			// Certificate errors are wrapped again as certificate errors. Every other setup
			// failure becomes a connection error.
			throw new ErroCertificadoException(e);
		} catch (Exception e) {
			logger.debug("Erro ao comunicar com a Sefaz:", e);
			throw new ErroDeConexaoException(e);
		}

		try {
			logger.debug("Mensagem para a SEFAZ: " + requestData.toString());
			// A response without success is turned into an IOException, so it is reported like any
			// other I/O failure.
			client.send(message);
			// An unsuccessful request fails as a connection error, like an error status that
			// HttpsClient could not read.
			if (client.successRequest()) {
				message.extractResponse(client.result(), result);
			} else {
				throw new IOException("A SEFAZ respondeu sem sucesso ao envio.");
			}
			logger.debug("Reposta da SEFAZ: " + result.toString());

		} catch (NoSuchAlgorithmException | SSLHandshakeException | KeyManagementException e) {
			final String msg = "Erro ao lidar com um dos artefatos de segurança. Verifique o cadastro do certificado.";
			logger.error(msg, e);
			throw new ErroCertificadoException(msg, e);

		} catch (UnknownHostException e) {
			final String msg = "O servidor remoto não pode ser acessado. Verifique os endereços utilizados";
			logger.error(msg, e);
			throw new ErroDeConexaoException(msg, e);

		} catch (IOException e) {
			logger.error("Erro em operações de entrada/saida da conexão.", e);
			throw new ErroDeConexaoException("", e);

		} catch (Exception e) {
			final String msg = "Erro desconhecido ao tentar comunicação com a sefaz.";
			logger.error(msg, e);
			throw new ErroDeConexaoException(msg, e);
		}

	}

	/**
	 * Returns false only when the DotNet call itself throws, which lets execute fall back to
	 * HTTPS. Error-tagged replies throw instead, so they never fall back.
	 */
	private boolean processarServicoEnvioDotNet(RequestDotNetService requestDotNet, SefazServiceInformation ssi,
			CertificadoFilial certificado, String requestData, StringResult result) {

		String retorno = "";
		try {
			retorno = requestDotNet.enviar(ssi, requestData, certificado);
		} catch (Exception e) {
			logger.debug("Não foi possível conectar no serviço DotNet. Continuar usando serviço padrão.");
			return false;
		}

		// Each tag is removed from the reply before it is logged. ERRO_CERT becomes a certificate
		// error, while ERRO_SEFAZ and ERRO become connection errors.
		if (retorno.startsWith("ERRO_CERT:")) {
			retorno = retorno.replace("ERRO_CERT:", "").trim();
			logger.error("Erro ao enviar lote com serviço DotNet: {}", retorno);
			throw new ErroCertificadoException(retorno);
		}

		if (retorno.startsWith("ERRO_SEFAZ:")) {
			retorno = retorno.replace("ERRO_SEFAZ:", "").trim();
			logger.error("Erro ao enviar lote com serviço DotNet: {}", retorno);
			throw new ErroDeConexaoException(retorno);
		}

		if (retorno.startsWith("ERRO:")) {
			retorno = retorno.replace("ERRO:", "").trim();
			logger.error("Erro ao enviar lote com serviço DotNet: {}", retorno);
			throw new ErroDeConexaoException(retorno);
		}

		try {
			// Any other reply is taken as the SEFAZ response and written as is into the caller's
			// result.
			result.getWriter().write(retorno);
			return true;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}


}

/*
 * Tracks whether the PCServer service guardian answers that its database data exists. It sends a
 * GET request whose plain-text body must be exactly "true". A try fails on an exception or on any
 * other body, and then pauses ten seconds before the next one. After the tenth failure the outer
 * catch stores the inactive message. Accessors are synchronized, like StatusLicenca.
 */
package br.com.miletix.docfiscal.licenca;

import br.com.miletix.docfiscal.framework.jetty.URLConfig;

import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.GetRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusPCServer {

	private String msg = "";
	private boolean statusAtivo = false;
	private boolean statusVerificado = false;
	private long codCliPC;

	public StatusPCServer(long codCliPC) {
		this.codCliPC = codCliPC;
	}

	private String uriPCServer = URLConfig.getPCServerRoot() + "/services/configuracao/existeDadosBanco";
	private static final Logger logger = LoggerFactory.getLogger(StatusPCServer.class);

	public synchronized void verificar() {
		try {
			String resultRequest = "";
			boolean status = false;

			// Up to ten attempts with ten-second pauses, so an unreachable service blocks the
			// caller for about one hundred seconds.
			for (int i = 1; i <= 10; i++) {
				try {
					GetRequest request = Unirest.get(uriPCServer);
					resultRequest = request.asString().getBody();
					// The comparison is exact and case-sensitive, with no trimming, so "True" or
					// "true\n" counts as not available.
					status = "true".equals(resultRequest);
					if (status) {
						break;
					} else {
						throw new Exception("Status retornado do PCSERVER: Ainda não disponível!");
					}
				} catch (Exception ex) {
					logger.error("[#{}] Não foi possível comunicar com o PCServer:", i, ex.getMessage());
					Thread.sleep(10000);
					if (i == 10) {
						throw new Exception("Tentativas de conexão esgotadas.");
					}
				}
			}

			if (status) {
				statusAtivo = true;
				msg = "O guardião de serviços PCServer está normal.";
			} else {
				statusAtivo = false;
				msg = "O guardião de serviços PCServer não está configurado!";
			}
		} catch (Exception e) {
			logger.error("{}", e.getMessage());
			statusAtivo = false;
			msg = "O guardião de serviços PCServer está INATIVO ou não foi configurado corretamente!";
		}
		statusVerificado = true;
	}

	/**
	 * Same rule as StatusLicenca: the dev environment, a negative client code, or no check run yet
	 * all count as active.
	 */
	public synchronized boolean isStatusAtivo() {
		return isDevEnv() || this.codCliPC < 0 || statusAtivo || !statusVerificado;
	}

	public synchronized boolean isStatusVerificado() {
		return statusVerificado;
	}

	public synchronized String getMsg() {
		return msg;
	}

	public synchronized boolean isDevEnv() {
		return "true".equals(System.getenv("DEV"));
	}

	@Override
	public synchronized String toString() {
		return "StatusPCServer [msg=" + msg + ", statusAtivo=" + statusAtivo + "]";
	}

}

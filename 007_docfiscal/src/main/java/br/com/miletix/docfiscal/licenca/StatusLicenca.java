/*
 * Holds the result of one check against the authenticator service. It fetches a JSON reply in up
 * to three attempts. The reply's "status" is accepted only when it is true and its "hash" equals
 * an MD5 computed locally from client, database id, version, status and a fixed suffix. Any
 * failure marks the service as inactive with a matching message. Every accessor is synchronized,
 * so readers see the state that verificar last wrote.
 */
package br.com.miletix.docfiscal.licenca;

import br.com.miletix.autenticador.frontoffice.shared.utils.EncriptadorAutFiscal;
import br.com.miletix.docfiscal.framework.jetty.URLConfig;

import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.request.GetRequest;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StatusLicenca {

	private String msg = "";
	private boolean statusAtivo = false;
	private boolean statusVerificado = false;
	private long codCliPC;
	private String uriAutenticador = URLConfig.getAutenticadorRoot() + "/services/aplicativo-dll";
	private static final Logger logger = LoggerFactory.getLogger(StatusLicenca.class);

	public StatusLicenca(long codCliPC) {
		this.codCliPC = codCliPC;
	}

	public synchronized void verificar(String cliente, String idOracle, Integer versao) {
		try {
			JSONObject json = null;

			// Each attempt calls asJson twice, which sends two requests. A non-200 reply without
			// an exception moves to the next attempt with no pause, and after three such replies
			// json holds the last body. An exception pauses ten seconds, even on the third
			// attempt, and then gives up.
			for (int i = 1; i < 4; i++) {
				try {
					GetRequest request = Unirest.get(uriAutenticador);
					int codrequest = request.asJson().getStatus();
					json = request.asJson().getBody().getObject();
					if (codrequest == 200) {
						break;
					}
				} catch (Exception ex) {
					logger.error("[#{}] Não foi possível comunicar com o Autenticador!", i, ex.getMessage());
					Thread.sleep(10000);
					if (i == 3) {
						throw new Exception("Tentativas de conexão esgotadas.");
					}
				}
			}

			// A null json or a missing key throws here. The outer catch then reports the service
			// as INATIVO.
			boolean status = json.getBoolean("status");
			String hashRecebido = json.getString("hash");
			String hashCalculado = calcularHash(cliente, idOracle, versao, status);

			if (status && hashCalculado.equals(hashRecebido)) {
				statusAtivo = true;
				msg = "O serviço de autenticação está normal.";
			} else {
				statusAtivo = false;
				msg = "O serviço de autenticação não está respondendo conforme esperado!";
			}
		} catch (Exception e) {
			logger.error("{}", e.getMessage());
			statusAtivo = false;
			msg = "O serviço de autenticação está INATIVO!";
		}
		statusVerificado = true;
	}

	/**
	 * Concatenates client, database id, version, status ("true" or "false") and a fixed suffix, in
	 * that order, and hashes the result with MD5. Changing the order changes every hash.
	 */
	private String calcularHash(String cliente, String idOracle, Integer versao, Boolean status) {
		StringBuilder hashString = new StringBuilder("");
		hashString.append(cliente).append(idOracle);
		hashString.append(versao).append(status).append("<HASH_SALT>");
		return EncriptadorAutFiscal.encryptMD5(hashString.toString());
	}

	public synchronized boolean isStatusAtivo() {
		// Reports active in the dev environment, for a negative client code, or before any check
		// has run. Only a completed failed check makes it false.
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
		return "StatusLicenca [msg=" + msg + ", statusAtivo=" + statusAtivo + "]";
	}
}

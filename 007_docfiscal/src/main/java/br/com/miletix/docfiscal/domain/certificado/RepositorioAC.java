package br.com.miletix.docfiscal.domain.certificado;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Repositório das autoridades certificadoras confiáveis (cacerts) usadas nas conexões com a SEFAZ.
 */
public class RepositorioAC {

	private final String caminho;
	private final String senha;
	private KeyStore keystore;

	/**
	 * Lê o repositório JKS do caminho; um arquivo ausente ou senha errada lançam exceção.
	 */
	public RepositorioAC(String caminho, String senha) throws IOException, GeneralSecurityException {
		this.caminho = caminho;
		this.senha = senha;
		this.keystore = carregar();
	}

	private KeyStore carregar() throws IOException, GeneralSecurityException {
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(caminho))) {
			ks.load(in, senha == null ? null : senha.toCharArray());
		}
		return ks;
	}

	public KeyStore getKeystore() {
		return keystore;
	}

	public TrustManager[] getTrustManagers() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(keystore);
		return tmf.getTrustManagers();
	}

	@Override
	public String toString() {
		return "RepositorioAC [" + caminho + "]";
	}
}

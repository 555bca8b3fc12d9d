package br.com.miletix.docfiscal.domain.certificado.cacerts.generator;

import br.com.miletix.docfiscal.domain.certificado.cacerts.generator.exception.CacertsCreationException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gera o repositório de cadeias certificadoras confiáveis do docfiscal (cacerts.jks): as autoridades que o Java já
 * reconhece e a cadeia apresentada pelo servidor de cada endereço https de web service cadastrado.
 */
public class GeradorCacerts {

	private static final Logger log = LoggerFactory.getLogger(GeradorCacerts.class);

	private static final int TIMEOUT = 15000;

	private final String caminho;
	private final String senha;

	public GeradorCacerts(String caminho, String senha) {
		this.caminho = caminho;
		this.senha = senha;
	}

	/**
	 * @param webservices linhas de endereços de web service; cada valor https é um servidor a incluir
	 * @return quantos servidores tiveram a cadeia incluída
	 */
	public int gerar(Iterable<? extends Map<String, ?>> webservices) {
		Set<String> servidores = new LinkedHashSet<>();
		for (Map<String, ?> linha : webservices) {
			for (Object valor : linha.values()) {
				if (valor instanceof String && ((String) valor).trim().toLowerCase().startsWith("https://")) {
					try {
						URL url = new URL(((String) valor).trim());
						servidores.add(url.getHost() + ":" + (url.getPort() > 0 ? url.getPort() : 443));
					} catch (IOException e) {
						log.warn("Endereço de web service inválido: {}", valor);
					}
				}
			}
		}
		try {
			KeyStore cacerts = KeyStore.getInstance("JKS");
			cacerts.load(null, null);
			TrustManagerFactory padrao = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			padrao.init((KeyStore) null);
			int i = 0;
			for (TrustManager tm : padrao.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					for (X509Certificate ac : ((X509TrustManager) tm).getAcceptedIssuers()) {
						cacerts.setCertificateEntry("java-" + (i++), ac);
					}
				}
			}
			int incluidos = 0;
			for (String servidor : servidores) {
				String host = servidor.substring(0, servidor.lastIndexOf(':'));
				int porta = Integer.parseInt(servidor.substring(servidor.lastIndexOf(':') + 1));
				X509Certificate[] cadeia = obterCadeia(host, porta);
				if (cadeia == null) {
					log.warn("O servidor {} não apresentou certificado", servidor);
					continue;
				}
				for (int c = 0; c < cadeia.length; c++) {
					cacerts.setCertificateEntry(servidor + "-" + c, cadeia[c]);
				}
				incluidos++;
				log.debug("Cadeia do servidor {} incluída no cacerts", servidor);
			}
			File arquivo = new File(caminho);
			if (arquivo.getParentFile() != null) {
				arquivo.getParentFile().mkdirs();
			}
			try (OutputStream out = new FileOutputStream(arquivo)) {
				cacerts.store(out, senha.toCharArray());
			}
			return incluidos;
		} catch (Exception e) {
			throw new CacertsCreationException("Erro ao gerar o cacerts: " + e.getMessage(), e);
		}
	}

	/**
	 * A cadeia que o servidor apresenta no handshake; os servidores que exigem certificado do cliente a apresentam
	 * antes de recusar a conexão.
	 */
	private static X509Certificate[] obterCadeia(String host, int porta) {
		final X509Certificate[][] capturada = new X509Certificate[1][];
		TrustManager captura = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
				// só servidor
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				capturada[0] = chain;
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(null, new TrustManager[] {captura}, null);
			try (SSLSocket socket = (SSLSocket) ctx.getSocketFactory().createSocket()) {
				socket.connect(new InetSocketAddress(host, porta), TIMEOUT);
				socket.setSoTimeout(TIMEOUT);
				socket.startHandshake();
			}
		} catch (Exception e) {
			log.debug("Handshake com {}:{} terminou com {}", host, porta, e.getMessage());
		}
		return capturada[0];
	}
}

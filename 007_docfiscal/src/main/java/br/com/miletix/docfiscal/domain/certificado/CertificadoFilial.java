package br.com.miletix.docfiscal.domain.certificado;

import br.com.miletix.pcf.basic.models.Model;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Certificado cadastrado para uma filial (linha de obter-todos-certificados.sql): um arquivo
 * (PKCS12/A1, caminho em "certificado") ou, com "browser", o alias de um certificado do Windows.
 * O repositório de chaves é lido na primeira vez que é pedido.
 */
public class CertificadoFilial {

	private final String codFilial;
	private final String certificado;
	private final String senha;
	private final String serial;
	private final String cnpj;
	private final String tipoKeystore;
	private final Date validadeFinal;
	private final TipoCertificado tipoCertificado;

	private KeyStore keyStore;
	private String alias;
	private RepositorioAC repoCacerts;

	public CertificadoFilial(Model dados, String tipoKeystore, Date validadeFinal) {
		this.codFilial = dados.getStr("codfilial");
		this.certificado = dados.getStr("certificado");
		this.senha = dados.getStr("senha");
		this.serial = dados.getStr("serial");
		this.cnpj = dados.getStr("cnpj");
		this.tipoKeystore = tipoKeystore == null || tipoKeystore.trim().isEmpty() ? "PKCS12" : tipoKeystore;
		this.validadeFinal = validadeFinal;
		this.tipoCertificado = Boolean.TRUE.equals(dados.getBoo("browser")) ? TipoCertificado.WINDOWS : TipoCertificado.ARQUIVO;
	}

	public synchronized KeyStore getKeyStore() throws KeyStoreException, NoSuchAlgorithmException, CertificateException,
			NoSuchProviderException, IOException {
		if (keyStore == null) {
			KeyStore ks;
			if (tipoCertificado == TipoCertificado.WINDOWS) {
				ks = CertificateUtils.loadWindowsKeyStore();
				alias = certificado;
			} else {
				ks = KeyStore.getInstance(tipoKeystore);
				try (InputStream in = new FileInputStream(certificado)) {
					ks.load(in, senhaChars());
				}
				alias = primeiroAliasComChave(ks);
			}
			keyStore = ks;
		}
		return keyStore;
	}

	private static String primeiroAliasComChave(KeyStore ks) throws KeyStoreException {
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String a = aliases.nextElement();
			if (ks.isKeyEntry(a)) {
				return a;
			}
		}
		throw new KeyStoreException("O certificado não possui chave privada");
	}

	private char[] senhaChars() {
		return senha == null ? new char[0] : senha.toCharArray();
	}

	public X509Certificate getEntradaCertificado() throws KeyStoreException, NoSuchAlgorithmException,
			CertificateException, NoSuchProviderException, IOException {
		X509Certificate cert = (X509Certificate) getKeyStore().getCertificate(alias);
		if (cert == null) {
			throw new KeyStoreException("Certificado " + alias + " não encontrado");
		}
		return cert;
	}

	public PrivateKey getPrivateKey() throws IOException, GeneralSecurityException {
		PrivateKey key = (PrivateKey) getKeyStore().getKey(alias, senhaChars());
		if (key == null) {
			throw new KeyStoreException("Chave privada do certificado " + alias + " não encontrada");
		}
		return key;
	}

	public KeyManager[] getKeyManager() throws IOException, GeneralSecurityException {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(getKeyStore(), senhaChars());
		return kmf.getKeyManagers();
	}

	/**
	 * Emissor do certificado; null quando o certificado não pode ser lido.
	 */
	public String getIssuerDN() {
		try {
			return getEntradaCertificado().getIssuerX500Principal().getName();
		} catch (Exception e) {
			return null;
		}
	}

	public String getCodFilial() {
		return codFilial;
	}

	public String getSerial() {
		return serial;
	}

	public String getCnpj() {
		return cnpj;
	}

	public Date getValidadeFinal() {
		return validadeFinal;
	}

	public TipoCertificado getTipoCertificado() {
		return tipoCertificado;
	}

	public RepositorioAC getRepoCacerts() {
		return repoCacerts;
	}

	public void setRepoCacerts(RepositorioAC repoCacerts) {
		this.repoCacerts = repoCacerts;
	}

	@Override
	public String toString() {
		return "CertificadoFilial [filial=" + codFilial + ", tipo=" + tipoCertificado + ", serial=" + serial + ", cnpj="
				+ cnpj + ", validade=" + validadeFinal + "]";
	}
}

package br.com.miletix.docfiscal.domain.certificado;

import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import org.json.simple.JSONObject;

/**
 * Leitura dos dados de certificados ICP-Brasil: serial, CNPJ do titular e validade.
 */
public class CertificateUtils {

	/** OID do CNPJ da pessoa jurídica no otherName do SubjectAlternativeName (ICP-Brasil). */
	private static final byte[] OID_CNPJ = { 0x06, 0x05, 0x60, 0x4C, 0x01, 0x03, 0x03 };
	private static final Pattern CNPJ_CN = Pattern.compile(":(\\d{14})$");

	private CertificateUtils() {
	}

	/**
	 * Repositório de certificados pessoais do Windows (só existe no Windows).
	 */
	public static KeyStore loadWindowsKeyStore()
			throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		KeyStore ks = KeyStore.getInstance("Windows-MY");
		ks.load(null, null);
		return ks;
	}

	/**
	 * Preenche o model com serial (decimal), cnpj, titular, emissor e validadeFinal (data
	 * localizada) do certificado.
	 */
	public static void CertInfo(X509Certificate certificado, Model model) {
		model.add("serial", certificado.getSerialNumber().toString());
		model.add("cnpj", obterCnpj(certificado));
		model.add("titular", certificado.getSubjectX500Principal().getName());
		model.add("emissor", certificado.getIssuerX500Principal().getName());
		model.add("validadeFinal", new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO).format(certificado.getNotAfter()));
	}

	/**
	 * Dados do certificado de um arquivo PKCS12: serial, cnpj e validadeFinal.
	 */
	public static Model getCertificateFileData(String caminho, String senha) {
		try (InputStream in = new FileInputStream(caminho)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, senha == null ? new char[0] : senha.toCharArray());
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				String alias = aliases.nextElement();
				if (ks.isKeyEntry(alias)) {
					Model model = Models.newModel();
					CertInfo((X509Certificate) ks.getCertificate(alias), model);
					model.add("alias", alias);
					return model;
				}
			}
			throw new PCFException(ModelError.ILLEGAL_ARGUMENT, "O arquivo não possui certificado com chave privada");
		} catch (IOException | GeneralSecurityException e) {
			throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getMessage());
		}
	}

	/**
	 * Valor da opção de certificado na tela de cadastro (lido de volta por
	 * ConfiguracaoBs.atualizarCertificadoFilial).
	 */
	@SuppressWarnings("unchecked")
	public static JSONObject mapCertificateData(String alias, String serial, String cnpj, String validade) {
		JSONObject json = new JSONObject();
		json.put("alias", alias);
		json.put("serial", serial);
		json.put("cnpj", cnpj);
		json.put("validade", validade);
		return json;
	}

	/**
	 * Texto da opção de certificado na tela de cadastro.
	 */
	public static String mountCertificateInfo(String tipo, String alias, String cnpj, String validade) {
		return "[" + tipo + "] " + alias + " - CNPJ: " + (cnpj == null ? "" : cnpj) + " - Validade: "
				+ (validade == null ? "" : validade);
	}

	/**
	 * CNPJ do titular: do otherName 2.16.76.1.3.3 do SubjectAlternativeName ou, na falta dele, do
	 * final do CN ("RAZAO SOCIAL:00000000000000"). Null quando não há.
	 */
	static String obterCnpj(X509Certificate certificado) {
		try {
			Collection<List<?>> alternativos = certificado.getSubjectAlternativeNames();
			if (alternativos != null) {
				for (List<?> nome : alternativos) {
					if (Integer.valueOf(0).equals(nome.get(0)) && nome.get(1) instanceof byte[]) {
						String cnpj = cnpjDoOtherName((byte[]) nome.get(1));
						if (cnpj != null) {
							return cnpj;
						}
					}
				}
			}
		} catch (Exception e) {
			// segue para o CN
		}
		try {
			for (Rdn rdn : new LdapName(certificado.getSubjectX500Principal().getName()).getRdns()) {
				if ("CN".equalsIgnoreCase(rdn.getType())) {
					Matcher m = CNPJ_CN.matcher(String.valueOf(rdn.getValue()));
					if (m.find()) {
						return m.group(1);
					}
				}
			}
		} catch (Exception e) {
			// sem CNPJ
		}
		return null;
	}

	private static String cnpjDoOtherName(byte[] der) {
		int pos = indexOf(der, OID_CNPJ);
		if (pos < 0) {
			return null;
		}
		StringBuilder digitos = new StringBuilder();
		for (int i = pos + OID_CNPJ.length; i < der.length && digitos.length() < 14; i++) {
			if (der[i] >= '0' && der[i] <= '9') {
				digitos.append((char) der[i]);
			} else if (digitos.length() > 0) {
				digitos.setLength(0);
			}
		}
		return digitos.length() == 14 ? digitos.toString() : null;
	}

	private static int indexOf(byte[] dados, byte[] busca) {
		for (int i = 0; i + busca.length <= dados.length; i++) {
			int j = 0;
			while (j < busca.length && dados[i + j] == busca[j]) {
				j++;
			}
			if (j == busca.length) {
				return i;
			}
		}
		return -1;
	}
}

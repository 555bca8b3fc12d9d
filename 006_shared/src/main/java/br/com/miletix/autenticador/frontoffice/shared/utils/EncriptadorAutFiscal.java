/*
 * Static helpers for AES text encryption with Base64, MD5 hex digests and an application hash
 * built on MD5. Each public method rejects null input with IllegalArgumentException. Failures
 * inside the cipher or digest are swallowed and returned as an empty string, so callers cannot
 * tell them from an empty result. Both AES methods share the key from generateKey and the platform
 * default "AES" transformation.
 */
package br.com.miletix.autenticador.frontoffice.shared.utils;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncriptadorAutFiscal {

	private static final String ALGORITHM = "AES";

	private static Key generateKey() throws Exception {
		// generate secret key from string
		return new SecretKeySpec("PLACEHOLDER_KEY!".getBytes(), ALGORITHM);
	}
	/**
	 * Blocks instantiation; every member is static.
	 */
	private EncriptadorAutFiscal() {
	}
	private static void validateArgument(String encryptedText) {
		if (encryptedText == null)
			throw new IllegalArgumentException("Argumento informado inválido.");
	}

	private static Cipher getCipher() throws Exception {
		return Cipher.getInstance(ALGORITHM);
	}

	public static String decryptAES(String encryptedText)  {
		validateArgument(encryptedText);
		try {
			Cipher chiper = getCipher();
			chiper.init(Cipher.DECRYPT_MODE, generateKey());
			// Malformed Base64 or ciphertext makes doFinal throw, giving "".
			byte[] decordedValue = Base64.decodeBase64(encryptedText.getBytes());
			byte[] decValue = chiper.doFinal(decordedValue);

			// Both directions use the platform default charset, so round-trips need the same one.
			return new String(decValue);
		} catch (Exception erro) {
			return "";
		}

	}

	public static String encryptAES(String plainText)  {
		validateArgument(plainText);
		try {
			Cipher chiper = getCipher();
			chiper.init(Cipher.ENCRYPT_MODE, generateKey());
			byte[] encVal = chiper.doFinal(plainText.getBytes());
			return Base64.encodeBase64String(encVal);
		} catch (Exception erro) {
			return "";
		}

	}
	
	public static String encryptMD5(String strInformation) {
		
		validateArgument(strInformation);
		try {
			
			MessageDigest digest = MessageDigest.getInstance("MD5");
	        digest.update(strInformation.getBytes(), 0, strInformation.length());
	        // Signum 1 keeps the hex unsigned; toString(16) drops leading zeros, so length may be
	        // under 32.
	        return new BigInteger(1, digest.digest()).toString(16);

		} catch (NoSuchAlgorithmException nse) {
			return "";
		}

	}
	
	public static String aplicativoHashAutenticador(String cliente, String idOracle, Integer versao, Boolean status) {
		StringBuilder hashString = new StringBuilder("");
		
		// Parts join in this order; null appends as "null" and booleans as words before the suffix
		// is hashed.
		hashString.append(cliente).append(idOracle);
		hashString.append(versao).append(status).append("_HASH_SALT_PLACEHOLDER");
		
		return encryptMD5(hashString.toString());
	}

}

/*
 * Encrypts and decrypts short strings with DES under a key derived from a caller-supplied
 * identifier, and computes upper-case hex MD5 digests with optional salt wrapping. The four public
 * encrypt and decrypt methods delegate to one private encrypt or decrypt, and both build their key
 * through generateCryptKey, so decryption needs the same identifier that was used to encrypt.
 * Failures are logged and returned as null instead of being thrown.
 */
package br.com.miletix.repopc.toolkit.security;

import ch.qos.logback.classic.Logger;

import java.math.BigInteger;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.net.util.Base64;
import org.slf4j.LoggerFactory;

public class SecurityUtils {

    //md5
    private static final String ALGORITMO_MD5 = "MD5";
    private static final String SALT_MD5 = "<MD5_SALT>";
    private static final String ENCODING_UTF_8 = "UTF-8";

    //crypt
    private static final String ALGORITMO_CRYPT = "DES";
    private static final String ALGORITMO_KEY = "DES";

    private final static Logger logger = (Logger) LoggerFactory.getLogger(SecurityUtils.class);

    public static String encriptSecret(String usuarioid, String senha) {
        return encrypt(usuarioid, senha);
    }

    public static String encriptToken(String idParceiro, String token) {
        return encrypt(idParceiro, token);
    }

    public static String decriptSecret(String idParceiro, String senha) {
        return decrypt(idParceiro, senha);
    }

    public static String decriptToken(String idParceiro, String token) {
        return decrypt(idParceiro, token);
    }

    private static String decrypt(String chave, String encoded) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITMO_CRYPT);
            cipher.init(Cipher.DECRYPT_MODE, generateCryptKey(chave));

            // Reverses the Base64 encoding that encrypt applies to its ciphertext.
            byte[] decordedValue = Base64.decodeBase64(encoded.getBytes(ENCODING_UTF_8));
            byte[] decript = cipher.doFinal(decordedValue);

            // Reads the plaintext as UTF-8, matching the charset encrypt uses for its input bytes.
            return new String(decript, ENCODING_UTF_8);
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao decriptografar senha:", e);
        }
        // Reached only after an exception, so a wrong identifier, bad padding or malformed Base64
        // all yield null.
        return null;
    }

    private static String encrypt(String chave, String encoder) {
        try {
            Cipher cipher = Cipher.getInstance(ALGORITMO_CRYPT);
            cipher.init(Cipher.ENCRYPT_MODE, generateCryptKey(chave));

            byte[] encript = cipher.doFinal(encoder.getBytes(ENCODING_UTF_8));

            // Base64 turns the binary ciphertext into text that can be stored or sent as a string.
            return Base64.encodeBase64String(encript);
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao decriptografar senha:", e);
        }
        return null;
    }

    // The DES key is the first 8 characters of the Base64 form of the wrapped key string
    private static Key generateCryptKey(String chave) {
        String novaChave = Base64.encodeBase64String(("<KEY_PREFIX>" + chave + "<KEY_SUFFIX>").getBytes());
        // DES takes an 8-byte key, and Base64 characters are ASCII, so 8 characters give exactly 8
        // bytes.
        return new SecretKeySpec(novaChave.substring(0, 8).getBytes(), ALGORITMO_KEY);
    }

    public static String gerarHashMD5(String entrada, String salt) {
        try {
            if (salt != null) {
                // The salt goes on both sides, so salt "s" and input "abc" give "sabcs".
                entrada = salt.concat(entrada).concat(salt);
            }

            // Line breaks are stripped after salting, so any in the salt are removed too.
            entrada = entrada.replace("\n", "").replace("\r", "");

            MessageDigest md = MessageDigest.getInstance(ALGORITMO_MD5);
            byte[] hash = md.digest(entrada.getBytes(ENCODING_UTF_8));
            // Signum 1 reads the digest as positive, and toString(16) drops leading zeros, so the
            // result can be shorter than 32 characters.
            return new BigInteger(1, hash).toString(16).toUpperCase();
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao gerar assinatura:", e);
        }
        return null;
    }

    public static String gerarHashMD5(String entrada) {
        return gerarHashMD5(entrada, null);
    }

    public static String gerarHashMD5ComSalt(String entrada) {
        return gerarHashMD5(entrada, SALT_MD5);
    }
}

/*
 * Encrypts and decrypts strings with AES under a key held in the class, exchanging ciphertext as
 * Base64 text. encryptAES turns text into bytes, enciphers them and Base64-encodes the result;
 * decryptAES undoes those steps in reverse order. Both reject blank input before any cipher is
 * built.
 */
package com.welmeren.winthor.framework.commons.crypt;

import java.security.Key;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.Validate;

/**
 * Classe auxiliar para criptografar e descripografar senhas de banco.
 * 
 * Para encriptografar e descriptografar base64, usar Aes.
 *
 */
public final class DatabaseCrypt {

    private static final String ALGORITHM = "AES";

    private static final byte[] KEY_WORD = new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * A new key spec is built from KEY_WORD on each call, and the same bytes serve both
     * directions.
     */
    private static Key generateKey() throws Exception {
        return new SecretKeySpec(KEY_WORD, ALGORITHM);
    }

    private DatabaseCrypt() {
        super();
    }

    /**
     * Validate.notBlank throws NullPointerException for null and IllegalArgumentException for
     * empty or whitespace-only text.
     */
    private static void validateArgument(String encryptedText) {
        Validate.notBlank(encryptedText, "Argumento informado inválido");
    }

    public static String decryptAES(String encryptedText) throws Exception {
        validateArgument(encryptedText);

        // Both methods pass the same transformation string, so they get the same provider default
        // mode and padding.
        Cipher chiper = Cipher.getInstance(ALGORITHM);
        chiper.init(Cipher.DECRYPT_MODE, generateKey());
        byte[] bytesValue = base64(encryptedText);
        // doFinal throws when the bytes are not ciphertext under this key; the bytes become text
        // in the platform default charset, matching getBytes in encryptAES.
        return new String(chiper.doFinal(bytesValue));
    }

    private static byte[] base64(String encryptedText) {
        // Text that is not valid Base64 makes decode throw IllegalArgumentException.
        return Base64.getDecoder().decode(encryptedText.getBytes());
    }

    public static String encryptAES(String plainText) throws Exception {
        validateArgument(plainText);

        Cipher chiper = Cipher.getInstance(ALGORITHM);
        chiper.init(Cipher.ENCRYPT_MODE, generateKey());
        byte[] encVal = chiper.doFinal(plainText.getBytes());
        return Base64.getEncoder().encodeToString(encVal);
    }
}

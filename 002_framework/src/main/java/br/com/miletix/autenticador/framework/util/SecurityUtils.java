/*
 * Reversibly turns text into uppercase hex pairs and back with a fixed key. criptografar writes a
 * random offset as the first pair, then encodes each character as (character + previous value) mod
 * 255, XORed with the next key character in turn. descriptografar reads that offset back and
 * undoes each step in the same order with the same key.
 */
package br.com.miletix.autenticador.framework.util;

import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SecurityUtils {
	
	private static final Logger logger = LoggerFactory
			.getLogger(SecurityUtils.class);

	/**
	 * Chave de criptografia
	 */
	public static final String KEY = "CHAVE_DE_CRIPTOGRAFIA_AQUI";
	
	/**
	 * Criptografa um texto
	 * 
	 * @param texto
	 *            Texto a ser criptografado
	 * 
	 * @return Texto criptografado
	 */
	public static String criptografar(String texto) {
		// Empty text yields null, and null text throws NullPointerException here.
		if(texto.isEmpty()){
			return null;
		}else{
			int KeyPos = 0;
			int SrcAsc = 0;
			String Dest = "";
			String Key = "CHAVE_DE_CRIPTOGRAFIA_AQUI";
			int KeyLen = Key.length();

			// Gera um OffSet aleatório
			Random random = new Random();
			// The offset is below the key length, so it fits in one hex pair.
			int OffSet = random.nextInt(Key.length());
			Dest = integerToHex(OffSet);

			try {
				for (char letra : texto.toCharArray()) {
					SrcAsc = (letra + OffSet) % 255;

					if (KeyPos < KeyLen) {
						KeyPos = KeyPos + 1;
					} else {
						KeyPos = 1;
					}

					SrcAsc = SrcAsc ^ (byte) Key.charAt(KeyPos - 1);
					Dest = Dest + integerToHex(SrcAsc);
					// Each output value becomes the offset for the next character; for example,
					// offset 3 and 'A' (65) give 68 before the XOR.
					OffSet = SrcAsc;
				}
				return Dest;
			} catch (Exception erro) {
				logger.error(erro.getMessage());
				return Dest;
			}
		}
	}

	/**
	 * Descriptografa um texto
	 * 
	 * @param texto
	 *            Texto a ser descriptografado
	 * 
	 * @return Texto descriptografado
	 */
	public static String descriptografar(String texto) {
		if(texto.isEmpty()){
			return null;
		}else{
			int KeyLen = 0;
			int KeyPos = 0;
			int OffSet = 0;
			String Dest = "";

			String Key = "CHAVE_DE_CRIPTOGRAFIA_AQUI";
			int SrcPos = 0;
			int SrcAsc = 0;
			int TmpSrcAsc = 0;

			KeyLen = Key.length();
			// The first pair is the offset, and the character pairs then start at index 2.
			OffSet = hexToInteger(texto.substring(0, 2));
			SrcPos = 3;

			try {
				do {
					SrcAsc = hexToInteger(texto.substring(SrcPos - 1,
							SrcPos + 1));

					if (KeyPos < KeyLen) {
						KeyPos = KeyPos + 1;
					} else {
						KeyPos = 1;
					}

					TmpSrcAsc = SrcAsc ^ (byte) Key.charAt(KeyPos - 1);

					// This undoes the mod 255 sum: offset 250 and XOR result 5 mean the sum
					// wrapped, giving 255 + 5 - 250 = 10.
					if (TmpSrcAsc <= OffSet) {
						TmpSrcAsc = 255 + TmpSrcAsc - OffSet;
					} else {
						TmpSrcAsc = TmpSrcAsc - OffSet;
					}

					Dest = Dest + (char) TmpSrcAsc;
					OffSet = SrcAsc;

					SrcPos = SrcPos + 2;
				} while (SrcPos < texto.length());

				return Dest;
			} catch (Exception erro) {
				logger.error(erro.getMessage());
				return Dest;
			}
		}
	}

	/**
	 * Converte hexadecimal para inteiro.
	 * 
	 * @param hex
	 *            Numero hexadecimal.
	 * 
	 * @return Inteiro.
	 */
	public static Integer hexToInteger(String hex) {
		return Integer.parseInt(hex, 16);
	}

	/**
	 * Converte inteiro para hexadecimal.
	 * 
	 * @param numero
	 *            Numero inteiro.
	 * 
	 * @return Hexadecimal.
	 */
	public static String integerToHex(Integer numero) {
		return String.format("%02X", numero);
	}
}

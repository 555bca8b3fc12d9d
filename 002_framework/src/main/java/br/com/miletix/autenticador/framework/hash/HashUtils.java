/*
 * Returns the uppercase hex MD5 of date, description, version and base code, with the base code
 * wrapped into CRLF-ended 76-character lines.
 */
package br.com.miletix.autenticador.framework.hash;

import org.springframework.util.DigestUtils;

public class HashUtils {

	public static String getHashAplicativo(final String dataFormatada, final String descricao, final int versao,final String codHashBase) {
		
		String codHashToEncode = codHashBase.replaceAll( "(.{76})", "$1\r\n" );
		
		// A base code whose non-zero length is a multiple of 76 already ends in CRLF.
		if(!codHashToEncode.endsWith("\n")) {
			codHashToEncode+="\r\n";
		}
		
		String finalStrToEncode = dataFormatada + descricao + versao + codHashToEncode;
		String finalEncode = DigestUtils.md5DigestAsHex(finalStrToEncode.getBytes()).toUpperCase();
		
		return finalEncode;
	}


}

/*
 * Prints two coordinates with the fractional part right-padded with zeros to six digits, so
 * "-9.66599" prints as "-9.665990" and "-35.735" as "-35.735000".
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import java.text.ParseException;

import org.apache.commons.lang.StringUtils;

public class Teste {

	public static void main(String[] args) throws ParseException {
		
		String[] array = new String[2];
		
		String latitude = "-9.66599";
		String longitude = "-35.735";
		
		System.out.println("teste");
		
		// The dot is escaped because split takes a regular expression.
		array = latitude.split("\\.");
		System.out.println(array[0] + "." + StringUtils.rightPad(array[1], 6, "0"));		
		
		array = longitude.split("\\.");
		System.out.println(array[0] + "." + StringUtils.rightPad(array[1], 6, "0"));		
	}
	
}

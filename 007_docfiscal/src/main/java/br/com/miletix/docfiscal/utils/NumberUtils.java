package br.com.miletix.docfiscal.utils;

public class NumberUtils {

    public static boolean isDigits(String str) {
	return org.apache.commons.lang.math.NumberUtils.isDigits(str);
    }

    public static boolean isNumber(String str) {
	return org.apache.commons.lang.math.NumberUtils.isNumber(str);
    }
    
    /**
     * Returns true unless str is all ASCII digits. Null, empty, signed or decimal text fails
     * isDigits.
     */
    public static boolean isInvalidoOuMenorQueZero(String str) {
        // Digits alone carry no sign, so any digit string, however long, is valid.
        return !isDigits(str);
    }

    /**
     * Returns 0 for null or unparsable text instead of throwing.
     */
    public static Long toLong(String str) {
	return org.apache.commons.lang.math.NumberUtils.toLong(str);
    }

}

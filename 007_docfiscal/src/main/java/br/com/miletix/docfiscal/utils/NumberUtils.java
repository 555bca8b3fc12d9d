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
    if (org.apache.commons.lang.math.NumberUtils.isDigits(str)) {
            if (new java.math.BigInteger(str).signum() < 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Returns 0 for null or unparsable text instead of throwing.
     */
    public static Long toLong(String str) {
	return org.apache.commons.lang.math.NumberUtils.toLong(str);
    }

}

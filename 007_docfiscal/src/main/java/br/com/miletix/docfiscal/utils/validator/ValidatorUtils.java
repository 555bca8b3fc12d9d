/*
 * Static checks used by Validator and by business code. Several of them, such as isNotEmpty, isCpf
 * and isCnpj, return only true and throw PCFException with ModelError.GENERAL instead of returning
 * false. Callers therefore get the failure as an exception.
 */
package br.com.miletix.docfiscal.utils.validator;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ModelError;

import org.apache.commons.lang.math.NumberUtils;

public class ValidatorUtils {

    /**
     * A String argument goes to the String overload. Any other object is a plain null comparison.
     */
    public static Boolean isNotNull(Object object) {

        if (object instanceof String) {
            return isNotNull((String) object);
        } else {
        	Boolean bool = null != object;
        	if(br.com.miletix.pcf.basic.utils.ValidatorUtils.isNull(bool)) {
        		throw new PCFException(ModelError.GENERAL, "validação de null falhou.");
        	}
            return bool;
        }
    }

    /**
     * The text "null", "NULL" or "Null" counts as absent, the same as a real null.
     */
    public static Boolean isNotNull(String object) {
        Boolean bool = true;
        if (object == null) {
            bool = false;
        } else if (object.equalsIgnoreCase("null")) {
            bool = false;
        }
        return bool;
    }

	/**
	 * A value that is not a String is checked through its toString text.
	 */
	public static Boolean isNotEmpty(Object string) {
        if (string instanceof String) {
        	return isNotEmpty((String) string);
        } else {
        	return isNotEmpty(string.toString());
        }
    }
	
	private static Boolean isNotEmpty(String string) {
    	Boolean bool = !string.isEmpty();
    	if(bool == Boolean.FALSE) {
    		throw new PCFException(ModelError.GENERAL, "validação de vazio falhou.");
    	}
        return bool;
    }

	/**
	 * Never returns false: an invalid CPF throws PCFException.
	 */
	public static Boolean isCpf(String string) {
		Boolean bool = ValidaCpf.isCpf(string);
		if(bool == Boolean.FALSE) {
    		throw new PCFException(ModelError.GENERAL, "validação de cadastro de pessoa física falhou.");
		}
		return bool;
	}

	/**
	 * Never returns false: an invalid CNPJ throws PCFException.
	 */
	public static Boolean isCnpj(String string) {
		Boolean bool = ValidaCnpj.isCnpj(string);
		if(bool == Boolean.FALSE) {			
    		throw new PCFException(ModelError.GENERAL, "validação de cadastro nacional de pessoa jurídica falhou.");
		}
		return bool;
	}

	public static Boolean isGretterThanZero(Double value) {
		// Double.compare puts -0.0 below 0.0 and NaN above every number, so -0.0 gives false and
		// NaN gives true.
		Boolean bool = Double.compare(value, 0D) > 0;
		return bool;
	}

	public static Boolean isIpv4Addres(Object value) {
		// The value is cast to String, so an argument of any other type throws ClassCastException.
		return InetUtils.checkIPv4((String) value);
	}
	
	/**
	 * Follows commons-lang: "1.5e3" and "0x1F" count as numbers.
	 */
	public static boolean isNumber(String str) {
	return NumberUtils.isNumber(str);
    }

    /**
     * Follows commons-lang: only the characters 0 to 9 count. "-1" and an empty string give false.
     */
    public static boolean isDigits(String str) {
	return NumberUtils.isDigits(str);
    }

}

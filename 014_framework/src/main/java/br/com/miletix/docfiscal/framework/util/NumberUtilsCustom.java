package br.com.miletix.docfiscal.framework.util;

import br.com.miletix.pcf.basic.utils.NumberUtils;

public class NumberUtilsCustom extends NumberUtils {
	
	public static boolean between(double n, double init, double end) {
		return n >= init && n <= end;
	}
	
	public static boolean between(String string, double init, double end) {
		try {
			double n = toDouble(string);
			return n >= init && n <= end;
		}
		catch (Exception e) {
			return false;
		}
	}
	
}

package br.com.miletix.docfiscal.utils.validator;

import java.util.regex.Pattern;

public final class InetUtils {

	private static final Pattern IPV4 = Pattern
			.compile("((25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])\\.){3}(25[0-5]|2[0-4][0-9]|1[0-9]{2}|[1-9]?[0-9])");

	private InetUtils() {
	}

	/**
	 * True for a dotted IPv4 address such as 192.168.0.10; null and host names are false.
	 */
	public static Boolean checkIPv4(String ip) {
		return ip != null && IPV4.matcher(ip.trim()).matches();
	}
}

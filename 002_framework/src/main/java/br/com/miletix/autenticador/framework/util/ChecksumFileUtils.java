package br.com.miletix.autenticador.framework.util;

import java.util.zip.CRC32;

/**
 * Checksum of a downloaded application binary, compared with the checksum the back-office
 * announces for it.
 */
public final class ChecksumFileUtils {

	private ChecksumFileUtils() {
	}

	/**
	 * CRC-32 of the bytes, as an unsigned value; null counts as no bytes.
	 */
	public static long checksum(byte[] dados) {
		CRC32 crc = new CRC32();
		if (dados != null) {
			crc.update(dados);
		}
		return crc.getValue();
	}
}

package br.com.miletix.repopc.docfiscal.validator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formato padrão das datas trocadas com o Backoffice e guardadas nos hashes dos parceiros, tokens e
 * cliente: dd/MM/yyyy HH:mm:ss.
 */
public class FormatUtils {

	private static final String FORMATO_DATA_PADRAO = "dd/MM/yyyy HH:mm:ss";

	/**
	 * @return a data no formato padrão, ou null para data nula
	 */
	public static String formatDataPadrao(Date data) {
		if (data == null) {
			return null;
		}
		return new SimpleDateFormat(FORMATO_DATA_PADRAO).format(data);
	}

	/**
	 * @return a data lida do formato padrão, ou null para texto vazio
	 * @throws IllegalArgumentException quando o texto não está no formato padrão
	 */
	public static Date parseDataFormatoPadrao(String data) {
		if (data == null || data.trim().isEmpty()) {
			return null;
		}
		SimpleDateFormat formato = new SimpleDateFormat(FORMATO_DATA_PADRAO);
		formato.setLenient(false);
		try {
			return formato.parse(data);
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data fora do formato " + FORMATO_DATA_PADRAO + ": " + data, e);
		}
	}
}

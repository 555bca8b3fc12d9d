package br.com.miletix.docfiscal.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formatos de data usados nos leiautes fiscais e na interface.
 */
public class DateUtils {

    /** Data e hora dos leiautes, sem fuso: 2024-01-31T14:05:00. */
    public static final String PATTERN_DATA_HORA = "yyyy-MM-dd'T'HH:mm:ss";
    /** Data e hora dos leiautes, com fuso: 2024-01-31T14:05:00-03:00. */
    public static final String PATTERN_DATA_HORA_TIMEZONE = "yyyy-MM-dd'T'HH:mm:ssXXX";
    /** Data e hora como o usuario le: 31/01/2024 14:05:00. */
    public static final String PATTERN_DATA_HORA_LOCALIZADO = "dd/MM/yyyy HH:mm:ss";
    /** Data como o usuario le: 31/01/2024. */
    public static final String PATTERN_DATA_LOCALIZADO = "dd/MM/yyyy";
    /** Data ISO 8601: 2024-01-31. */
    public static final String PATTERN_ISO_8601_DATE = "yyyy-MM-dd";

    private static final String PATTERN_NOME_DIRETORIO = "yyyy-MM";

    private DateUtils() {
    }

    /**
     * Nome da pasta (ano e mes) em que os XML de distribuicao de uma data sao guardados.
     *
     * @throws ParseException quando a data e nula
     */
    public static String formatDateNomeDiretorio(Date data) throws ParseException {
        if (data == null) {
            throw new ParseException("Data não informada", 0);
        }
        return new SimpleDateFormat(PATTERN_NOME_DIRETORIO).format(data);
    }

}

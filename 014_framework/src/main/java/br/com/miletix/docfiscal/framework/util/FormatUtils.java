package br.com.miletix.docfiscal.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Numeros e datas no formato dos leiautes fiscais: ponto como separador decimal, sem separador de
 * milhar, casas decimais fixas, arredondamento para cima a partir da metade. Valores nulos ou
 * vazios resultam em nulo, para que o campo fique fora do XML.
 */
public class FormatUtils {

    private static final int CASAS_PADRAO = 2;

    private FormatUtils() {
    }

    public static String formatDate(Date data, String pattern) {
        if (data == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(data);
    }

    /**
     * Le a data no inicio do texto; o que vier depois do padrao (por exemplo o fuso) e ignorado.
     *
     * @throws IllegalArgumentException quando o texto nao segue o padrao
     */
    public static Date formatDate(String data, String pattern) {
        if (data == null || data.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(data.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Data '" + data + "' fora do formato " + pattern, e);
        }
    }

    public static String formatDouble(Number valor) {
        return formatDouble(valor, CASAS_PADRAO);
    }

    public static String formatDouble(String valor) {
        return formatDouble(valor, CASAS_PADRAO);
    }

    public static String formatDouble(Number valor, int casas) {
        return formatDouble(valor, casas, '.');
    }

    public static String formatDouble(String valor, int casas) {
        return formatDouble(toBigDecimal(valor), casas);
    }

    /**
     * @param separador separador decimal do texto gerado
     */
    public static String formatDouble(Number valor, int casas, char separador) {
        BigDecimal arredondado = arredondar(valor, casas);
        if (arredondado == null) {
            return null;
        }
        return arredondado.toPlainString().replace('.', separador);
    }

    /**
     * Le o numero do texto (ponto ou virgula como separador decimal) e o devolve arredondado.
     *
     * @param separador separador decimal do texto intermediario
     */
    public static Double formatDouble(String valor, int casas, char separador) {
        return stringToDouble(valor, casas, separador);
    }

    public static Double stringToDouble(String valor, int casas, char separador) {
        String texto = formatDouble(toBigDecimal(valor), casas, separador);
        return texto == null ? null : Double.valueOf(texto.replace(separador, '.'));
    }

    private static BigDecimal arredondar(Number valor, int casas) {
        if (valor == null) {
            return null;
        }
        BigDecimal decimal = valor instanceof BigDecimal ? (BigDecimal) valor : new BigDecimal(valor.toString());
        return decimal.setScale(casas, RoundingMode.HALF_UP);
    }

    private static BigDecimal toBigDecimal(String valor) {
        if (valor == null || valor.trim().isEmpty()) {
            return null;
        }
        String texto = valor.trim();
        if (texto.indexOf('.') < 0) {
            texto = texto.replace(',', '.');
        }
        return new BigDecimal(texto);
    }

}

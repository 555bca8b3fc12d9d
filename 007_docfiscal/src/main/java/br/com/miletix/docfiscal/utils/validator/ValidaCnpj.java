/*
 * Checks a Brazilian CNPJ by its two mod-11 check digits and prints it with a mask. isCnpj first
 * checks the shape with a regular expression. It then computes each check digit over the preceding
 * digits and compares them with positions 12 and 13.
 */
package br.com.miletix.docfiscal.utils.validator;

import java.util.InputMismatchException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ValidaCnpj {

    /**
     * Index of the last base digit for each check digit: 11 covers the first 12 digits, and 12
     * covers those plus the first check digit.
     */
    final static Integer TAM_STR_PRIM_DIG_VERIFICADOR = 11;
    final static Integer TAM_STR_PRIM_SEG_VERIFICADOR = 12;

    public static boolean isCnpj(String cnpj) {

        if (validarSequencia(cnpj)) {
            try {
                char primDigitoVerificador = calcularDigitoVerificador(TAM_STR_PRIM_DIG_VERIFICADOR, cnpj);
                char segDigitoVerificador = calcularDigitoVerificador(TAM_STR_PRIM_SEG_VERIFICADOR, cnpj);
                if ((primDigitoVerificador == cnpj.charAt(12)) && (segDigitoVerificador == cnpj.charAt(13))) {
                    return true;
                } else {
                    return false;
                }
            } catch (InputMismatchException erro) {
                return false;
            }
        } else {
            return false;
        }

    }

    private static boolean validarSequencia(String cnpj) {
        // The value must be exactly 14 digits, and the lookahead rejects a single repeated digit
        // such as 00000000000000, which would otherwise pass the mod-11 test.
        String regex = "(?!(\\d)\\1{13})\\d{14}";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(cnpj);
        return mat.matches();
    }

    private static char calcularDigitoVerificador(int tamStrCnpj, String cnpj) {
        char digitoVerificador;
        int sm = 0;
        int peso = 2;
        int num;
        int r;

        // Walks from right to left with weights 2 to 9 that wrap around. For 112223330001 the sum
        // is 102, 102 % 11 = 3, and the digit is 11 - 3 = 8.
        for (int i = tamStrCnpj; i >= 0; i--) {
            num = cnpj.charAt(i) - 48;
            sm = sm + (num * peso);
            peso = peso + 1;
            if (peso == 10) {
                peso = 2;
            }
        }

        r = sm % 11;
        // A remainder of 0 or 1 maps to the digit '0', so the result is always a single character
        // from '0' to '9'.
        if ((r == 0) || (r == 1)) {
            digitoVerificador = (char) ((0) + 48);
        } else {
            digitoVerificador = (char) ((11 - r) + 48);
        }

        return digitoVerificador;
    }

    /**
     * Needs at least 14 characters. 11222333000181 prints as 11.222.333.0001-81.
     */
    public static String imprimeCNPJ(String cnpj) {
        return (cnpj.substring(0, 2) + "." + cnpj.substring(2, 5) + "."
                + cnpj.substring(5, 8) + "." + cnpj.substring(8, 12)
                + "-" + cnpj.substring(12, 14));
    }
}

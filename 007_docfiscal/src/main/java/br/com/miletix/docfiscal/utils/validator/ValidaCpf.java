/*
 * Checks a Brazilian CPF by its two mod-11 check digits and prints it with a mask. isCpf first
 * makes sure the value is 11 digits and not one repeated digit. It then computes each check digit
 * with descending weights and compares them with positions 9 and 10.
 */
package br.com.miletix.docfiscal.utils.validator;

import java.util.InputMismatchException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ValidaCpf {

    /**
     * The first digit weights the 9 base digits from 10 down to 2. The second weights the first 10
     * digits, including the first check digit, from 11 down to 2.
     */
    final static Integer PESO_PRIM_DIG_VERIFICADOR = 10;
    final static Integer TAM_STR_PRIM_DIG_VERIFICADOR = 9;
    final static Integer PESO_SEG_DIG_VERIFICADOR = 11;
    final static Integer TAM_STR_SEG_DIG_VERIFICADOR = 10;

    public static boolean isCpf(String cpf) {

        if (validarSequencia(cpf)) {
            try {

                char primDigitoVerificador = calcularDigitoVerificador(PESO_PRIM_DIG_VERIFICADOR, TAM_STR_PRIM_DIG_VERIFICADOR, cpf);
                char segDigitoVerificador = calcularDigitoVerificador(PESO_SEG_DIG_VERIFICADOR, TAM_STR_SEG_DIG_VERIFICADOR, cpf);
                if ((primDigitoVerificador == cpf.charAt(9)) && (segDigitoVerificador == cpf.charAt(10))) {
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

    private static char calcularDigitoVerificador(int paramPeso, int tamStrCpf, String cpf) {
        char digitoVerificador;
        int sm = 0;
        int peso = paramPeso;

        // For 529982247 the weighted sum is 295, 295 % 11 = 9, r = 2, and the first check digit is
        // '2'. The second pass over 5299822472 gives 347, r = 5, and the full value is
        // 52998224725.
        for (int i = 0; i < tamStrCpf; i++) {
            int num = cpf.charAt(i) - 48;
            sm = sm + (num * peso);
            peso--;
        }
        int r = 11 - (sm % 11);
        // Results of 10 and 11 cannot be a single digit, so both map to '0'.
        if ((r == 10) || (r == 11)) {
            digitoVerificador = (char) ((0) + 48);
        } else {
            digitoVerificador = (char) (r + 48);
        }
        return digitoVerificador;
    }

    private static boolean validarSequencia(String cpf) {

        // The lookahead rejects 11 copies of one digit, such as 11111111111. Those sequences would
        // satisfy the check-digit math.
        String regex = "(?!(\\d)\\1{10})\\d{11}";
        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(cpf);
        return mat.matches();
    }

    /**
     * Needs at least 11 characters. 52998224725 prints as 529.982.247-25.
     */
    public static String imprimeCPF(String cpf) {
        return (cpf.substring(0, 3) + "." + cpf.substring(3, 6) + "."
                + cpf.substring(6, 9) + "-" + cpf.substring(9, 11));
    }
}

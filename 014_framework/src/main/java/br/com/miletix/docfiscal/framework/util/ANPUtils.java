package br.com.miletix.docfiscal.framework.util;

/**
 * Codigo de produto da tabela da ANP (agencia do petroleo): nove digitos, diferente de zero.
 */
public class ANPUtils {

    private ANPUtils() {
    }

    /**
     * @return true quando o texto e um codigo de produto ANP; nulo, vazio, "null" ou zero nao sao.
     */
    public static boolean isAnp(String codigoAnp) {
        return codigoAnp != null && codigoAnp.trim().matches("[0-9]{9}") && Long.parseLong(codigoAnp.trim()) > 0;
    }

}

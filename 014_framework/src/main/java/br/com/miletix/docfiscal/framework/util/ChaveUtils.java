package br.com.miletix.docfiscal.framework.util;

import java.security.SecureRandom;

/**
 * Codigo numerico (8 digitos) que compoe a chave de acesso dos documentos fiscais.
 */
public class ChaveUtils {

    private static final int TAMANHO_CODIGO = 8;
    private static final SecureRandom RANDOM = new SecureRandom();

    private ChaveUtils() {
    }

    /**
     * Mantem o codigo ja gravado para o documento, completado com zeros a esquerda (a coluna
     * numerica do banco perde esses zeros); sem codigo numerico valido, sorteia um novo.
     */
    public static String gerarCodigoNumericoChave(String codNumerico) {
        String codigo = codNumerico == null ? "" : codNumerico.trim();
        if (codigo.matches("[0-9]{1," + TAMANHO_CODIGO + "}") && Long.parseLong(codigo) > 0) {
            return String.format("%0" + TAMANHO_CODIGO + "d", Long.parseLong(codigo));
        }
        return obterCodigoNumericoAleatorio();
    }

    /**
     * Codigo aleatorio de 8 digitos, sem zero a esquerda, para que sobreviva intacto a gravacao
     * numerica no banco.
     */
    public static String obterCodigoNumericoAleatorio() {
        return String.valueOf(10000000 + RANDOM.nextInt(90000000));
    }

}

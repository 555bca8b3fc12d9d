package br.com.miletix.docfiscal.framework.util;

import br.com.miletix.autenticador.framework.util.SecurityUtils;

/**
 * Criptografia de texto do docfiscal: a mesma rotina (criptografar/descriptografar, texto em
 * hexadecimal) de SecurityUtils, usada na exportacao/importacao das configuracoes e na leitura da
 * configuracao antiga do guardiao.
 */
public class CryptUtil extends SecurityUtils {

    /**
     * Descriptografa um valor da configuracao antiga do guardiao; valor ausente fica nulo.
     */
    public static String DescriptografarTexto(String texto) {
        if (texto == null || texto.isEmpty()) {
            return null;
        }
        return descriptografar(texto);
    }

}

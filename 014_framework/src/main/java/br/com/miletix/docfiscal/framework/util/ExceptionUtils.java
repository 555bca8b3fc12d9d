package br.com.miletix.docfiscal.framework.util;

/**
 * Mensagens da cadeia de causas de uma excecao.
 */
public class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Junta, com o separador, as mensagens das causas da excecao (sem a da propria excecao), da
     * mais externa para a mais interna, ate o limite informado.
     */
    public static String getCausesMessages(Exception e, int limite, String separador) {
        StringBuilder sb = new StringBuilder();
        Throwable causa = e == null ? null : e.getCause();
        for (int i = 0; i < limite && causa != null; i++) {
            if (sb.length() > 0) {
                sb.append(separador);
            }
            String mensagem = causa.getLocalizedMessage();
            sb.append(mensagem != null ? mensagem : causa.getClass().getName());
            causa = causa.getCause() == causa ? null : causa.getCause();
        }
        return sb.toString();
    }

}

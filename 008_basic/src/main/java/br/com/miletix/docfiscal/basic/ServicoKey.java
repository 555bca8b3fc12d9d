/*
 * Lists eleven operation names as camel-case string constants for use as keys; the class has no
 * behaviour, and every value is distinct.
 */
package br.com.miletix.docfiscal.basic;

public class ServicoKey {

    public static final String DOWNLOAD = "download";
    public static final String CONS_DESTINATARIO = "consDestinatario";
    public static final String CONS_CADASTRO = "consCadastro";
    public static final String CONS_PROTOCOLO = "consProtocolo";
    public static final String STATUS_SERVICO = "statusServico";
    public static final String INUTILIZACAO = "inutilizacao";
    public static final String AUTORIZACAO = "autorizacao";
    public static final String RECEPCAO = "recepcao";
    /**
     * This value begins with RECEPCAO's value "recepcao", so prefix matching would not tell the
     * two apart.
     */
    public static final String RECEPCAO_EVENTO = "recepcaoEvento";
    public static final String RET_AUTORIZACAO = "retAutorizacao";
    public static final String RET_RECEPCAO = "retRecepcao";

}

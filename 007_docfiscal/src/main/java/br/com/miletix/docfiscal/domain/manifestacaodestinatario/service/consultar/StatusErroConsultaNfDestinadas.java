/*
 * Error codes 99901 to 99906, each with a fixed message for the destined-note query, exposed as
 * text so they can go straight into a status or a log line.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

public enum StatusErroConsultaNfDestinadas {

    GERAR_XML(99901, "ERRO AO GERAR XML DE CONSULTA DESTINADOS"),
    REALIZAR_CONSULTA(99902, "NAO FOI POSSIVEL REALIZAR A CONSULTA NO WEBSERVICE DE CONSULTA CADASTRO DESTINADOS"),
    CONSUMO_WEB_SERVICE(99903, "ERRO AO CONSUMIR WEBSERVICE"),
    RESPOSTA_WEB_SERVICE(99904, "ERRO NA RESPOSTA DA CONSULTA DO WEBSERVICE"),
    NENHUM_DOCUMENTO_ENCONTRADO(99905, "RETORNADO STATUS 138 (DOCUMENTO LOCALIZADO), POREM A SEFAZ NAO RETORNOU NENHUM DOCUMENTO"),
    GRAVAR_CONSULTAS(99906, "NAO FOI POSSIVEL GRAVAR DADOS DA CONSULTA DESTINADA, FAVOR VERIFICAR LOG DO SERVIDOR NFE");

    private int codigo;
    private String mensagem;

    private StatusErroConsultaNfDestinadas(final int codigo, final String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    /**
     * The code is returned as text, so concatenating it joins it directly to the message:
     * GERAR_XML logs as "99901ERRO AO GERAR XML DE CONSULTA DESTINADOS".
     */
    public String getCodigo() {
        return String.valueOf(codigo);
    }

    public String getMensagem() {
        return mensagem;
    }
}

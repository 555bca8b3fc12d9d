/*
 * Error statuses for the manifestation flow, each pairing a numeric code with a fixed uppercase
 * message; the validators build ManifestacaoDestinatarioException from these constants, and
 * getCodigo and getMensagem expose the pair.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

public enum StatusErroManifestacao {

     /**
      * Codes are not declared in numeric order (99904 comes before 99903 in the first group), but
      * all thirteen are distinct, so a code identifies exactly one constant.
      */
     ATUALIZACAO_DADOS_MANIFESTACAO (99900, "ERRO AO ATUALIZAR DADOS MANIFESTACAO")
    ,GERAR_XML                      (99901, "ERRO AO GERAR ARQUIVO XML")
    ,ASSINAR_ARQUIVO                (99902, "ERRO AO ASSINAR O ARQUIVO XML")
    ,ERRO_NO_ENVIO                  (99904, "NAO FOI POSSIVEL REALIZAR O ENVIO NO WEBSERVICE DE MANIFESTACAO")
    ,OBTER_RESOSTA                  (99906, "ERRO NA RESPOSTA DA CONSULTA DO WEBSERVICE")
    ,RETORNO_VAZIO                  (99907, "SEFAZ RETORNOU 128-LOTE PROCESSADO, MAIS NAO RETORNOU AS INFORMACOES (FALHA NO SEFAZ)")
    ,CONSULTA_DESTINADOS            (99905, "NAO FOI POSSIVEL REALIZAR A CONSULTA NO WEBSERVICE DE CONSULTA CADASTRO DESTINADOS")
    ,GERARACAO_DE_LOTE              (99903, "NAO FOI POSSIVEL GERAR O LOTE PARA ENVIO")




    ,CERTIFICADO_NAO_ENCONTRADO         (99962,"CERTIFICADO NAO ENCONTRADO")
    ,OBTENCAO_DO_CERTIFICADO            (99963,"ERRO AO BUSCAR O CERTIFICADO")
    ,ERRO_CONSULTAR_NFS_DESTINADAS      (99964,"ERRO AO CONSULTAR NFS DESTINADAS")
    ,SERIALIZACAO_DA_RESPOSTA           (99965,"ERRO SERIALIZAR A RESPOSTA DA MANISFESTACAO")
    ,SEM_DADOS_A_MANIFESTAR             (99966,"NAO FOI ENCONTRADO NENHUM DADO A SER MANIFESTADO")
    ;

    private int codigo;
    private String mensagem;

    StatusErroManifestacao(int codigo, String mensagem) {
        this.codigo = codigo;
        this.mensagem = mensagem;
    }

    /**
     * Returns the code as text, e.g. GERAR_XML gives "99901"; there is no reverse lookup from code
     * to constant.
     */
    public String getCodigo() {
        return String.valueOf(codigo);
    }

    public String getMensagem() {
        return mensagem;
    }
}

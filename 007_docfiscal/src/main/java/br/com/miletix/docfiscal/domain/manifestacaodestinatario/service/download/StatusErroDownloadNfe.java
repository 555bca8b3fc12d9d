/*
 * Error catalogue for the download flow. Each constant pairs a numeric code string with upper-case
 * text, read back through getCodigo and getMensagem.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

public enum StatusErroDownloadNfe {
    SERIALIZAR_RESPOSTA_DOWNLOAD("99965","ERRO SERIALIZAR A RESPOSTA DO DOWNLOAD"),
	NENHUMA_NFE_ENCONTRADA("99966","NAO FOI ENCONTRADO NENHUMA NF-E PARA DOWNLOAD"),
    GERAR_LOTE_ENVIO("99903","NAO FOI POSSIVEL GERAR O LOTE PARA ENVIO"),
    CONSUMO_WEB_SERVICE("99905","NAO FOI POSSIVEL REALIZAR A CONSULTA NO WEBSERVICE DE DOWNLOAD"),
    GRAVACAO_NFE_XML("99909","NAO FOI POSSIVEL GRAVAR O XML NO BANCO DE DADOS"),
    ATUALIZACAO_DADOS_DOWNLOAD("99900","ERRO AO ATUALIZAR DADOS DONWLOAD");

    private String descricao;
    /**
     * Holds the code, e.g. 99909 for GRAVACAO_NFE_XML, and getCodigo returns it; descricao backs
     * getMensagem.
     */
    private String status;

    StatusErroDownloadNfe(String status, String descricao){
            this.status = status;
            this.descricao = descricao;
    }

    public String getCodigo(){
            return status;
    }

    public String getMensagem(){
            return descricao;
    }

}

/*
 * Maps each NFe processing-order option to a short code and a display description, so that a
 * stored code can be turned back into its option with getBySigla.
 */
package br.com.miletix.docfiscal.domain.configuracao;

public enum TipoOrdemProcessamentoNfe {

    NENHUM("N", "Nenhuma ordena\u00e7\u00e3o espec\u00edfica"), NUM_TRANSACAO("NT", "N\u00famero de transa\u00e7\u00e3o"),
    CODIGO_FILIAL("CF", "C\u00f3digo da filial"), NUMERO_NOTA("NF", "N\u00famero da nota"),
    NUMERO_CAR("NC", "N\u00famero do carregamento"), SIGLA_UF_D("UD", "UF do destinat\u00e1rio"),
    SIGLA_UF_E__CODIGO_FILIAL("UF", "UF do emitente e filial"),
    CODIGO_FILIAL__NUMERO_NOTA("FN", "Filial e n\u00famero de nota");

    private String sigla;
    private String descricao;

    private TipoOrdemProcessamentoNfe(String sigla, String descricao) {
        this.sigla = sigla;
        this.descricao = descricao;
    }

    public String getSigla() {
        return sigla;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Scans all constants and compares codes exactly and case-sensitively; a null or unknown code
     * falls back to NENHUM and never to null. For example, "FN" gives CODIGO_FILIAL__NUMERO_NOTA
     * and "fn" gives NENHUM.
     */
    public static TipoOrdemProcessamentoNfe getBySigla(String sigla) {
        for (TipoOrdemProcessamentoNfe val : TipoOrdemProcessamentoNfe.values()) {
            if (val.getSigla().equals(sigla)) {
                return val;
            }
        }

        return NENHUM;
    }
}

/*
 * Maps the four recipient-manifestation event types between a numeric situation, a six-digit event
 * code and a description; both static finders scan values() linearly and throw a RuntimeException
 * when nothing matches.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

public enum TipoEventoManistacao {

     CONFIRMACAO_DA_OPERACAO        (1, "210200", "Confirmacao da Operacao"     )
    ,DESCONHECIMENTO_DA_OPERACAO    (2, "210220", "Desconhecimento da Operacao" )
    ,OPERACAO_NAO_REALIZADA         (3, "210240", "Operacao nao Realizada"      )
    ,CIENCIA_DA_OPERACAO            (4, "210210", "Ciencia da Operacao"         )
    ;

    /**
     * Numeric situation used only by getPorSituacao; no getter exposes it.
     */
    private int situacao;
    private String codigo;
    private String descricao;

    TipoEventoManistacao(int situacao, String codigo, String descricao) {
        this.situacao = situacao;
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * For example, getPorSituacao(4) returns CIENCIA_DA_OPERACAO, whose getCodigoEvento() is
     * "210210"; an input of 5 throws.
     */
    public static TipoEventoManistacao getPorSituacao(int situacao) {
        for (TipoEventoManistacao tipo : TipoEventoManistacao.values()) {
            if (tipo.situacao == situacao) {
                return tipo;
            }
        }

        throw new RuntimeException("Situação do evento de manifestação inválido: " + situacao);
    }

    /**
     * Compares with the constant's code as receiver, so a null argument matches nothing and ends
     * in the exception, whose message then shows "null".
     */
    public static TipoEventoManistacao getPorCodEvento(String codigo) {
        for (TipoEventoManistacao tipo : TipoEventoManistacao.values()) {
            if (tipo.codigo.equals(codigo)) {
                return tipo;
            }
        }

        throw new RuntimeException("Código do evento de manifestação inválido: " + codigo);
    }

    public String getDescricaoEvento() {
        return descricao;
    }

    public String getCodigoEvento() {
        return codigo;
    }
}

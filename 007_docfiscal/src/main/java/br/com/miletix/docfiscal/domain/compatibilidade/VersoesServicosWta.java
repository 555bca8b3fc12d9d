/*
 * Pairs each service name with a fixed version string, both exposed read-only through getNome and
 * getVersao, with no lookup or comparison logic of its own.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

public enum VersoesServicosWta {
    WINTHOR_FISCAL("winthor-fiscal", "1.0.25.2"),
    WINTHOR_VENDAS("winthor-venda", "0.2.2"),
    WINTHOR_PRODUTO("winthor-produto", "0.0.21"),
    WINTHOR_FERRAMENTA_SERVIDOR("winthor-ferramenta-servidor", "1.9.3");

    private final String nome;
    private final String versao;

    VersoesServicosWta(String nome, String versao) {
        this.nome = nome;
        this.versao = versao;
    }

    public String getNome() {
        return nome;
    }

    public String getVersao() {
        return versao;
    }
}

/*
 * Associates numbered options with the full version required for each major and minor release, and
 * looks that version up from a caller's version string. Each constant pairs an option number with
 * a Model keyed by major version whose values are String arrays of full versions. obterVersao
 * matches the option and the minor part, returning the matching entry or null when nothing
 * matches.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

public enum VersoesPCSIS500 {

    /* 28. Atualizar pacote de regras fiscais */
    ATUALIZAR_PACOTE_REGRAS_FISCAIS(28,
            Models.newModel().add("29", new String[] {"29.00.105.002", "29.03.26.2", "29.04.00.256", "29.05.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 116. Atualizar pacote do framework PC */
    ATUALIZAR_PACOTE_FRAMEWORK_PC(116,
            Models.newModel().add("29", new String[] {"29.00.00.00", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 37. Triggers de gravação de histórico para informações fiscais */
    TRIGGERS_GRAVACAO_HISTORICO_INFORMACOES_FISCAIS(37,
            Models.newModel().add("29", new String[] {"29.00.190.003", "29.06.26.002"})
                             .add("30", new String[] {"30.00.02.018", "30.01.00.000", "30.02.00.000"})),

    /*70. Log PCNFENT - PCNFENT_DADOS_INICIAIS*/
    LOG_PCNFENT_TRG_PCNFENT_DADOS_INICIAIS(70,
            Models.newModel().add("29", new String[] {"29.00.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /*71. Log PCNFSAID - PCNFSAID_DADOS_INICIAIS*/
    LOG_PCNFSAID_TRG_PCNFSAID_DADOS_INICIAIS(71,
            Models.newModel().add("29", new String[] {"29.00.112.003", "29.03.33.004", "29.04.02.014", "29.05.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /*117. Trigger de DELETE - FRAMEWORK X*/
    TRG_X_DELETE(117,
            Models.newModel().add("29", new String[] {"29.00.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),
    /*152. Altera Data Vencimento nos Titulos*/
    ALTERA_DATA_VENCIMENTO_TITULOS(152,
            Models.newModel().add("29", new String[] {"29.00.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"}))
    ;

    /**
     * Constants are declared out of numeric order (28, 116, 37, ...); lookups compare this number,
     * not the ordinal, so reordering does not change results.
     */
    private final int opcao;
    private final Model versoes;

    VersoesPCSIS500(int opcao, Model versoes) {
        this.opcao = opcao;
        this.versoes = versoes;
    }

    public int getOpcao() {
        return this.opcao;
    }

    public Model getVersoes() {
        return this.versoes;
    }

    public String obterVersao(String versao, int opcao) {
        // A versao under five characters throws StringIndexOutOfBoundsException.
        String base = versao.substring(0, 2);
        String prefixo = versao.substring(3, 5);

        for (VersoesPCSIS500 versoes : values()) {
            if (versoes.getVersoes().containsKey(base)) {
                for (String versaoCompleta : (String[]) versoes.getVersoes().get(base)) {
                    String versaoPrefixo = versaoCompleta.substring(3, 5);

                    if ((versoes.getOpcao() == opcao) &&
                        (prefixo.equals(versaoPrefixo))) {
                        return versaoCompleta;
                    }
                }
            }
        }
        return null;
    }
}

/*
 * Maps each numbered option to the full versions it needs per major release and resolves the
 * matching full version for a caller's version string. Every constant carries an option number and
 * a Model keyed by a two-character major version such as "29" or "30", each key holding a String
 * array with one full version per minor release. obterVersao reads the major and minor parts of
 * the given version, finds the constant with the requested option, and returns the array entry
 * sharing that minor part.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

public enum VersoesPCSIS1460 {

    /* 1. Tabela de dados - Cidades */
    TABELA_CIDADES(1,
            Models.newModel().add("29", new String[] {"29.00.00.00" , "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 2. Tabela de dados - Estados */
    TABELA_ESTADOS(2,
            Models.newModel().add("29", new String[] {"29.00.00.00" , "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 3. Tabela de dados - Paises */
    TABELA_PAISES(3,
            Models.newModel().add("29", new String[] {"29.00.00.00" , "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 4. Tabela de dados - Mensagem */
    TABELA_MENSAGEM(4,
            Models.newModel().add("30", new String[] {"30.00.23.005", "30.01.06.005", "30.03.00.011"})),

    /* 5. Leiaute de TABELA CNAE */
    TABELA_CNAE(5,
            Models.newModel().add("29", new String[] {"29.00.51.003", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 6. CONTROLE DE SEQUÊNCIA NUMÉRICA DE NOTA FISCAL ELETRÔNICA */
    CONTROLE_NUMERO_NFE(6,
            Models.newModel().add("29", new String[] {"29.00.48.009", "29.03.06.009", "29.04.00.080", "29.05.04.009", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 7. CONTROLE DE SEQUÊNCIA NUMÉRICA DE CONHECIMENTO ELETRÔNICO */
    CONTROLE_NUMERO_CTE(7,
            Models.newModel().add("29", new String[] {"29.00.02.044", "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 8. CONHECIMENTO ELETRÔNICO */
    FUNCAO_CTE(8,
            Models.newModel().add("29", new String[] {"29.00.95.003", "29.06.12.003"})
                             .add("30", new String[] {"30.00.02.024", "30.01.00.000", "30.02.00.000"})),

    /* 9. NOTA FISCAL ELETRÔNICA */
    FUNCAO_NFE(9,
            Models.newModel().add("29", new String[] {"29.00.94.003", "29.06.11.003"})
                             .add("30", new String[] {"30.00.02.018", "30.01.00.000", "30.02.00.000"})),

    /* 10. CARTA CORREÇÃO ELETRÔNICA */
    FUNCAO_CCE(10,
            Models.newModel().add("29", new String[] {"29.00.00.00", "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 11. Leiaute de Códigos de Cancelamento de Notas Fiscais */
    CODIGOS_CANCELAMENTO(11,
            Models.newModel().add("29", new String[] {"29.00.00.00", "29.06.00.00"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 16. Duplicação de Notas de Serviço */
    FUNCAO_DUPLICACAONOTASVC(16,
            Models.newModel().add("29", new String[] {"29.00.28.002", "29.02.05.002", "29.03.00.026", "29.05.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /* 17. Cancelamento de Notas de Serviço */
    FUNCAO_CANCELAMENTONOTASVC(17,
            Models.newModel().add("29", new String[] {"29.00.28.002", "29.02.05.002", "29.03.00.026", "29.05.00.000", "29.06.00.000"})
                             .add("30", new String[] {"30.00.00.000", "30.01.00.000", "30.02.00.000"}))
    ;

    /**
     * Option number matched by obterVersao, independent of declaration order; if two constants
     * shared a number, the first declared one with a matching entry would win.
     */
    private final int opcao;
    private final Model versoes;

    VersoesPCSIS1460(int opcao, Model versoes) {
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
        String base = versao.substring(0, 2);
        String prefixo = versao.substring(3, 5);

        for (VersoesPCSIS1460 versoes : values()) {
            if (versoes.getVersoes().containsKey(base)) {
                // The cast relies on every table value being a String array, as each add call here
                // supplies.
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

/*
 * Resolves a caller's version string against two option codes, each tied to a table from a
 * two-character major key to full dotted version strings. The rule is the one used by
 * VersoesPCINFTAB.obterVersao: match the option code and the characters at zero-based positions 3
 * and 4, then return the stored entry or null.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

public enum VersoesPCSIS1068 {

    GET_CODIGO_BENEFICIO_FISCAL(6, Models.newModel()
            .add("29", new String[]{"29.00.25.007", "29.04.05.008", "29.05.00.012", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PROC_COD_BENEFICIO_FISCAL_NFE(11, Models.newModel()
            .add("29", new String[]{"29.00.25.007", "29.04.05.008", "29.05.00.012", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    ;

    private final int opcao;
    private final Model versoes;

    VersoesPCSIS1068(int opcao, Model versoes) {
        this.opcao = opcao;
        this.versoes = versoes;
    }

    public int getOpcao() {
        return opcao;
    }

    public Model getVersoes() {
        return versoes;
    }

    public String obterVersao(final String versao, final int opcao) {
        final String base = versao.substring(0, 2);
        final String prefixo = versao.substring(3, 5);

        for (VersoesPCSIS1068 versoes : VersoesPCSIS1068.values()) {
            if (versoes.getVersoes().containsKey(base)) {
                for (final String versaoCompleta : (String[]) versoes.getVersoes().get(base)) {

                    final String versaoPrefixo = versaoCompleta.substring(3, 5);

                    if (versoes.getOpcao() == opcao && prefixo.equals(versaoPrefixo)) {
                        return versaoCompleta;
                    }
                }
            }
        }

        return null;
    }
}

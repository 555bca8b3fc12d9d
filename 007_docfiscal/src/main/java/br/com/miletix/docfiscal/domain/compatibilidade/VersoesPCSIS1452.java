/*
 * Holds a version table for one option number and resolves a full version string from a partial
 * one. Its single constant pairs option 1 with a Model keyed by the two-character major version,
 * each key holding a String array of full versions. obterVersao finds the constant with the
 * requested option and returns the entry whose two characters after the first dot match the input.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

public enum VersoesPCSIS1452 {

    /* 1. Força atualização */
    FORCA_ATUALIZACAO(1,
            Models.newModel().add("29", new String[] {"29.00.67.016", "29.06.07.016"})
                             .add("30", new String[] {"30.00.02.029", "30.01.00.000", "30.02.00.000"})),

    ;

    private final int opcao;
    private final Model versoes;

    VersoesPCSIS1452(int opcao, Model versoes) {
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

        for (VersoesPCSIS1452 versoes : values()) {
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

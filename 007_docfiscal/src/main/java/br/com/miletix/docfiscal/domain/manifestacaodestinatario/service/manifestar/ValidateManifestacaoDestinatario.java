/*
 * Static guard checks for the manifestation flow; each throws ManifestacaoDestinatarioException
 * with a StatusErroManifestacao and otherwise returns without effect.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.pcf.basic.models.ListModel;

public class ValidateManifestacaoDestinatario {

    public static void notNull(String xml){
        if (xml == null)  throw new ManifestacaoDestinatarioException(StatusErroManifestacao.OBTER_RESOSTA);
    }

    public static void validarLote(String lote) {
        if(lote == null || lote.isEmpty())
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.GERARACAO_DE_LOTE);
    }

    /**
     * Flags any response containing the text "ERRO:" anywhere, case-sensitive; it calls contains
     * on the argument, so a null must be caught earlier, as notNull does with the same status.
     */
    public static void validarSeHouveErro(String resposta) {
        if (resposta.contains("ERRO:")) {
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.OBTER_RESOSTA);
        }
    }

    public static void validarDadosAManistar(ListModel notasAManifestar) {
        if(notasAManifestar == null || notasAManifestar.isEmpty())
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.SEM_DADOS_A_MANIFESTAR);
    }
}

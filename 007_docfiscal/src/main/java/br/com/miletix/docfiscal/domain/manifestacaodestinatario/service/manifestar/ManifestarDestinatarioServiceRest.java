/*
 * Serves a REST manifestation request. It reads the parameters from a Model, loads the notes for
 * the remittance and key list, and can force one event type onto all of them. The notes go out in
 * batches of 20 through the inherited enviarLote. Automatic runs also write log rows for each
 * batch reply. After all batches, every note's status is persisted and a success response is
 * returned. A ManifestacaoDestinatarioException anywhere instead produces an error response.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.docfiscal.domain.md.manifestacao.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TretEvento;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ManifestarDestinatarioServiceRest extends ManifestarDestinatarioService {

	private static final Logger log = LoggerFactory.getLogger(ManifestarDestinatarioServiceRest.class);

	public RespostaManifestacaoDestinatario manifestar(Model dados) {

		RespostaManifestacaoDestinatario retorno = null;

		try {

			String idRemessa = dados.getStr("idRemessa");
			String ambiente = dados.getStr("ambiente");
			String codigoFilial = dados.getStr("codigoFilial");
			String cnpjEmitente = StringUtilsCustom.removeNonNumber(dados.getStr("cnpjEmitente"));
			int tipoEvento = dados.getInt("tipoEvento");
			List<String> chavesNfe = (List<String>) dados.get("chavesNfe");
			boolean automatico = dados.getBoo("automatico");
				
			ListModel notasAManifestar = listarNotasAManifestar(idRemessa, chavesNfe);

			ValidateManifestacaoDestinatario.validarDadosAManistar(notasAManifestar);

			log.debug("Processo de manifestação de evento por rest");

			// Verifica se foi informado um tipo de evento para a execução
			if (tipoEvento > 0) {

				log.debug("Informado o tipo de evento para manifestar por rest, tipo evento: " + tipoEvento);

				// Alterando o tipo de evento para o informado na execução
				for (Model nota : notasAManifestar) {
					// Replaces each note's own situation, so montarEvento derives the same event
					// type for the whole run.
					nota.put("sitConfirmacaoDest", tipoEvento);
				}
			}

			// Each list returned here becomes its own enviarLote call, with its own batch number.
			List<List<Model>> lotesDeNotas = NfeUtils.partirNotasEmLotes(notasAManifestar, 20);

			// An exception thrown out of enviarLote ends the loop. Batches already sent are not
			// retried, and the status save below never runs.
			for (List<Model> loteAEnviar : lotesDeNotas) {
				TRetEnvEvento tretEvento = enviarLote(ambiente, codigoFilial, cnpjEmitente, loteAEnviar);
				// Deverá ser gerado log somente quando for uma manifestação automática
				if (automatico) {
					log.debug("Inserindo log de manifestação automatica na tabela PCMANIFDESTINATARIOLOG");
					inserirLogManifestacao(tretEvento, loteAEnviar);
				}
			}

			// Runs only after every batch has gone through, so per-note statuses set by earlier
			// batches are lost when a later batch throws.
			salvarStatusManifesto(notasAManifestar, automatico);
			retorno = new RespostaManifestacaoDestinatario("10000", "OPERACAO EXECUTADA", idRemessa);

		} catch (ManifestacaoDestinatarioException ex) {
			// Unlike the success response, the error response carries no idRemessa and repeats the
			// code inside its message.
			retorno = new RespostaManifestacaoDestinatario(
					ex.getErro().getCodigo(),
					ex.getErro().getCodigo() + " - " + ex.getErro().getMensagem(),
					null);
		}

		return retorno;
	}

    /**
     * Writes one log row per returned event that matches a note in the batch. Each row is marked
     * automatico S.
     */
    private void inserirLogManifestacao(TRetEnvEvento tretEvento, List<Model> notasAManifestar) {

    	// Sem retorno quando o envio do lote falhou
    	if (tretEvento == null) {
    		return;
    	}

    	for (TretEvento retEvento : tretEvento.getRetEvento()) {
    		
    		Model nota = extrairNotaComMesmaChaveNfe(retEvento, notasAManifestar);

    		if (nota != null) {
    			Model modelLog = Models.newModel();
    			modelLog.add("codigo", nota.getLong("codigo"));
				modelLog.add("data", new Date());
				modelLog.add("codfilial", nota.getStr("codFilial"));
				modelLog.add("opcaoutilizada", 1); // Processo Rest
				modelLog.add("sitconfirmacaodest", nota.getInt("sitConfirmacaoDest"));
				modelLog.add("tipoevento", retEvento.getInfEvento().getTpEvento());
				modelLog.add("descricaoevento", retEvento.getInfEvento().getXEvento());
				modelLog.add("protocoloevento", retEvento.getInfEvento().getNProt());
				
				modelLog.add("automatico", "S");
				
    	        mdeBs.inserirLogManifestacao(modelLog);
    		}
    	    
    	}
	    
    }
}

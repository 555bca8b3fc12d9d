/*
 * REST entry for downloading destination NF-e XML. It reads the request fields from a Model and
 * loads the shipment's notes, optionally limited to the given keys. It then queries SEFAZ for each
 * key and records either the stored XML or SEFAZ's status and reason on the note. Finally it saves
 * all notes, writes one log row per note, and returns code 10000 or the code and text of a
 * DownloadNfeDestinadasException.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.RespostaManifestacaoDestinatario;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DownloadNfeServiceRest extends DownloadNfeService {

    private static final Logger log = LoggerFactory.getLogger(DownloadNfeServiceRest.class);

    public RespostaManifestacaoDestinatario download(Model dados) {
        RespostaManifestacaoDestinatario retorno = null;
        try {
			log.debug("Download de notas destinadas(REST) - inicio");
			String idRemessa = dados.getStr("idRemessa");
			String ambiente;
			
			// P becomes 1 and H becomes 2. Any other value, e.g. an already numeric 1, is sent as
			// given.
			if ("H".equals(dados.getStr("ambiente"))) {
				ambiente = "2";
			} else if ("P".equals(dados.getStr("ambiente"))) {
				ambiente = "1";
			} else {
				ambiente = dados.getStr("ambiente");
			}
			
			String codigoFilial = dados.getStr("codigoFilial");
			String cnpjEmitente = StringUtilsCustom.removeNonNumber(dados.getStr("cnpjEmitente"));
			TUf estado = TUf.fromValue(dados.getStr("ufEmitente"));
			// The cast is unchecked, so the value must be a list of strings or null.
			List<String> chavesNfe = (List<String>) dados.get("chavesNfe");
			boolean automatico = dados.getBoo("automatico");
			
			String descricao = null;
			
			ListModel notas = consultarNotasParaDownload(idRemessa, chavesNfe);
			ValidateDowloadNfe.notasNotEmpty(notas);
			
			for (Model nota : notas) {
				RetDistDFeInt retDistDFe = consultar(estado, ambiente, 
						codigoFilial, cnpjEmitente, nota.getStr("chaveNfe"));
				// When a lote is present, only documents with an accepted processed-NF-e schema
				// update the note, and no SEFAZ status is recorded for it here.
				if(ValidatorUtils.notNull(retDistDFe.getLoteDistDFeInt())) {
					for(RetDistDFeInt.LoteDistDFeInt.DocZip documento: retDistDFe.getLoteDistDFeInt().getDocZip()){
						if (validarRetornoProcNFe(documento.getSchema())) {
							atualizarNfe(documento, nota);
						}
					}
				} else {
					// Without a lote, SEFAZ's reason (an empty string if missing) and cStat are
					// stored, and status 137 swaps the reason for mensagem. A description longer
					// than 255 characters keeps its first 254, e.g. 300 characters become 254,
					// while exactly 255 stays whole.
					descricao = StringUtilsCustom.isEmpty(retDistDFe.getXMotivo()) ? "" : retDistDFe.getXMotivo();
                    
                    if ("137".equals(retDistDFe.getCStat())) {
                        descricao = mensagem;
                    }
                    
					nota.add("codStatusDownload", retDistDFe.getCStat());
                    nota.add("descStatusDownload", descricao.length() > 255 ? 
                            descricao.substring(0, 254) : descricao);
				}
			}
			
			atualizarNotas(notas, automatico);
			
			log.debug("Inserindo log de download tabela PCMANIFDESTINATARIOLOG");
			
			// Log rows are written only after every note has been saved, and each row sets
			// automatico to S whatever the request asked.
			inserirLogManifestacao(notas);
			
			retorno = new RespostaManifestacaoDestinatario("10000", "OPERACAO EXECUTADA", dados.getStr("idRemessa"));
        } catch (DownloadNfeDestinadasException ex){
            // An error response carries no shipment id and prefixes the text with the code. Other
            // exceptions, such as ConsultaDestinadasException, are not caught here.
            retorno = new RespostaManifestacaoDestinatario(ex.getErro().getCodigo(), ex.getErro().getCodigo() + " - " + ex.getErro().getMensagem(), null);
        }
        return retorno;
    }

    private void inserirLogManifestacao(ListModel notas) {
        for (Model nota: notas ){
            Model modelLog = Models.newModel();
            modelLog.add("codigo", nota.getLong("codigo"));
            modelLog.add("data", new Date());
            modelLog.add("codfilial", nota.getStr("codFilial"));
            modelLog.add("opcaoutilizada", null);
            modelLog.add("sitconfirmacaodest", nota.getInt("situacaoConfirmacao"));
            modelLog.add("tipoevento",null);
            modelLog.add("descricaoevento", null);
            modelLog.add("protocoloevento", null);
            modelLog.add("automatico", "S");
            mDeBs.inserirLogManifestacao(modelLog);
        }
    }

}

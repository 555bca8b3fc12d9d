/*
 * Handles POST /download requests for recipient notes. The body is copied into a generic Model and
 * its required fields are checked. Only when every check passes is the Model sent to
 * DownloadNfeServiceRest, whose reply is mapped to a RetornoEvento carrying either a message or
 * errors. Every path answers HTTP 200, so callers must read sucesso rather than the status code.
 */
package br.com.miletix.docfiscal.service.manifestacao;

import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download.DownloadNfeServiceRest;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.DadosDownloadDestinario;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.RespostaManifestacaoDestinatario;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.RetornoEvento;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.docfiscal.utils.validator.ValidatorUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Serviço que solicita o download das notas do destinatário
 * 
 */
@Controller
@RequestMapping("/download")
public class DownloadDestinatarioEventoFs extends DocfiscalFrontServiceControler{

	@Autowired
	private DownloadNfeServiceRest downloadNfeService;

	private final static Logger log = LoggerFactory.getLogger(DownloadDestinatarioEventoFs.class);
	
	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<RetornoEvento> consultar(@RequestBody DadosDownloadDestinario dados) {

		RespostaManifestacaoDestinatario retornoEnvio = null;
		RetornoEvento retornoEvento = new RetornoEvento();
		// These keys are what download receives. ufEmitente is filled from getEstadoEmitente, so
		// request field names and keys differ.
		Model evento = Models.newModel();
		evento.add("idRemessa", dados.getIdRemessa());
		evento.add("ambiente", dados.getCodigoAmbiente());
		evento.add("codigoFilial", dados.getCodigoFilial());
		evento.add("cnpjEmitente", dados.getCnpjEmitente());
		evento.add("ufEmitente", dados.getEstadoEmitente());
		evento.add("chavesNfe", dados.getChavesNFe());
		
		// The validators append here instead of throwing, so one response lists every problem in
		// check order. For example, a missing ambiente plus an empty idRemessa and empty chaves
		// gives two messages.
		List<String> erros = new ArrayList<>();

		// validando informacoes enviadas
		validarTexto(dados.getCodigoAmbiente(), "ambiente", erros);
		validarTexto(dados.getCodigoFilial(), "código da filial", erros);
		validarTexto(dados.getCnpjEmitente(), "cnpj do emitente", erros);
		validarTexto(dados.getEstadoEmitente(), "estado do emitente", erros);

		validarProcesso(dados.getIdRemessa(), dados.getChavesNFe(), erros);

		// This returns before the service is called. Failed validation still goes out as HTTP 200
		// with sucesso false.
		if (!CollectionUtils.isEmpty(erros)) {
			retornoEvento.setSucesso(false);
			retornoEvento.setErros(erros);
			return new ResponseEntity<RetornoEvento>(retornoEvento, HttpStatus.OK);
		}

		// Invocando ação para executar o download da nota
		retornoEnvio = downloadNfeService.download(evento);

		// Tratando retorno da ação
		if (ValidatorUtils.isNotNull(retornoEnvio)) {

			// Only the exact string "10000" counts as success. Any other status, null included,
			// becomes a one-item error list holding descricao.
			if (!"10000".equals(retornoEnvio.getStatus())) {

				retornoEvento.setSucesso(false);
				retornoEvento.setErros(Arrays.asList(retornoEnvio.getDescricao()));
				return new ResponseEntity<RetornoEvento>(retornoEvento, HttpStatus.OK);
			}

			retornoEvento.setSucesso(true);
			retornoEvento.setMensagem(retornoEnvio.getDescricao());
		}

		// When download returns null, this method sets neither sucesso nor mensagem before sending
		// the response.
		return new ResponseEntity<RetornoEvento>(retornoEvento, HttpStatus.OK);
	}

	/**
	 * Passes when either idRemessa is non-empty or chavesNFe has elements. An empty idRemessa with
	 * one key passes, but both empty adds one error.
	 */
	private void validarProcesso(String idRemessa, List<String> chavesNFe, List<String> erros) {

		if (StringUtilsCustom.isEmpty(idRemessa) && CollectionUtils.isEmpty(chavesNFe)) {
			erros.add("Pelo menos o campo id da remessa ou as chaves da nfe devem ser informado!");
		}
	}

	/**
	 * Adds a required-field message naming nomeCampo whenever StringUtilsCustom.isEmpty(texto)
	 * holds.
	 */
	private void validarTexto(String texto, String nomeCampo, List<String> erros) {

		if (StringUtilsCustom.isEmpty(texto)) {
			erros.add("O campo " + nomeCampo + " é obrigatório!");
		}
	}
}

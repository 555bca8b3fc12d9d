/*
 * Takes a POSTed transaction number and puts it in a Model under "numtransacao". It passes that
 * Model to the payment-operation event service and reports the outcome as a RetornoEvento. Every
 * path answers with HTTP 200, so callers must read success or failure from the body that
 * gerarRetorno builds.
 */
package br.com.miletix.docfiscal.service.manifestacaodocumento;

import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.RetornoEvento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventopagoperacao.DadosEventoPagamentoOperacao;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventopagoperacao.EventoPagamentoOperacaoMdfeBs;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/manifestodocumento/eventopagamento")
public class PagamentoOperacaoTransporteEventoFs extends DocfiscalFrontServiceControler {

	@Autowired
	private EventoPagamentoOperacaoMdfeBs eventoPagamentoOperacaoMdfeBs;

	private static final Logger log = LoggerFactory.getLogger(PagamentoOperacaoTransporteEventoFs.class);

	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public ResponseEntity<RetornoEvento> consultar(@RequestBody DadosEventoPagamentoOperacao dados) {

		log.debug("Enviar o evento de pagamento de operação de transporte");

		// An empty transaction number stops the request before any conversion or service call, and
		// the message explains the missing field.
		if (StringUtilsCustom.isEmpty(dados.getNumeroTransacao())) {
			return new ResponseEntity<RetornoEvento>(this.gerarRetorno(HttpStatus.INTERNAL_SERVER_ERROR, "Não informado o número de transação do MDFe."), HttpStatus.OK);
		}

		Model evento = Models.newModel();
		// Long.valueOf needs the text to be a decimal number that fits in a long, for example
		// "12345" becomes 12345L.
		evento.add("numtransacao", Long.valueOf(dados.getNumeroTransacao()));

		try {
			eventoPagamentoOperacaoMdfeBs.enviar(evento);
		} catch (Exception e) {
			// Any exception from enviar becomes a failed RetornoEvento carrying the exception
			// message. The BAD_REQUEST value only steers gerarRetorno into its failure branch.
			return new ResponseEntity<RetornoEvento>(this.gerarRetorno(HttpStatus.BAD_REQUEST, e.getMessage()), HttpStatus.OK);
		}

		return new ResponseEntity<RetornoEvento>(this.gerarRetorno(HttpStatus.OK, null), HttpStatus.OK);
	}

	/**
	 * Only equality with OK matters. Any other status gives sucesso=false, the message as mensagem
	 * and a one-item erros list. OK gives sucesso=true, an empty mensagem and an empty erros list.
	 */
	private RetornoEvento gerarRetorno(HttpStatus status, String msg) {

		RetornoEvento retorno = new RetornoEvento();
		List<String> erros = new ArrayList<String>();
		if (!status.equals(HttpStatus.OK)) {
			erros.add(msg);
			retorno.setSucesso(false);
			retorno.setMensagem(msg);
		} else {
			retorno.setSucesso(true);
			retorno.setMensagem("");
		}

		retorno.setErros(erros);

		return retorno;
	}

}

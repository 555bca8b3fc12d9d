/*
 * Receives by POST on /retautorizacaoterceiros the payload a third-party application sends back
 * about note approvals. It logs the payload at debug level and hands it unchanged to the injected
 * authorization-return service, whose RetornoServicoTerceiros becomes the JSON response.
 */
package br.com.miletix.docfiscal.service.integracoes;

import br.com.miletix.docfiscal.domain.nfe.integracoes.ParamEntradaServicosTerceiros;
import br.com.miletix.docfiscal.domain.nfe.integracoes.RetornoAutorizacaoNfeTerceiroService;
import br.com.miletix.docfiscal.domain.nfe.integracoes.RetornoServicoTerceiros;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/retautorizacaoterceiros")
public class RetornoAutorizacaoNfeTerceirosFs extends DocfiscalFrontServiceControler {

	@Autowired
	private RetornoAutorizacaoNfeTerceiroService retAutNfeTerceiro;

	/**
	 * The logger is keyed to the service class, not to this controller.
	 */
	private final static Logger log = LoggerFactory.getLogger(RetornoAutorizacaoNfeTerceiroService.class);

	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public RetornoServicoTerceiros consultar(@RequestBody ParamEntradaServicosTerceiros params) {

		// The message string, including params.toString(), is built before log.debug runs, so that
		// work happens even when debug output is off.
		log.debug("Requisicao para retorno de aprovação de notas por aplicativo de terceiros: " + params.toString());

		return retAutNfeTerceiro.processarAutorizacaNfeTerceiros(params);
	}

}

/*
 * Receives by POST on /retcancelamentoterceiros the payload a third-party application sends back
 * about note cancellations. It logs the payload at debug level and passes it unchanged to the
 * injected cancellation-return service, whose RetornoServicoTerceiros becomes the JSON response.
 */
package br.com.miletix.docfiscal.service.integracoes;

import br.com.miletix.docfiscal.domain.nfe.integracoes.ParamEntradaServicosTerceiros;
import br.com.miletix.docfiscal.domain.nfe.integracoes.RetornoCancelamentoNfeTerceiroService;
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
@RequestMapping("/retcancelamentoterceiros")
public class RetornoCancelamentoNfeTerceirosFs extends DocfiscalFrontServiceControler {

	@Autowired
	private RetornoCancelamentoNfeTerceiroService retCancNfeTerceiro;

	/**
	 * The logger is keyed to the service class, not to this controller.
	 */
	private final static Logger log = LoggerFactory.getLogger(RetornoCancelamentoNfeTerceiroService.class);

	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public RetornoServicoTerceiros consultar(@RequestBody ParamEntradaServicosTerceiros params) {

		// The concatenated message, including params.toString(), is built before log.debug runs,
		// whatever the log level.
		log.debug("Requisicao para retorno de cancelamento de notas por aplicativo de terceiros: " + params.toString());

		return retCancNfeTerceiro.processarCancelamentoNfeTerceiros(params);
	}

}

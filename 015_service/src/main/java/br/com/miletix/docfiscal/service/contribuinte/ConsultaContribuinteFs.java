/*
 * Exposes a POST endpoint under /contribuinte that reads a taxpayer filter from the JSON body,
 * logs it, and returns the injected service's registration lookup unchanged as the response body.
 */
package br.com.miletix.docfiscal.service.contribuinte;

import br.com.miletix.docfiscal.domain.nfe.consultacadastro.ConsultaCadastro;
import br.com.miletix.docfiscal.domain.nfe.consultacadastro.ConsultaCadastroContribuinteService;
import br.com.miletix.docfiscal.domain.nfe.consultacadastro.FiltroContribuinte;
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
@RequestMapping("/contribuinte")
public class ConsultaContribuinteFs extends DocfiscalFrontServiceControler {

	@Autowired
	private ConsultaCadastroContribuinteService consultaCadastroContribuinteService;

	/**
	 * The logger is keyed to the service class, so these entries appear under the service's
	 * category rather than this controller's.
	 */
	private final static Logger log = LoggerFactory.getLogger(ConsultaCadastroContribuinteService.class);

	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public ConsultaCadastro consultar(@RequestBody FiltroContribuinte params) {

		// Logged at info level, so the filter's toString output appears in the log on every
		// request.
		log.info("Requisicao para consulta da cadastro de contribuinte: " + params);

		return consultaCadastroContribuinteService.consultarCadastro(params);
	}

}

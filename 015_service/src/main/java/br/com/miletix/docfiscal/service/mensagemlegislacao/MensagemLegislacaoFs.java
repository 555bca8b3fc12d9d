/*
 * Answers GET requests on mensagem/mensagem with the Model that MensagemLegislacaoBs.getMensagem
 * returns, passed back as the response body.
 */
package br.com.miletix.docfiscal.service.mensagemlegislacao;

import br.com.miletix.docfiscal.mensagemlegislacao.MensagemLegislacaoBs;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.models.Model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("mensagem")
public class MensagemLegislacaoFs extends DocfiscalFrontServiceControler {

	@Autowired
	private MensagemLegislacaoBs mensagemLegislacaoBs;

	@ResponseBody
	@RequestMapping(value = "mensagem", method = RequestMethod.GET)
	public Model mensagem() {
		return mensagemLegislacaoBs.getMensagem();
	}
}

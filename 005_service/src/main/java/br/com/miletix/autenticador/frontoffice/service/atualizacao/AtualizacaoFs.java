/*
 * Exposes two POST endpoints under /atualizacao that pass straight through to the update
 * repository. One reports whether an update is running and the other starts a complete update, and
 * each returns the repository's Boolean as the response body.
 */
package br.com.miletix.autenticador.frontoffice.service.atualizacao;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.AtualizacaoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/atualizacao")
public class AtualizacaoFs extends BusinessService {

	@Autowired
	private AtualizacaoRepository repository;

	@RequestMapping(value = "/atualizacaoExecucao", method = RequestMethod.POST)
	@ResponseBody
	public Boolean isAtualizacaoExecucao() {
		// The controller keeps no state or locking, so this answer comes entirely from the
		// repository.
		return this.repository.isAtualizando();
	}

	@RequestMapping(value = "/executarAtualizacao", method = RequestMethod.POST)
	@ResponseBody
	public Boolean executarAtualizacao() {
		return this.repository.atualizarCompleta();
	}

}

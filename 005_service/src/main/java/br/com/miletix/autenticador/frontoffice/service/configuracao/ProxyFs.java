/*
 * CRUD endpoints under /proxy manage a single proxy setting held by ProxyRepository, and one more
 * endpoint reapplies the configuration and reads the proxy back. Obtaining, saving and deleting
 * take no identifier, so they all act on the one stored proxy.
 */
package br.com.miletix.autenticador.frontoffice.service.configuracao;

import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/proxy")
public class ProxyFs {

	@Autowired
	private ProxyRepository repo;
	@Autowired
	private ConfiguracaoRepository config;

	@RequestMapping(value = "/obter", method = RequestMethod.GET)
	@ResponseBody
	public Proxy obter() {
		return this.repo.obter();
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	@ResponseBody
	public boolean salvar(@RequestBody Proxy proxy) {
		return this.repo.salvar(proxy);
	}

	@RequestMapping(value = "/excluir", method = RequestMethod.DELETE)
	@ResponseBody
	public boolean excluir() {
		return this.repo.excluir();
	}

	@RequestMapping(value = "/atualizar", method = RequestMethod.GET)
	@ResponseBody
	public Proxy atualizar() {
		// The order matters: configurar runs first, so the following obter returns the proxy as it
		// stands after configuration, not before.
		this.config.configurar();
		return this.repo.obter();
	}
}

/*
 * Web endpoints under /configuracao manage database connection settings. Each handler forwards its
 * JSON body, or nothing, to BancoRepository and returns the repository's result as the response
 * body. The controller holds no state beyond the injected repository, so any ordering between
 * saving, testing, listing and deleting is left to the repository and the caller.
 */
package br.com.miletix.autenticador.frontoffice.service.configuracao;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/configuracao")
public class ConfiguracaoFs extends BusinessService {

	@Autowired
	private BancoRepository bancoRepository;

	/**
	 * No HTTP method is given, so any method reaches this handler. The answer is a map with the
	 * single key status.
	 */
	@RequestMapping("/status")
	@ResponseBody
	public Map<String, Object> consultaStatusAplicacao() {
		return Models.newModel().add("status", this.bancoRepository.existeConfiguracaoBancoDeDados());
	}

	@RequestMapping(value = "/salvar", method = RequestMethod.POST)
	@ResponseBody
	public boolean salvar(@RequestBody List<Banco> bancos) {
		return this.bancoRepository.salvar(bancos);
	}

	@RequestMapping(value = "/testarBanco", method = RequestMethod.POST)
	@ResponseBody
	public Boolean testarBanco(@RequestBody Banco banco) {
		return this.bancoRepository.testarConexao(banco);
	}

	@RequestMapping(value = "/listarBancos", method = RequestMethod.GET)
	@ResponseBody
	public List<Banco> listarBancos() {
		return this.bancoRepository.listarBancos();
	}

	@RequestMapping(value = "/excluir", method = RequestMethod.DELETE)
	@ResponseBody
	public Boolean excluir(@RequestBody Banco banco) {
		return this.bancoRepository.excluir(banco);
	}
	
	@RequestMapping(value = "/consultarVersao", method = RequestMethod.POST)
	@Deprecated
	@ResponseBody
	public Model consultarVersao() {
		// getImplementationVersion reads the manifest's Implementation-Version and yields null
		// when it is absent. Unlike PrincipalFs, no default is substituted here, so resultado can
		// be null.
		return Models.newModel().add("resultado", this.getClass().getPackage().getImplementationVersion());
	}
}

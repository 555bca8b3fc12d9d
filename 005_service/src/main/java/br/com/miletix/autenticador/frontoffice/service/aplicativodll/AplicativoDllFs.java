/*
 * Serves the application DLL record over GET, but only after the production database check passes.
 * The stored record is loaded from the repository, and its binary content is cleared before Spring
 * serializes the record to the response body.
 */
package br.com.miletix.autenticador.frontoffice.service.aplicativodll;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.AplicativoDll;
import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.AplicativoDllRepository;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/aplicativo-dll")
public class AplicativoDllFs extends BusinessService {

	@Autowired
	private AplicativoDllRepository repository;
	@Autowired
	private BancoRepository bancoRepository;

	@RequestMapping(method = RequestMethod.GET)
	@ResponseBody
	public AplicativoDll dll() {
		// This check runs first, so a failed connection raises AutenticadorException and the
		// repository lookup is never reached.
		if (!bancoRepository.validarConexaoBancoProd()) {
			throw new AutenticadorException("Não foi possivel conectar no banco de dados");
		}
		AplicativoDll app = repository.obter();
		// o binario nao e enviado na resposta
		app.setBinario(null);
		return app;
	}
}

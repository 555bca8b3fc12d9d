/*
 * REST endpoints under /principal report the application version and switch or query debug mode
 * through LogManager. The version is read once at construction and reused for every request.
 */
package br.com.miletix.autenticador.frontoffice.service.configuracao;

import br.com.miletix.autenticador.frontoffice.domain.log.LogManager;

import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/principal")
public class PrincipalFs {

	private String versao;
	@Autowired
	private LogManager logManager;

	public PrincipalFs() {
		// This is null when the package's manifest carries no Implementation-Version entry, which
		// consultarVersao then replaces with unversioned.
		versao = getClass().getPackage().getImplementationVersion();
	}

	@RequestMapping(value = "/consultarVersao", method = RequestMethod.GET)
	public Map<String, Object> consultarVersao() {
		return Collections.singletonMap("versao", StringUtils.defaultString(versao, "unversioned"));
	}

	@RequestMapping(value = "/ativarModoDebug/{ativar}", method = RequestMethod.GET)
	public boolean ativarModoDebug(@PathVariable("ativar") boolean ativar) {
		return logManager.ativarDebug(ativar);
	}
	
	@RequestMapping(value = "/statusModoDebug", method = RequestMethod.GET)
	public boolean statusModoDebug() {
		return logManager.isDebug();
	}

}

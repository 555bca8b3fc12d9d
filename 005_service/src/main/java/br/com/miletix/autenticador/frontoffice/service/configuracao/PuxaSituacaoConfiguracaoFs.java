/*
 * A single endpoint asks ConfiguracaoRepository whether the application is available and returns
 * that boolean.
 */
package br.com.miletix.autenticador.frontoffice.service.configuracao;

import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("situacaoconfiguracao")
public class PuxaSituacaoConfiguracaoFs {

	@Autowired
	private ConfiguracaoRepository confRepository;

	@RequestMapping("verificarBancoConfigurado")
	@ResponseBody
	public boolean verificarBancoConfigurado() {
		return this.confRepository.isAplicacaoDisponivel();
	}
}

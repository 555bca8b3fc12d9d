/*
 * Oracle-backed queries for the taxpayer lookup. Each method names an SQL resource and passes a
 * Model of parameters to the BusinessService helpers. The log insert and the log delete catch
 * every exception and only log it, so a logging failure never interrupts the lookup.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ConsultaCadastroContribuinteBs extends BusinessService {

	private static final Logger logger = LoggerFactory.getLogger(ConsultaCadastroContribuinteBs.class);

	/**
	 * Returns true on the first returned row whose desconsvalidasefaz column equals "S". An empty
	 * result, or no such row, gives false.
	 */
	public boolean desconsiderarValidacaoSefaz(Model model) {
		ListModel result = listOracle("consultar-cliente.sql", model);

		for (Model item : result) {
			if (item.getStr("desconsvalidasefaz").equals("S")) {
				return true;
			}
		}
		return false;
	}

	public Model consultarDadosCliente(Model model) {
		return findOracle("consultar-dados_cliente.sql", model);
	}

	public Model consultarTipoValidacao(Model model) {
		return findOracle("obter-tipo-validacao-sefaz.sql", model);
	}

	public Boolean atualizarCliente(Model model) {
		return changeAllOracle("atualizar-cliente.sql", model);
	}

	/**
	 * Keys the log row by option CONSULTA_CADASTRO, the client code from codcli and the branch
	 * from codigofilial, and stores the returned XML as the observations.
	 */
	public void inserirLog(Model model, String xmlRetorno) {
		Model param = new Model();
		param.put("opcao", "CONSULTA_CADASTRO");
		param.put("codorigem", model.getInt("codcli"));
		param.put("codfilial", model.getStr("codigofilial"));
		param.put("observacoes", xmlRetorno);
		try {
			addOracle("inserir-log-consulta-cadastro-contribuiente.sql", param);
		} catch (Exception e) {
			logger.error("Não foi possivel inserir PCLOGCONTROLEFISCAL: {}", e);
		}
	}

	public void deletarLogAntigos() {
		try {
			deleteOracle("deletar-log-consulta-cadastro-contribuinte.sql", Models.newModel().add("opcao", "CONSULTA_CADASTRO"));
		} catch (Exception e) {
			logger.error("Não foi possivel deletar os dados da PCLOGCONTROLEFISCAL: {}", e);
		}
	}
}

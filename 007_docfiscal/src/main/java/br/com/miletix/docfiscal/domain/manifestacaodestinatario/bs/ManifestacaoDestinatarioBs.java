/*
 * Runs named Oracle SQL scripts for recipient manifestation of NF-e notes. It records
 * manifestations, hands out next codes and batch numbers, lists notes to manifest or download,
 * stores note XML and records query returns and logs. Each method builds a Model of parameters and
 * passes it, with a script name, to the inherited addOracle, findOracle, listOracle or change
 * helpers. The two manifestation and return inserts propagate failures, while the listing, code
 * lookup, log insert and supplier update methods only log errors and return a default.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ManifestacaoDestinatarioBs extends BusinessService {
	private static final Logger log = LoggerFactory.getLogger(ManifestacaoDestinatarioBs.class);

	/**
	 * A failure is logged and thrown on, so the query that read the note puts its NSU back.
	 */
	public void inserirManifestacaoDestinatario(Model params) {
		
		try {
			this.addOracle("inserir-manifestacao-destinatario.sql", params);
		} catch (Exception e) {
			log.error("Erro ao inserir a manifestacao. " + e);
			// The same exception is rethrown unwrapped, unlike inserirRetornoNotasManifestadas,
			// which wraps its failure.
			throw e;
		}
	}

	public boolean verificarSeNotaObtidaPeloSefaz(Model nota) {
		boolean retorno = false;
		Model result = this.findOracle("contar-manifesto-por-chavenfe.sql", nota);

		// A null or empty result leaves the answer false; it is true only when the counted total
		// is above zero.
		if (result != null && !result.isEmpty()) {
			retorno = result.getInt("total") > 0;
			log.debug("Nota obtida ja existe no banco de dados: " + nota.getStr("chaveNfe"));
		}

		return retorno;
	}

	public int proximoCodigoManifestacao() {
		// Starts at 1 when the query returns no row; otherwise the double "codigo" is truncated to
		// int.
		int codigo = 1;
		Model result = this.findOracle("consulta-proximo-codigo-manifestacao.sql");

		if (result != null && !result.isEmpty()) {
			codigo = result.getDou("codigo").intValue();
		}
		return codigo;
	}
	public ListModel consultarNotasParaDownload(String idRemessa, List<String> chavesNfe) {
		Model params = null;
		log.debug("REST - idRemessa3: " + idRemessa);
		if (!StringUtilsCustom.isEmpty(idRemessa)) {
			log.debug("REST - entrou para colocar o idRemessa ");
			// Integer.valueOf throws NumberFormatException for a non-numeric id.
			params = Models.newModel().add("idremessa", Integer.valueOf(idRemessa));
		}
		// A fresh model is built here, so when both inputs are given only the key list reaches the
		// query; with neither, params stays null.
		if (CollectionUtils.isNotEmpty(chavesNfe)) {
			log.debug("REST - entrou para colocar o chavesNfe :" + chavesNfe);
			params = Models.newModel().add("chavenfes", chavesNfe);
		}
		return listOracle("consultar-notas-para-download.sql", params);
	}

	public ListModel listarNotasAManifestar(String idRemessa, List<String> chavesNfe) {
		Model params = null;
		if (!StringUtilsCustom.isEmpty(idRemessa)) {
			// As in consultarNotasParaDownload, a non-empty key list replaces the id parameter.
			params = Models.newModel().add("idRemessa", Integer.valueOf(idRemessa));
		}
		if (CollectionUtils.isNotEmpty(chavesNfe)) {
			params = Models.newModel().add("chavenfes", chavesNfe);
		}
		return this.listOracle("listar-manifestos-destinatario.sql", params);
	}

	public String proximoLoteDeManifestacao() {
		double numero = 1;
		Model result = this.findOracle("consultar-proximo-lote.sql");

		if (!result.isEmpty()) {
			numero = result.getDou("numero");
		}
		// Zero-padded to 15 digits with no decimals: 42 gives "000000000000042", and the default 1
		// gives "000000000000001".
		return String.format("%015.0f", numero);
	}

	public void atualizarStatusManifesto(Model params) {
		changeFirstOracle("atualizar-manifesto-destinatario.sql", params);
	}

	public boolean notaExiste(String chaveNfe) {
		Model params = Models.newModel().add("chaveNfe", chaveNfe);
		Model result = findOracle("verificar-existencia-nfe-xml.sql", params);

		return result.getInt("quantidade") > 0;
	}

	public void salvarNfeXml(Model nota) {
		// The key fields are merged into the note first, so both the update and the insert scripts
		// receive them.
		nota.copy(descomporChave(nota.getStr("chaveNfe")));
		if (notaExiste(nota.getStr("chaveNfe"))) {
			changeAllOracle("atualizar-nfe-xml.sql", nota);
		} else {
			addOracle("inserir-nfe-xml.sql", nota);
		}
	}

	// Splits the 44-digit NF-e access key into its fields.
	private static Model descomporChave(String chanveNfe) {
		// Field widths 2+4+14+2+3+9+1+8+1 add up to 44; a shorter key makes subSequence throw
		// StringIndexOutOfBoundsException.
		Model model = Models.newModel();

		model.add("siglaUf", chanveNfe.subSequence(0, 2));
		model.add("anoMes", chanveNfe.subSequence(2, 6));
		model.add("cnpj", chanveNfe.subSequence(6, 20));
		model.add("modelo", chanveNfe.subSequence(20, 22));
		model.add("serie", chanveNfe.subSequence(22, 25));
		model.add("numNota", chanveNfe.subSequence(25, 34));
		model.add("emissaoNfe", chanveNfe.subSequence(34, 35));
		model.add("codigoNumerico", chanveNfe.subSequence(35, 43));
		model.add("digitoVerificador", chanveNfe.subSequence(43, 44));

		return model;
	}

	public void atualizarDadosDownloadNfe(Model nota) {
		this.changeFirstOracle("atualizar-dados-nfe-download.sql", nota);
	}

	public Long obterProximoIdLote() {
		Model model = this.findOracle("obter-proximo-lote-pcretconsmanifdest.sql");
		Long id = 0L;
		if (ValidatorUtils.notNull(model)) {
			id = model.getLong("id");
		}
		// A null result gives 1; otherwise the returned id is incremented, so 7 yields 8.
		return id+1;
	}
	public void inserirRetornoNotasManifestadas(Model nota) {
		try {
			addOracle("inserir-retorno-notas-a-manifestar.sql", nota);
		} catch (Exception e) {
			log.error("Erro ao inserir retorno das notas a manifestar."+e);
			// The cause is kept inside an unchecked IllegalStateException, so callers must handle
			// or let it propagate.
			throw new IllegalStateException("Erro ao inserir retorno das notas a manifestar.", e);
		}
	}

	public ListModel listarChavesParaEventoFornecedorAutomatico(String codigoFilial, boolean manifestar) {
		Model params = Models.newModel();
		params.add("codfilial", codigoFilial);
		// The boolean is sent to the query as "S" or "N".
		params.add("manifestar", (manifestar)?"S":"N");
		ListModel lista = Models.newListModel();
		try {
			lista = listOracle("listar-notas-evento-por-fornecedor-automatico.sql", params);
		} catch (Exception e) {
			// On failure the empty list created above is returned instead of an exception.
			log.error("Erro ao listar as chaves para a manifestacao automatica."+e);
		}
		return lista;
	}

	public Model obterCodigoManifestacaoPorChave(String codigoFilial, String chavenfe) {
		Model params = Models.newModel();
		params.add("codfilial", codigoFilial);
		params.add("chavenfe", chavenfe);
		Model codigo = Models.newModel();
		try {
			codigo = findOracle("obter-codigo-pcmanifdestinario-por-chave-acesso.sql", params);
			
		} catch (Exception e) {
			// On failure the empty model created above is returned.
			log.error("Erro ao obter o codigo para manifestar por chave."+e);
		}
		return codigo;
	}

	public void inserirLogManifestacao(Model params) {
		try {
			this.addOracle("inserir-log-manifestacao.sql", params);
		} catch (Exception e) {
			// A failed log insert is only logged, so the caller's flow goes on.
			log.error("Erro ao inserir o registro de log da manifestação."+e);
		}
	}

	public boolean verificarSeNotaObtidaPeloSefazRetCons(String chave, String codfilial, String nsu) {
		boolean retorno = false;
		Model params = new Model();
		params.add("chaveNfe", chave);
		params.add("filial", codfilial);
		params.add("nsu", nsu);
		
		// The count matches key, branch and NSU together.
		Model result = this.findOracle("contar-pcretconsmanifdest-por-chavenfe.sql", params);
		
		if (ValidatorUtils.notNull(result)) {
			retorno = result.getInt("total") > 0;
			log.debug("Nota obtida ja existe no banco de dados (pcretconsmanifdest): " + chave);
		}
		return retorno;
	}

	public ListModel obterChaveConsultadaSemInfoFornecedor(String codigoFilial) {
		Model params = Models.newModel();
		params.add("codfilial", codigoFilial);
		ListModel notas = Models.newListModel();
		try {
			notas = listOracle("obter-chave-consultada-sem-info-fornecedor.sql", params);
		} catch (Exception e) {
			// On failure the empty list created above is returned.
			log.error("Erro ao listar chave consultada sem todas as informações do fornecedor."+e);
		}
		return notas;
	}

	public void atualizarDadosFornecedorNotasDestinadasSemInfo(Model params) {
		// Null params skip the update; update errors are only logged.
		if (!ValidatorUtils.isNull(params)) {
			try {
				changeAllOracle("atualizar-dados-resumo-notas-destinadas-sem-info-fornecedor.sql", params);
			} catch (Exception e) {
				log.error("Erro ao atualizar dados da nota destinada sem informações do fornecedor."+e);
			}			
		}
	}
}

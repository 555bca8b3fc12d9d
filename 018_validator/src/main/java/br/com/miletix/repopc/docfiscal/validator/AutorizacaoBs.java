/*
 * Issues and checks device authorisation signatures for fiscal documents, keeping a local Derby
 * cache of the client, its partners and their tokens, with part of that data and the pending
 * entries also written to Oracle. carregarEGravarParceirosDaPC pulls partner data through
 * IntegracaoService and writes it to Derby: the client row, then each partner's tokens, then the
 * partner, each replaced only when its hash differs. The client row is then written to Oracle.
 * getCliente serves that cache until a write marks it stale. obterAssinatura allocates a
 * per-partner registration number, builds "tokenId;MD5" and records it as pending.
 * isAssinaturaValida later requires that number to still be pending and recomputes the same MD5 to
 * compare, refilling Derby's pending entries from Oracle when Derby has none. A daemon timer
 * purges old signature logs.
 */
package br.com.miletix.repopc.docfiscal.validator;

import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.repopc.docfiscal.validator.entidade.Acesso;
import br.com.miletix.repopc.docfiscal.validator.entidade.Cliente;
import br.com.miletix.repopc.docfiscal.validator.entidade.DadosAssinatura;
import br.com.miletix.repopc.docfiscal.validator.entidade.Parceiro;
import br.com.miletix.repopc.docfiscal.validator.entidade.Token;
import br.com.miletix.repopc.docfiscal.validator.entidade.Validavel;
import br.com.miletix.repopc.docfiscal.validator.exception.AssinaturaPendenteException;
import br.com.miletix.repopc.docfiscal.validator.exception.ClienteNaoEncontradoException;
import br.com.miletix.repopc.docfiscal.validator.exception.FalhaSyncParceirosPCException;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroBloqueadoException;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroExpiradoException;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroInexistenteException;
import br.com.miletix.repopc.docfiscal.validator.exception.TokenExpiradoException;
import br.com.miletix.repopc.docfiscal.validator.exception.TokenInvalidoException;
import br.com.miletix.repopc.docfiscal.validator.jdbc.BusinessService;
import br.com.miletix.repopc.docfiscal.validator.service.IntegracaoService;
import br.com.miletix.repopc.toolkit.security.SecurityUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.PreDestroy;

import org.apache.commons.net.util.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Most public entry points synchronize on the instance, which serialises use of the cached client
 * and the sequence allocation; the threads and timer task started here run outside that lock.
 */
@SuppressWarnings("unchecked")
@Component
public class AutorizacaoBs extends BusinessService {

	/**
	 * 1000 * 60 * 240 = 14,400,000 ms, so the log purge repeats every four hours; the value still
	 * fits in an int.
	 */
	private static final int INTERVALO_4HORAS = 1000 * 60 * 240;
	/**
	 * 180,000 ms before the first purge, giving the data sources time to be configured.
	 */
	private static final int DELAY_3MINUTOS = 1000 * 60 * 3;
	/**
	 * Static flag shared by every instance: gravarCliente sets it after a write, and getCliente
	 * reloads the cache and clears it on the next read.
	 */
	private static boolean instanciaClienteDesatualizada = true;
	private static final Logger logger = LoggerFactory.getLogger(AutorizacaoBs.class);

	/**
	 * Cached client built by obterCliente from Derby; read only through getCliente.
	 */
	private Cliente clienteAtual = null;
	/**
	 * Client code read once from Oracle by getCodCliPC and kept for the life of the instance.
	 */
	private String codcliAtual = null;

	/**
	 * Daemon timer, so its thread does not keep the JVM alive at shutdown.
	 */
	private final Timer timer = new Timer(true);
	private TimerTask taskLogAssinatura = new TimerTask() {
		@Override
		public void run() {
			// Skips the purge while the data sources are not yet available, instead of failing on
			// every run.
			if (AutorizacaoBs.this.isDaoConfigurado()) {
				try {
					AutorizacaoBs.this.removerLogAssinaturaMuitoAntigo();
				} catch (Exception ex) {
					logger.error("Erro ao remover logs de assinaturas muito antigas:", ex);
				}
			}
		}
	};

	@Autowired
	private IntegracaoService integracao;

	public AutorizacaoBs() {
		// Scheduled from the constructor, so the first run comes three minutes after the bean is
		// created.
		timer.schedule(taskLogAssinatura, DELAY_3MINUTOS, INTERVALO_4HORAS);
	}

	@PreDestroy
	private void encerrarTimer() {
		// Stops the timer thread when the container destroys the bean.
		timer.cancel();
	}

	/**
	 * Verifica se o DAO já foi configurado e pode ser utilizado.
	 * 
	 * @return true se ele pode ser utilizado!
	 */
	public synchronized boolean isDaoConfigurado() {
		// True only when both the Derby and the Oracle data source are set; any exception while
		// reading them counts as not configured.
		try {
			return getDataDourceDerby() != null && getDataDourceOracle() != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Obter dados dos Parceiros
	 * 
	 * @return objeto cliente
	 * @throws FalhaSyncParceirosPCException
	 */
	public synchronized Cliente carregarEGravarParceirosDaPC() throws FalhaSyncParceirosPCException {
		// A null result writes nothing and is returned as is. If gravarCliente throws, the Oracle
		// write is never reached.
		Cliente cliente = integracao.obterDadosParceiros(this.getCodCliPC());
		if (cliente != null) {
			gravarCliente(cliente);
			// Runs after gravarCliente, which has already stamped the client with the Oracle
			// update date that is written here.
			gravarClienteOracle(cliente);
		}
		return cliente;
	}

	public Acesso obterDadosAcessoPC() {
		return integracao.getAcesso();
	}

	/**
	 * Retorna próximo UIDRegistro no qual está numa sequência, sendo autoincrement.
	 * 
	 * @return próximo UIDRegistro
	 */
	private int getNovoUIdRegistro(String idParceiro) {
		// Derby keeps the next sequence per partner; Oracle is read only when Derby has none, i.e.
		// reports 0.
		int proxUidRegistro = 0;
		try {
			Model params = Models.newModel();
			params.add("idparceiro", idParceiro);
			Model retornoDerby = this.loadDerby("buscar-proxseq-uidregistro-derby.sql", params);
			int retornoSeq = retornoDerby.getInt("proximaseq");
			// Seeding example: Derby returns 0 and Oracle's last sequence is 41, so 42 is used and
			// stored in Derby; with no Oracle rows (0) it starts at 1.
			if (retornoSeq == 0) {
				Model retornoOracle = this.loadOracle("buscar-ultimo-uidregistro-oracle.sql", params);
				Integer seqOracle = retornoOracle.getInt("sequencia");
				proxUidRegistro = seqOracle > 0 ? seqOracle + 1 : 1;
				params.clear();
				params.add("uidregistro", proxUidRegistro);
				params.add("idparceiro", idParceiro);
				this.addDerby("add-proxseq-uidregistro-derby.sql", params);
			} else {
				proxUidRegistro = retornoDerby.getInt("proximaseq");
			}

			// Runs whichever branch was taken, so the Derby sequence row is updated after every
			// allocation.
			params.clear();
			params.add("idparceiro", idParceiro);
			this.changeAllDerby("atualizar-proxseq-uidregistro-derby.sql", params);
		} catch (Exception e) {
			// Any failure along the way is rethrown as AssinaturaPendenteException, so callers see
			// a single exception type.
			logger.error("Ocorreu um erro ao obter novo UIDRegistro:", e);
			throw new AssinaturaPendenteException("Não foi possível obter novo UIDRegistro!");
		}
		return proxUidRegistro;
	}

	/**
	 * Verifica se o UIDRegistro informado está pendente.
	 * 
	 * @param uidregistro
	 * @param idParceiro
	 * @return true caso esteja pendente
	 */
	private boolean isUIdRegistroPendente(int uidregistro, String idParceiro) {


		// A number counts as pending only if it is below Derby's next sequence and Derby has a
		// pending row for it. Example: next sequence 10, uid 7 with a row gives true; uid 10 gives
		// false.
		Model params = Models.newModel();
		params.add("idparceiro", idParceiro);
		// Read before any resync, so the comparison at the end uses the sequence value Derby had
		// on entry.
		Model retornoSeq = this.loadDerby("buscar-proxseq-uidregistro-derby.sql", params);

		params.add("idparceiro", idParceiro);
		params.add("uidregistro", uidregistro);
		Model pendencia = this.loadDerby("buscar-pendencia-uidregistro-derby.sql", params);

		// When Derby has no pending row, Oracle's pending rows are copied in and the count is
		// queried again, so entries recorded only in Oracle are still accepted.
		if (pendencia.getInt("pendencias") == 0) {
			sincronizarPendenciasOracleToDerby(idParceiro);

			pendencia = this.loadDerby("buscar-pendencia-uidregistro-derby.sql", params);
		}

		return retornoSeq.getInt("proximaseq") > uidregistro && pendencia.getInt("pendencias") > 0;
	}

	private void sincronizarPendenciasOracleToDerby(String idParceiro) {
		Model params = Models.newModel().add("idparceiro", idParceiro);
		// Copies every pending row for the partner from Oracle into Derby; nothing happens when
		// Oracle returns no rows.
		ListModel list = listOracle("buscar-pendencias-oracle.sql", params);
		if (!CollectionUtils.isEmpty(list)) {

			// Starting point for the highest number seen, used to push Derby's sequence past any
			// Oracle entry above it.
			Model retornoSeq = this.loadDerby("buscar-proxseq-uidregistro-derby.sql", params);
			int ultUIDreg = retornoSeq.getInt("proximaseq");
			boolean deveAtualizarUltUidReg = false;

			DadosAssinatura dados;
			int uidReg = 0;

			for (Model item : list) {
				dados = new DadosAssinatura();

				dados.setIdParceiro(idParceiro);
				uidReg = item.getInt("uidregistro");
				dados.setuIdRegistro(uidReg);
				// guardando o maior uidregistro para ser atualizado no derby se necessário
				if (uidReg > ultUIDreg) {
					deveAtualizarUltUidReg = true;
					ultUIDreg = uidReg;
				}

				// Deleting before inserting keeps exactly one Derby row per number even when it
				// was already present.
				removerUIdRegistroPendente(dados.getuIdRegistro(), dados.getIdParceiro());
				addAssinaturaPendente(dados);
			}

			/*
			 * se houver pendências superiores à próxima sequência, deve atualizar próxima
			 * sequência, pois foram inseridas pendências não reconhecidas
			 */
			if (deveAtualizarUltUidReg) {
				// Example: Derby next sequence 5 and Oracle rows 3 and 8 give a maximum of 8, so
				// the sequence is set to 9 and new allocations do not reuse 8.
				params.add("uidregistro", ultUIDreg + 1);
				this.changeAllDerby("atualizar-seq-uidregistro-derby.sql", params);
			}
		}
	}

	/**
	 * Remove um UIDRegistro específico que está pendente de assinatura para
	 * parceiro específico.
	 * 
	 * @param uidregistro
	 * @param idParceiro
	 */
	public synchronized void removerUIdRegistroPendente(int uidregistro, String idParceiro) {
		// Removes the Derby pending row only; the Oracle copy is removed by
		// removerUIdRegistroPendenteOracle.
		Model params = Models.newModel();
		params.add("idparceiro", idParceiro);
		params.add("uidregistro", uidregistro);
		this.deleteDerby("remove-assinatura-pendente-derby.sql", params);
	}

	/**
	 * Remove um UIDRegistro específico que está pendente de assinatura para o
	 * parceiro específico no Oracle.
	 * 
	 * @param uidregistro
	 * @param idParceiro
	 */
	public synchronized void removerUIdRegistroPendenteOracle(int uidregistro, String idParceiro) {
		// Runs on a new thread and returns at once. The caller gets no result, and any exception
		// stays on that thread.
		new Thread() {
			@Override
			public void run() {
				Model params = Models.newModel();
				params.add("idparceiro", idParceiro);
				params.add("uidregistro", uidregistro);
				AutorizacaoBs.this.deleteOracle("remove-assinatura-pendente-oracle.sql", params);
			}
		}.start();
	}

	private void addAssinaturaPendenteOracle(DadosAssinatura dadosAssinatura) {
		// Same fire-and-forget pattern: the Oracle insert happens after the caller has returned,
		// and failures are not reported back.
		new Thread() {
			@Override
			public void run() {
				Model params = Models.newModel();
				params.add("idparceiro", dadosAssinatura.getIdParceiro());
				params.add("uidregistro", dadosAssinatura.getuIdRegistro());
				AutorizacaoBs.this.addOracle("add-assinatura-pendente-oracle.sql", params);
			}
		}.start();
	}

	/**
	 * Insere nova assinatura pendente no banco de dados.
	 * 
	 * @param dadosAssinatura
	 */
	private void addAssinaturaPendente(DadosAssinatura dadosAssinatura) {
		// Rejects null data or an empty partner id or uid with AssinaturaPendenteException before
		// anything is written.
		if (dadosAssinatura == null) {
			throw new AssinaturaPendenteException("Os dados da assinatura são inválidos!");
		}
		if (StringUtils.isEmpty(dadosAssinatura.getIdParceiro())
				|| StringUtils.isEmpty(dadosAssinatura.getuIdRegistro())) {
			throw new AssinaturaPendenteException("Os dados da assinatura são inválidos!");
		}
		Model params = Models.newModel();
		params.add("idparceiro", dadosAssinatura.getIdParceiro());
		params.add("uidregistro", dadosAssinatura.getuIdRegistro());
		this.addDerby("add-assinatura-pendente-derby.sql", params);
	}

	/**
	 * Retorna o parceiro desse cliente de BS
	 * 
	 * @param idParceiro
	 * @return objeto Parceiro
	 */
	public synchronized Parceiro getParceiro(String idParceiro) {
		// Linear search over the partners of the cached client, which may trigger a reload; null
		// when no id matches.
		List<Parceiro> parceiros = this.getCliente().getParceiros();
		if (!CollectionUtils.isEmpty(parceiros)) {
			for (Parceiro parceiro : parceiros) {
				if (parceiro.getIdParceiro().equals(idParceiro)) {
					return parceiro;
				}
			}
		}
		return null;
	}

	/**
	 * Retorna todos os parceiros
	 * 
	 * @return lista de parceiros
	 */
	private List<Parceiro> obterParceiros() {
		// Reads every cached partner row from Derby and keeps only those whose isHashValido
		// returns true; the rest are silently dropped.
		ListModel models = this.listDerby("buscar-parceiro-derby.sql");

		List<Parceiro> parceiros = new ArrayList<Parceiro>();
		if (!CollectionUtils.isEmpty(models)) {
			for (Model model : models) {
				Parceiro parceiro = new Parceiro();
				parceiro.setIdParceiro(model.getStr("idparceiro"));
				parceiro.setSecret(model.getStr("secret"));
				Date data = model.getDate("dataexpiracao");
				parceiro.setDataExpiracao(data == null ? null : FormatUtils.formatDataPadrao(data));
				// Only the value "S" means active; anything else, including null, gives false.
				parceiro.setAtivo("S".equals(model.getStr("ativo")));
				parceiro.setTokens(this.obterTokens(model.getStr("idparceiro")));
				parceiro.setHash(model.getStr("hash"));
				if (parceiro.isHashValido()) {
					parceiros.add(parceiro);
				}
			}
		}
		return parceiros;
	}

	/**
	 * Retorna todos os tokens de um parceiro
	 * 
	 * @param idParceiro
	 * @return lista de tokens
	 */
	private List<Token> obterTokens(String idParceiro) {
		Model params = Models.newModel();
		params.add("idparceiro", idParceiro);

		// Tokens are filtered the same way: a token whose stored hash does not validate is left
		// out of the list.
		ListModel models = this.listDerby("buscar-token-parceiro-derby.sql", params);

		List<Token> tokens = new ArrayList<Token>();
		if (!CollectionUtils.isEmpty(models)) {
			for (Model model : models) {
				Token token = new Token();
				token.setId(model.getStr("id"));
				token.setToken(model.getStr("token"));
				Date data = model.getDate("dataexpiracao");
				token.setDataExpiracao(data == null ? null : FormatUtils.formatDataPadrao(data));
				token.setPermiteAssinar("S".equals(model.getStr("permiteassinar")));
				token.setHash(model.getStr("hash"));
				if (token.isHashValido()) {
					tokens.add(token);
				}
			}
		}
		return tokens;
	}

	/**
	 * Retorna um Token específico de um parceiro.
	 * 
	 * @param idParceiro
	 * @return o token
	 */
	private Token getToken(String idParceiro, String id) {
		Parceiro parceiro = this.getParceiro(idParceiro);
		if (parceiro != null && !CollectionUtils.isEmpty(parceiro.getTokens())) {
			for (Token token : parceiro.getTokens()) {
				if (token.getId().equals(id)) {
					return token;
				}
			}
		}
		return null;
	}

	/**
	 * Obtém codcli PC junto ao servidor de banco de dados Oracle
	 * 
	 * @return codigo do cliente na PC
	 */
	public String getCodCliPC() {
		// Loaded lazily. If the query gives a null code, the field stays null and the query is
		// repeated on the next call.
		if (codcliAtual == null) {
			Model model = this.loadOracle("buscar-codclipc-oracle.sql", Models.newModel());
			codcliAtual = model.getStr("codclipc");
		}
		return codcliAtual;
	}

	/**
	 * Retorna a data e hora atual do Oracle.
	 * 
	 * @return data
	 */
	public synchronized Date obterDataOracle() {
		// The Oracle server clock is the single time source for expiry, freshness and
		// enabling-date checks here.
		Model model = this.loadOracle("obter-data-oracle.sql", null);
		return model.getDate("data");
	}

	private boolean isItemSincronizadoValido(Validavel item, String hash) {
		// False when nothing is cached yet, so a partner or token that is missing from Derby is
		// always written.
		return item != null && item.getHash().equals(hash);
	}

	/**
	 * Gravar parceiros na BS.
	 * 
	 * @param novosParceiros
	 */
	@SuppressWarnings("rawtypes")
	private void gravarParceiros(List<Parceiro> novosParceiros) {
		// An empty or null list returns before the removal loop, so cached partners are kept as
		// they are.
		if (CollectionUtils.isEmpty(novosParceiros)) {
			return;
		}

		// Removes cached partners that fail their hash check or are absent from the new list;
		// membership is decided by Parceiro.equals.
		List<Parceiro> parceiros = this.getCliente().getParceiros();
		if (!CollectionUtils.isEmpty(parceiros)) {
			for (Parceiro parceiro : parceiros) {
				if (!parceiro.isHashValido() || !novosParceiros.contains(parceiro)) {
					Model params = Models.newModel();
					params.add("idparceiro", parceiro.getIdParceiro());
					this.deleteDerby("remove-parceiro-derby.sql", params);
				}
			}
		}

		// Tokens are written before the partner row for each partner.
		for (Parceiro parceiro : novosParceiros) {
			this.gravarTokensParceiro(parceiro.getIdParceiro(), parceiro.getTokens());

			// getParceiro reads the cached client, which is only marked stale after the whole
			// gravarCliente write, so this compares against the data held before the sync.
			Parceiro parceiroGravado = this.getParceiro(parceiro.getIdParceiro());
			boolean hashValido = parceiro.isHashValido();
			// Rewritten only when the stored hash differs or the partner is missing, and only if
			// the new hash is valid; an invalid new hash leaves the old row in place.
			if (!this.isItemSincronizadoValido(parceiroGravado, parceiro.getHash()) && hashValido) {
				Model params = Models.newModel();
				params.add("idparceiro", parceiro.getIdParceiro());
				params.add("secret", parceiro.getSecret());
				params.add("dataexpiracao", FormatUtils.parseDataFormatoPadrao(parceiro.getDataExpiracao()));
				params.add("ativo", parceiro.isAtivo() ? "S" : "N");
				params.add("hash", parceiro.getHash());
				// Delete-then-insert acts as an upsert on the partner id.
				this.deleteDerby("remove-parceiro-derby.sql", params);
				this.addDerby("add-parceiro-derby.sql", params);
			} else if (!hashValido) {
				logger.debug("Parceiro [{}] com hash inválido. Não será sincronizado!", parceiro.getIdParceiro());
			}
		}
	}

	@SuppressWarnings("rawtypes")
	private void gravarTokensParceiro(String idParceiro, List<Token> novosTokens) {
		// Same reconciliation as for partners: stale or invalid cached tokens are deleted, and
		// changed ones are replaced.
		if (CollectionUtils.isEmpty(novosTokens)) {
			return;
		}

		// Cached tokens not present in the new list (by Token.equals) or failing their hash check
		// are removed.
		Parceiro parceiroGravado = this.getParceiro(idParceiro);
		if (parceiroGravado != null && !CollectionUtils.isEmpty(parceiroGravado.getTokens())) {
			for (Token token : parceiroGravado.getTokens()) {
				if (!token.isHashValido() || !novosTokens.contains(token)) {
					Model params = Models.newModel();
					params.add("idparceiro", idParceiro);
					params.add("id", token.getId());
					this.deleteDerby("remove-token-parceiro-derby.sql", params);
				}
			}
		}

		for (Token token : novosTokens) {
			// getToken goes through getParceiro, so it compares against the same cached snapshot.
			Token tokenGravado = this.getToken(idParceiro, token.getId());
			boolean hashValido = token.isHashValido();
			if (!this.isItemSincronizadoValido(tokenGravado, token.getHash()) && hashValido) {
				Model params = Models.newModel();
				params.add("idparceiro", idParceiro);
				params.add("id", token.getId());
				params.add("token", token.getToken());
				params.add("dataexpiracao", FormatUtils.parseDataFormatoPadrao(token.getDataExpiracao()));
				params.add("permiteassinar", token.isPermiteAssinar() ? "S" : "N");
				params.add("hash", token.getHash());
				// Removal and insertion by partner id plus token id keep one row per token.
				this.deleteDerby("remove-token-parceiro-derby.sql", params);
				this.addDerby("add-token-parceiro-derby.sql", params);
			} else if (!hashValido) {
				logger.debug("Token [{}] com hash inválido. Não será sincronizado!", token.getId());
			}
		}
	}

	/**
	 * Insere um cache de informações do cliente, apenas uma linha de informação
	 * 
	 * @param cliente
	 */
	private void gravarCliente(Cliente cliente) {
		// A null client, code 0 or an invalid hash aborts the sync with
		// ClienteNaoEncontradoException before anything is written.
		if (cliente == null || cliente.getCodigo() == 0 || !cliente.isHashValido()) {
			throw new ClienteNaoEncontradoException("Cliente inválido! Os dados registrados são inválidos.");
		}
		// The update date is set before the hash is computed and written, so both come from the
		// same client state.
		cliente.setDataAtualizacao(obterDataOracle());

		Model params = Models.newModel();
		params.add("codcli", cliente.getCodigo());
		params.add("devevalidar", cliente.isHabilitaValidacao() ? "S" : "N");
		params.add("dataatualizacao", cliente.getDataAtualizacao());
		params.add("dtatualhabilitacao", FormatUtils.parseDataFormatoPadrao(cliente.getDataAlteracaoValidacao()));
		params.add("hash", cliente.obterNovoHash());
		// Deleting first keeps the single-row client cache.
		this.deleteDerby("remove-cliente-derby.sql", params);
		this.addDerby("add-cliente-derby.sql", params);

		// grava parceiros depois do cliente
		gravarParceiros(cliente.getParceiros());
		// Set after the partners are written, so the next getCliente reloads client, partners and
		// tokens from Derby.
		instanciaClienteDesatualizada = true;
	}

	/**
	 * Insere um cache de informações do cliente, apenas uma linha de informação
	 * 
	 * @param cliente
	 */
	private void gravarClienteOracle(Cliente cliente) {
		// Mirrors the client row to Oracle without the enabling date.
		Model params = Models.newModel();
		params.add("codcli", cliente.getCodigo());
		params.add("devevalidar", cliente.isHabilitaValidacao() ? "S" : "N");
		params.add("dataatualizacao", cliente.getDataAtualizacao());
		params.add("hash", cliente.obterNovoHash());
		this.deleteOracle("remove-cliente-oracle.sql", params);
		this.addOracle("add-cliente-oracle.sql", params);
	}

	/**
	 * Verifica se a nota deve validar considerando a data de emissão dela vs a data
	 * que ele foi habilitado.
	 * 
	 * @param dataEmissaoPedido
	 * @return true caso dê tempo de validar a nota após habilitar.
	 */
	public synchronized boolean isNotaDeveValidar(Date dataEmissaoPedido) {
		// A null emission date never requires validation.
		if (dataEmissaoPedido == null) {
			return false;
		}
		// desconsidera horas de cada data
		Calendar dataDoc = GregorianCalendar.getInstance();
		// Both dates are cut to midnight in the default time zone, so only the calendar day
		// counts.
		dataDoc.setTime(dataEmissaoPedido);
		dataDoc.set(Calendar.HOUR_OF_DAY, 0);
		dataDoc.set(Calendar.MINUTE, 0);
		dataDoc.set(Calendar.SECOND, 0);
		dataDoc.set(Calendar.MILLISECOND, 0);

		Calendar dataHabilitou = GregorianCalendar.getInstance();
		String dataAlteracaoValidacao = this.getCliente().getDataAlteracaoValidacao();
		// With no stored enabling date, today's Oracle date is used, so only documents dated after
		// today qualify.
		Date dataHabilitacao = StringUtils.isEmpty(dataAlteracaoValidacao) ? this.obterDataOracle()
				: FormatUtils.parseDataFormatoPadrao(dataAlteracaoValidacao);
		dataHabilitou.setTime(dataHabilitacao);
		dataHabilitou.set(Calendar.HOUR_OF_DAY, 0);
		dataHabilitou.set(Calendar.MINUTE, 0);
		dataHabilitou.set(Calendar.SECOND, 0);
		dataHabilitou.set(Calendar.MILLISECOND, 0);

		// Strictly after: enabled on the 10th, a document from the 10th gives false and one from
		// the 11th gives true.
		return dataDoc.getTime().after(dataHabilitou.getTime());
	}

	/**
	 * Verifica se o cliente exige autorização.
	 * 
	 * @return sim, caso ele deva ser validado.
	 */
	public synchronized boolean isClienteExigeAutorizacao() {
		Cliente cliente = this.getCliente();
		if (cliente == null) {
			return false;
		}
		List<Parceiro> parceiros = cliente.getParceiros();
		if (CollectionUtils.isEmpty(parceiros)) {
			return false;
		}
		// The result is discarded; the call runs the pending check for uid 1 on the first partner,
		// which copies Oracle pending rows into Derby when Derby has none for that number.
		isUIdRegistroPendente(1, parceiros.get(0).getIdParceiro());
		return cliente.isHabilitaValidacao() && cliente.isHashValido();
	}

	/**
	 * Verifica se os dados dos parceiros estão atualizados.
	 * 
	 * @return true caso estejam em ordem.
	 */
	public synchronized boolean isDadosParceirosAtualizados() {
		// Default window of 10 days.
		return isDadosParceirosAtualizados(10);
	}

	/**
	 * Verifica se os dados dos parceiros estão atualizados.
	 * 
	 * @return true caso estejam em ordem.
	 */
	public synchronized boolean isDadosParceirosAtualizados(int qtdeDias) {
		Cliente cliente = this.getCliente();
		boolean consideraDadosAtualizados = false;
		// A client with no update date is never considered up to date.
		if (cliente.getDataAtualizacao() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(this.obterDataOracle());
			// Example: Oracle now is the 20th at 12:00 and qtdeDias is 10, so the threshold is the
			// 10th at 12:00. An update at 11:59 that day gives false. A qtdeDias of 0 makes the
			// threshold now.
			calendar.add(Calendar.DAY_OF_MONTH, -qtdeDias);
			boolean dataAtualizadaUltimos10Dias = cliente.getDataAtualizacao().compareTo(calendar.getTime()) > 0;
			consideraDadosAtualizados = dataAtualizadaUltimos10Dias && cliente.isHashValido();
		}
		return consideraDadosAtualizados;
	}

	private Cliente getCliente() {
		// Reloads when nothing is cached yet or when a write has set the static stale flag.
		if (clienteAtual == null || instanciaClienteDesatualizada) {
			clienteAtual = obterCliente();
			instanciaClienteDesatualizada = false;
		}
		return clienteAtual;
	}

	/**
	 * Obter dados da cache da entidade cliente.
	 * 
	 * @return o cliente
	 */
	private Cliente obterCliente() {
		Model params = Models.newModel();
		params.add("codcli", this.getCodCliPC());
		// The Derby row is looked up by the Oracle client code from getCodCliPC.
		Model model = this.loadDerby("buscar-cliente-derby.sql", params);

		Cliente cliente = new Cliente();
		cliente.setCodigo(params.getInt("codcli"));
		// With no cached row, a client is returned with validation disabled, a freshly computed
		// hash and no partners.
		if (model == null) {
			cliente.setHabilitaValidacao(false);
			cliente.setHash(cliente.obterNovoHash());
		} else {
			cliente.setHabilitaValidacao("S".equals(model.getStr("devevalidar")));
			cliente.setDataAtualizacao(model.getDate("dataatualizacao"));
			cliente.setHash(model.getStr("hash"));
			cliente.setDataAlteracaoValidacao(FormatUtils.formatDataPadrao(model.getDate("dtatualhabilitacao")));
			// Partners and tokens are attached only when the client hash validates; otherwise the
			// partner list stays unset.
			if (cliente.isHashValido()) {
				cliente.setParceiros(this.obterParceiros());
			}
		}

		return cliente;
	}

	/**
	 * Verifica se a assinatura que foi recebida por algum dispositivo é válida e
	 * sincronizada.
	 * 
	 * @param assinatura
	 * @return true caso seja válida
	 * @throws ParceiroInexistenteException
	 * @throws ParceiroExpiradoException
	 * @throws ParceiroBloqueadoException
	 * @throws TokenInvalidoException
	 * @throws TokenExpiradoException
	 */
	public synchronized boolean isAssinaturaValida(String assinatura, String idParceiro, String uIdRegistro)
			throws ParceiroInexistenteException, ParceiroExpiradoException, ParceiroBloqueadoException,
			TokenInvalidoException, TokenExpiradoException {
		logger.debug("dados: {} {} {}", assinatura, idParceiro, uIdRegistro);

		if (assinatura == null || assinatura.isEmpty()) {
			return false;
		}
		// Checked before the signature is parsed. A non-numeric uIdRegistro makes Integer.valueOf
		// throw NumberFormatException, and a number that is not pending throws
		// AssinaturaPendenteException.
		if (!this.isUIdRegistroPendente(Integer.valueOf(uIdRegistro), idParceiro)) {
			throw new AssinaturaPendenteException("O UIDRegistro não está pendente de autorização ou já foi utilizado!");
		}
		// Expected form "tokenId;hash". Extra fields after the second are ignored, and a string
		// without ";" returns false.
		String[] info = assinatura.split(";");
		if (info.length < 2) {
			return false;
		}
		// Selects the partner's token; validarToken rejects an unknown id.
		String idToken = info[0];

		Parceiro parceiro = this.getParceiro(idParceiro);
		this.validarParceiro(parceiro);

		Token token = this.getToken(idParceiro, idToken);
		this.validarToken(token);

		// The expected hash uses the decrypted token, the same input obterAssinatura used when it
		// issued the signature.
		String tokenDecript = SecurityUtils.decriptToken(idParceiro, token.getToken());
		String hashValidar = this.gerarHashAssinatura(idParceiro, tokenDecript, uIdRegistro,
				this.getCliente().getCodigo());
		logger.debug("hash: {}", hashValidar);
		String assinaturaReal = info[1];
		logger.debug("Assinatura real: {}", assinaturaReal);
		// This method does not remove the pending entry. removerUIdRegistroPendente and
		// removerUIdRegistroPendenteOracle do that separately.
		return isHashIgual(assinaturaReal, hashValidar);
	}

	/**
	 * Registra um log da assinatura para futuras consultas
	 * 
	 * @param dadosAssinatura
	 */
	private void addLogAssinatura(DadosAssinatura dadosAssinatura) {
		// Written on a background thread, so the caller does not wait for the log insert.
		new Thread() {
			@Override
			public void run() {
				Model params = Models.newModel();
				params.add("idparceiro", dadosAssinatura.getIdParceiro());
				params.add("uidregistro", dadosAssinatura.getuIdRegistro());
				params.add("assinatura", dadosAssinatura.getAssinatura());
				params.add("hash", dadosAssinatura.gerarHash());
				// Timestamp from the local clock, not from Oracle.
				params.add("data", new Date());
				AutorizacaoBs.this.addDerby("add-log-assinatura-derby.sql", params);
			}

		}.start();
	}

	private void removerLogAssinaturaMuitoAntigo() {
		// No parameters are passed; what counts as old is decided inside the SQL.
		this.deleteDerby("remove-log-assinatura-antigos-derby.sql", null);
	}

	private boolean isDataExpirada(String dataStr) {
		// An empty expiry date never expires.
		if (StringUtils.isEmpty(dataStr)) {
			return false;
		}
		// Expired only when Oracle's current time is strictly after the parsed date.
		return this.obterDataOracle().compareTo(FormatUtils.parseDataFormatoPadrao(dataStr)) > 0;
	}

	/**
	 * Valida a disponibilidade do parceiro fornecido
	 * 
	 * @param parceiro
	 * @throws ParceiroInexistenteException
	 * @throws ParceiroExpiradoException
	 * @throws ParceiroBloqueadoException
	 */
	public void validarParceiro(Parceiro parceiro)
			throws ParceiroInexistenteException, ParceiroExpiradoException, ParceiroBloqueadoException {
		// Checks run in a fixed order (missing, expired, then inactive), so an expired and
		// inactive partner reports ParceiroExpiradoException.
		if (parceiro == null) {
			throw new ParceiroInexistenteException("Parceiro inexistente!");
		}
		if (this.isDataExpirada(parceiro.getDataExpiracao())) {
			throw new ParceiroExpiradoException(
					String.format("Parceiro com período de contrato expirado! [%s]", parceiro.getDataExpiracao()));
		}
		if (!parceiro.isAtivo()) {
			throw new ParceiroBloqueadoException(String.format("Parceiro bloqueado! [%s]", parceiro.getIdParceiro()));
		}
	}

	/**
	 * Valida o token fornecido vs assinatura de um parceiro
	 * 
	 * @param token
	 * @throws TokenInvalidoException
	 * @throws TokenExpiradoException
	 */
	public void validarToken(Token token) throws TokenInvalidoException, TokenExpiradoException {
		// Only the permiteAssinar flag is checked here; the token's expiry date appears in the
		// message but is not compared.
		if (token == null) {
			throw new TokenInvalidoException("Não foi encontrado token ativo para o parceiro!");
		}
		if (!token.isPermiteAssinar()) {
			throw new TokenExpiradoException(
					String.format("Token com período de uso expirado! [%s]", token.getDataExpiracao()));
		}
	}

	/**
	 * Obtém a assinatura enviada ao dispositivo.
	 * 
	 * @param parceiro
	 * @return a assinatura
	 * @throws ParceiroInexistenteException
	 * @throws ParceiroExpiradoException
	 * @throws ParceiroBloqueadoException
	 * @throws TokenInvalidoException
	 * @throws TokenExpiradoException
	 */
	public synchronized DadosAssinatura obterAssinatura(Parceiro parceiro)
			throws ParceiroInexistenteException, ParceiroExpiradoException, ParceiroBloqueadoException,
			TokenInvalidoException, TokenExpiradoException {
		// The partner is validated before a number is allocated, so a rejected partner does not
		// advance its sequence.
		validarParceiro(parceiro);

		String idParceiro = parceiro.getIdParceiro();
		// Allocated before the token is validated, so a rejected token still consumes a sequence
		// number.
		int uIdRegistro = getNovoUIdRegistro(idParceiro);

		// Falls back to the last token in the list when none is marked active; with no tokens,
		// validarToken throws TokenInvalidoException.
		Token tokenAtivo = parceiro.getTokenAtivo();
		if (tokenAtivo == null && !CollectionUtils.isEmpty(parceiro.getTokens())) {
			tokenAtivo = parceiro.getTokens().get(parceiro.getTokens().size() - 1);
		}

		validarToken(tokenAtivo);
		String uidRegistroStr = String.valueOf(uIdRegistro);
		String tokenAtivoDecript = SecurityUtils.decriptToken(idParceiro, tokenAtivo.getToken());

		String hash = this.gerarHashAssinatura(idParceiro, tokenAtivoDecript, uidRegistroStr,
				this.getCliente().getCodigo());

		DadosAssinatura dadosAssinatura = new DadosAssinatura();
		dadosAssinatura.setIdParceiro(idParceiro);
		dadosAssinatura.setuIdRegistro(uIdRegistro);
		// The signature the device receives has the form "tokenId;MD5", which isAssinaturaValida
		// splits on ";".
		dadosAssinatura.setAssinatura(tokenAtivo.getId() + ";" + hash);
		// The Derby pending row is written synchronously, so isAssinaturaValida can find it at
		// once. The log and the Oracle copy follow on background threads.
		this.addAssinaturaPendente(dadosAssinatura);
		// o log da assinatura fica somente no Derby
		this.addLogAssinatura(dadosAssinatura);

		// add assinatura pendente no Oracle
		this.addAssinaturaPendenteOracle(dadosAssinatura);
		// The returned data carries the partner, the allocated number and the signature string.
		return dadosAssinatura;
	}

	/**
	 * Verifica se o desafio está válido
	 * 
	 * @param parceiro
	 * @param idlogin
	 * @param hash
	 * @return true se estiver válido
	 * @throws ParceiroInexistenteException
	 * @throws ParceiroExpiradoException
	 * @throws ParceiroBloqueadoException
	 */
	public boolean isDesafioLoginValido(Parceiro parceiro, String idlogin, String hash)
			throws ParceiroInexistenteException, ParceiroExpiradoException, ParceiroBloqueadoException {
		validarParceiro(parceiro);
		/*
		 * md5(base64(md5(secret) + idlogin))
		 */
		String secretDecript = SecurityUtils.decriptSecret(parceiro.getIdParceiro(), parceiro.getSecret());
		// The decrypted secret is hashed first, and the login id is appended to that hash, not to
		// the raw secret.
		String entradabase64 = SecurityUtils.gerarHashMD5(secretDecript) + idlogin;
		// getBytes() without a charset uses the platform default encoding.
		String entradaHash = Base64.encodeBase64String(entradabase64.getBytes());
		String novoHash = SecurityUtils.gerarHashMD5(entradaHash);
		return isHashIgual(hash, novoHash);
	}

	private String gerarHashAssinatura(String idParceiro, String token, String uIdRegistro, int codclipc) {
		// Plain concatenation without separators. Example: uid "42", partner "P1", token "abc" and
		// code 7 hash the string "42P1abc7".
		String chave = uIdRegistro + idParceiro + token + codclipc;
		return SecurityUtils.gerarHashMD5(chave);
	}

	private static boolean isHashIgual(String recebido, String esperado) {
		if (recebido == null || esperado == null) {
			return false;
		}
		// Null on either side gives false. MessageDigest.isEqual compares the full byte arrays
		// without stopping at the first mismatch. The comparison is case-sensitive, so hex digests
		// in different letter case do not match.
		return MessageDigest.isEqual(recebido.getBytes(StandardCharsets.UTF_8),
				esperado.getBytes(StandardCharsets.UTF_8));
	}
	
	/**
	 * Verifica se os Dados e a Assinatura que foi recebida por algum dispositivo é
	 * válida e sincronizada.
	 * 
	 * @param assinatura
	 * @return true caso seja válida
	 * @throws ParceiroInexistenteException
	 * @throws ParceiroExpiradoException
	 * @throws ParceiroBloqueadoException
	 * @throws TokenInvalidoException
	 * @throws TokenExpiradoException
	 */
	public synchronized boolean isDadosAssinaturaValida(String assinatura, String idParceiro, String uIdRegistro)
			throws ParceiroInexistenteException, ParceiroExpiradoException, ParceiroBloqueadoException,
			TokenInvalidoException, TokenExpiradoException {

		logger.debug("dados: {} {} {}", assinatura, idParceiro, uIdRegistro);

		if (assinatura == null || assinatura.isEmpty()) {
			return false;
		}

		// Same checks as isAssinaturaValida except the pending-number check, so the signature is
		// verified even when the number is no longer pending.
		String[] info = assinatura.split(";");
		if (info.length < 2) {
			return false;
		}
		String idToken = info[0];

		Parceiro parceiro = this.getParceiro(idParceiro);
		this.validarParceiro(parceiro);

		Token token = this.getToken(idParceiro, idToken);
		this.validarToken(token);

		String tokenDecript = SecurityUtils.decriptToken(idParceiro, token.getToken());
		String hashValidar = this.gerarHashAssinatura(idParceiro, tokenDecript, uIdRegistro,
				this.getCliente().getCodigo());

		logger.debug("hash: {}", hashValidar);

		String assinaturaReal = info[1];

		logger.debug("Assinatura real: {}", assinaturaReal);

		// Returns the hash match only; no pending or log state is changed.
		return isHashIgual(assinaturaReal, hashValidar);

	}

}

/*
 * Fetches named, versioned SQL service scripts through a Dao and caches each one under its name
 * and version. Each constructor builds the Dao from its connection source and registers it with
 * ContextBeans. obterServicoObj first switches the database debug package on or off, then looks in
 * the cache. On a miss it loads the service, recomputes its hash, and caches it only if that hash
 * matches the stored one. obterServico adds comment stripping and line joining on top of that.
 */
package br.com.miletix.fw.link;

import br.com.miletix.fw.core.Servico;
import br.com.miletix.fw.core.factory.ContextBeans;
import br.com.miletix.fw.core.jdbc.Dao;
import br.com.miletix.fw.core.utils.FwCoreException;
import br.com.miletix.fw.core.utils.FwUtils;

import java.sql.Connection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Link {
	private static final Logger logger = LoggerFactory.getLogger(Link.class);

	/**
	 * Created on first use by getCacheServico and keyed by the string from createKeyServico.
	 */
	private Dictionary<String, Servico> servicos;
	private Dao dao = null;
	private boolean isDebbug = false;

	public Link(DataSource dataSource, boolean debug) {
		dao = new Dao(dataSource);
		ContextBeans.setBean(dao);
		isDebbug = debug;
	}

	public Link() {
		dao = new Dao();
		ContextBeans.setBean(dao);
		isDebbug = true;
	}

	public Link(Connection connection, boolean debug) {
		dao = new Dao(connection);
		ContextBeans.setBean(dao);
		isDebbug = debug;
	}

	private Dictionary<String, Servico> getCacheServico() {
		if (servicos == null) {
			servicos = new Hashtable<String, Servico>();
		}

		return servicos;
	}

	/**
	 * For example, "usuario" and "0.1" give the key "usuario_0.1".
	 */
	private String createKeyServico(String nome, String versao) {
		return nome.concat("_").concat(versao);
	}

	private Servico obterServicoEmCache(String nome, String versao) {
		return getCacheServico().get(createKeyServico(nome, versao));
	}

	private void addServicoNoCache(String nome, String versao, Servico servico) {
		getCacheServico().put(createKeyServico(nome, versao), servico);
	}

	// Escapa aspas simples para uso seguro dentro de um literal SQL.
	private String escaparLiteralSql(String valor) {
		return valor == null ? null : valor.replace("'", "''");
	}

	/**
	 * Runs on every lookup. When debug is off it calls the deactivation procedure, and any failure
	 * is only logged, so the lookup still goes ahead.
	 */
	private void alterarStatusDebug(String nome, String versao, boolean modoDebug) {
		String comandoSql = "";

		if (modoDebug) {
			comandoSql = "begin PKG_DEBUGGING_FWPC.ATIVARDEBUG('%s','%s'); end;";
			comandoSql = String.format(comandoSql, escaparLiteralSql(nome), escaparLiteralSql(versao));
		} else {
			comandoSql = "begin PKG_DEBUGGING_FWPC.DESATIVARDEBUG(); end;";
		}

		try {
			dao.executarComando(comandoSql);
		} catch (Exception e) {
			logger.error("Não foi possível alterar status debug!", e);
		}
	}

	public String obterServico(String nome, String versao) throws FwCoreException {
		Servico servico = obterServicoObj(nome, versao);

		return servico == null ? null : removeComentariosSQL(servico.getScript());
	}

	public Servico obterServicoObj(String nome, String versao) throws FwCoreException {
		Servico servico = null;

		// Called before the cache check, so even a cached service costs one database call.
		alterarStatusDebug(nome, versao, isDebbug);

		try {
			servico = obterServicoEmCache(nome, versao);

			if (servico == null) {
				servico = dao.obterBlocoServico(nome, versao);

				if (servico == null) {
					throw new FwCoreException("O serviço solicitado é inexistente!");
				}
				// A service that fails this check is never cached, so the next request loads and
				// checks it again.
				boolean hashPassou = FwUtils.gerarHash(servico).equals(servico.getHash());

				if (!hashPassou) {
					throw new FwCoreException("O hash do serviço solicitado não confere!");
				}
				logger.debug("Serviço obtido do banco de dados: {} {}", nome, versao);

				addServicoNoCache(nome, versao, servico);
			} else {
				logger.debug("Serviço obtido do cache: {} {}", nome, versao);
			}

			return servico;
		} catch (FwCoreException e) {
			throw new FwCoreException(e);
		} catch (Exception e) {
			throw new FwCoreException("Ocorreu um erro ao obter serviço!", e);
		}
	}

	private String removeComentariosSQL(String sql) {
		// Group 2 takes the first "--" that lies outside a closed quote pair, up to the end of the
		// line. In "select 'a--b' x -- note" it takes "-- note", which leaves "select 'a--b' x ".
		Pattern p = Pattern.compile("^[^']*?('[^']*'[^']*?)*?(--.*)$");
		Matcher m = p.matcher("");
		String blocosql = "";
		String separador = "";

		// Splits only on CRLF. The lines are joined with single spaces into one line, and no space
		// goes before the first.
		for (String s : sql.split("\r\n")) {
			m.reset(s);
			blocosql += separador;
			separador = " ";

			if (m.find()) {
				blocosql += s.replace(m.group(m.groupCount()), "");
			} else {
				blocosql += s;
			}
		}

		return blocosql;
	}

	public static void main(String[] args) {
		Link l = new Link();

		try {
			String blocosql = l.obterServico("winthor.painelcontrole.usuario.obterporemail", "0.1");

			logger.debug(blocosql);
		} catch (Exception e) {
			logger.error("Erro ao testar:", e);
		}

	}
}

package br.com.miletix.fw.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.miletix.fw.core.Servico;
import br.com.miletix.fw.core.factory.ContextBeans;
import br.com.miletix.fw.core.jdbc.Dao;
import br.com.miletix.fw.core.utils.FwCoreException;
import br.com.miletix.fw.core.utils.FwUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * L1: Link.obterServico reads the service from PCFWREPOSITORIO, checks its hash and keeps it in its
 * cache. The repository is H2 in Oracle mode; only the MD5 block that Dao.gerarHashOracle sends is
 * answered here, as Oracle would (RAWTOHEX of the MD5 of the text).
 */
class LinkTest {

	private static final String SCRIPT = "select codusur\r\n  from pcusuari -- por e-mail\r\n where email = :email";

	@Test
	void obterServicoConfereHashEGuardaEmCache() throws Exception {
		Connection conexao = conexaoComMd5(DriverManager.getConnection("jdbc:h2:mem:link;MODE=Oracle"));
		try (Statement st = conexao.createStatement()) {
			st.execute("create table PCFWREPOSITORIO (SERVICO varchar2(200), VERSAO varchar2(10), PATCH number,"
					+ " CRIPTOGRAFADO varchar2(1), SCRIPT clob, DTINCLUSAO date, ASSINATURA varchar2(32))");
		}
		Link link = new Link(conexao, false);
		Dao dao = ContextBeans.getBean(Dao.class);

		gravar(dao, "usuario.obterporemail", SCRIPT, true);
		gravar(dao, "usuario.alterado", SCRIPT, false);

		assertEquals("select codusur  from pcusuari  where email = :email", link.obterServico("usuario.obterporemail", "0.1"));
		FwCoreException hashErrado = assertThrows(FwCoreException.class, () -> link.obterServico("usuario.alterado", "0.1"));
		assertEquals("O hash do serviço solicitado não confere!", hashErrado.getCause().getMessage());
		assertThrows(FwCoreException.class, () -> link.obterServico("usuario.inexistente", "0.1"));

		// Once checked, the service comes from the cache, even after it leaves the repository.
		try (Statement st = conexao.createStatement()) {
			st.execute("delete from PCFWREPOSITORIO");
		}
		assertEquals("select codusur  from pcusuari  where email = :email", link.obterServico("usuario.obterporemail", "0.1"));
	}

	/**
	 * Stores the service signed by FwUtils.gerarHash; when not <code>assinaturaConfere</code>, the
	 * script is changed after signing.
	 */
	private static void gravar(Dao dao, String nome, String script, boolean assinaturaConfere) throws Exception {
		Servico servico = new Servico();
		servico.setNome(nome);
		servico.setVersao("0.1");
		servico.setPatch(3);
		servico.setDataInclusao("15/03/2024");
		servico.setScript(script);
		servico.setHash(FwUtils.gerarHash(servico));
		if (!assinaturaConfere) {
			servico.setScript(script.replace(":email", "upper(:email)"));
		}
		dao.gravarServico(servico);
	}

	private static Connection conexaoComMd5(Connection h2) {
		return (Connection) Proxy.newProxyInstance(LinkTest.class.getClassLoader(), new Class<?>[] { Connection.class },
				(proxy, metodo, args) -> {
					if (metodo.getName().equals("prepareCall") && ((String) args[0]).contains("DBMS_OBFUSCATION_TOOLKIT.MD5")) {
						return blocoMd5();
					}
					try {
						return metodo.invoke(h2, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	private static CallableStatement blocoMd5() {
		String[] valores = new String[1];
		return (CallableStatement) Proxy.newProxyInstance(LinkTest.class.getClassLoader(), new Class<?>[] { CallableStatement.class },
				(proxy, metodo, args) -> {
					switch (metodo.getName()) {
					case "setClob":
						Clob clob = (Clob) args[1];
						valores[0] = clob.getSubString(1, (int) clob.length());
						return null;
					case "execute":
						byte[] md5 = MessageDigest.getInstance("MD5").digest(valores[0].getBytes(StandardCharsets.UTF_8));
						valores[0] = String.format("%032X", new BigInteger(1, md5));
						return false;
					case "getString":
						return valores[0];
					default:
						return null;
					}
				});
	}
}

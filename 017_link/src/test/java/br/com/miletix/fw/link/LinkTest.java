package br.com.miletix.fw.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.miletix.fw.core.Servico;
import br.com.miletix.fw.core.factory.ContextBeans;
import br.com.miletix.fw.core.jdbc.Dao;
import br.com.miletix.fw.core.utils.FwCoreException;
import br.com.miletix.fw.core.utils.FwUtils;

import br.com.miletix.stubs.erp.DriverErp;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * L1: Link.obterServico reads the service from PCFWREPOSITORIO, checks its hash (the MD5 block that
 * Dao.gerarHashOracle sends) and keeps it in its cache. The repository is the ERP stand-in, in the
 * module's target folder.
 */
class LinkTest {

	private static final String SCRIPT = "select codusur\r\n  from pcusuari -- por e-mail\r\n where email = :email";

	@Test
	void obterServicoConfereHashEGuardaEmCache() throws Exception {
		System.setProperty("erp.pasta", "target/erp");
		DriverErp.registrar();
		Connection conexao = DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:1539:ERP", "ERP", "erp");
		Link link = new Link(conexao, false);
		Dao dao = ContextBeans.getBean(Dao.class);

		gravar(dao, "usuario.obterporemail", SCRIPT, true);
		gravar(dao, "usuario.alterado", SCRIPT, false);

		assertEquals("select codusur   from pcusuari   where email = :email", link.obterServico("usuario.obterporemail", "0.1"));
		FwCoreException hashErrado = assertThrows(FwCoreException.class, () -> link.obterServico("usuario.alterado", "0.1"));
		assertEquals("O hash do serviço solicitado não confere!", hashErrado.getCause().getMessage());
		assertThrows(FwCoreException.class, () -> link.obterServico("usuario.inexistente", "0.1"));
		// A comment holding a second "--" goes whole, and a line that starts at its first column
		// stays apart from the line before.
		gravar(dao, "usuario.comentado", "select codusur -- codigo -- do usuario\r\nfrom pcusuari", true);
		assertEquals("select codusur  from pcusuari", link.obterServico("usuario.comentado", "0.1"));

		// Once checked, the service comes from the cache, even after it leaves the repository.
		try (Statement st = conexao.createStatement()) {
			st.execute("delete from PCFWREPOSITORIO where SERVICO like 'usuario.%'");
		}
		assertEquals("select codusur   from pcusuari   where email = :email", link.obterServico("usuario.obterporemail", "0.1"));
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
}

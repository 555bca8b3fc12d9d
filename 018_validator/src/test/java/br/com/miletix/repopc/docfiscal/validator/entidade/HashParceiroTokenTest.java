package br.com.miletix.repopc.docfiscal.validator.entidade;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.repopc.docfiscal.validator.FormatUtils;

import org.junit.jupiter.api.Test;

/**
 * AutorizacaoBs keeps only partners and tokens whose hash holds, after their dates went to the
 * database (parseDataFormatoPadrao) and back (formatDataPadrao).
 */
class HashParceiroTokenTest {

	@Test
	void hashDoParceiroConfereEFalhaComCampoAlterado() {
		Parceiro parceiro = new Parceiro();
		parceiro.setIdParceiro("PARC01");
		parceiro.setSecret("c2VjcmV0");
		parceiro.setDataExpiracao("31/12/2030 23:59:59");
		parceiro.setAtivo(true);
		parceiro.setHash(parceiro.obterNovoHash());

		parceiro.setDataExpiracao(FormatUtils.formatDataPadrao(FormatUtils.parseDataFormatoPadrao(parceiro.getDataExpiracao())));
		assertTrue(parceiro.isHashValido());

		parceiro.setDataExpiracao("31/12/2031 23:59:59");
		assertFalse(parceiro.isHashValido());
	}

	@Test
	void hashDoTokenConfereEFalhaComCampoAlterado() {
		Token token = new Token();
		token.setId("7");
		token.setToken("dG9rZW4=");
		token.setDataExpiracao("01/06/2030 08:00:00");
		token.setPermiteAssinar(false);
		token.setHash(token.obterNovoHash());
		assertTrue(token.isHashValido());

		token.setPermiteAssinar(true);
		assertFalse(token.isHashValido());
	}
}

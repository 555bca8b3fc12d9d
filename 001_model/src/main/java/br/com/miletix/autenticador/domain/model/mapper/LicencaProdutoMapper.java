/*
 * Fills a LicencaProduto from the current ResultSet row through its setters, reading nine
 * upper-case columns, and returns null when any read fails. The object is built step by step, so
 * the two single-character fields can be left unset when their columns are NULL.
 */
package br.com.miletix.autenticador.domain.model.mapper;

import br.com.miletix.autenticador.domain.model.db.LicencaProduto;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicencaProdutoMapper implements Mapper<LicencaProduto> {

	private static final Logger LOGGER = LoggerFactory.getLogger(LicencaPerfilMapper.class);
	
	private static final String LICENCA_ID = "LICENCAID";
	private static final String FORMA_VALIDACAO = "FORMAVALIDACAO";
	private static final String TOTAL_USUARIO = "TOTALUSUARIO";
	private static final String COD_PERFIL = "CODPERFIL";
	private static final String IDENTIFICADOR = "IDENTIFICADOR";
	private static final String DATA_INICIAL = "DATAINICIAL";
	private static final String DATA_FINAL = "DATAFINAL";
	private static final String ACESSO_TOTAL = "ACESSOTOTAL";
	private static final String ORDEM = "ORDEM";
	
	@Override
	public LicencaProduto map(ResultSet rs) {
		try {
			LicencaProduto licencaProduto = new LicencaProduto();
			licencaProduto.setLicencaId(rs.getString(LICENCA_ID));
			// FORMAVALIDACAO is read twice, once for the null check and once for the value. Only
			// its first character is kept, so a value such as AB stores A. An empty string passes
			// the null check but makes charAt(0) throw, which ends in the catch with a null
			// result.
			if (rs.getString(FORMA_VALIDACAO) != null) {
				licencaProduto.setFormaValidacao(rs.getString(FORMA_VALIDACAO).charAt(0));
			}
			licencaProduto.setTotalUsuario(rs.getInt(TOTAL_USUARIO));
			licencaProduto.setCodPerfil(rs.getInt(COD_PERFIL));
			licencaProduto.setIdentificador(rs.getString(IDENTIFICADOR));
			// Both dates are kept as database text and are not parsed.
			licencaProduto.setDataInicial(rs.getString(DATA_INICIAL));
			licencaProduto.setDataFinal(rs.getString(DATA_FINAL));
			// When ACESSOTOTAL is NULL the setter is skipped, and the field keeps the char
			// default, the zero character.
			if (rs.getString(ACESSO_TOTAL) != null) {
				licencaProduto.setAcessoTotal(rs.getString(ACESSO_TOTAL).charAt(0));
			}
			licencaProduto.setOrdem(rs.getInt(ORDEM));
			return licencaProduto;
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
			return null;
		}
	}

	@Override
	public LicencaProduto newInstance() {
		return new LicencaProduto();
	}

}

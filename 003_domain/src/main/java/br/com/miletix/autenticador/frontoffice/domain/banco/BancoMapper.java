/*
 * Turns rows from the config database queries into Banco objects for BancoBs and supplies the
 * default record. Instances come only from criar, because the constructor is private.
 */
package br.com.miletix.autenticador.frontoffice.domain.banco;

import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.autenticador.frontoffice.shared.model.BancoTipoServico;

import java.sql.ResultSet;

import org.apache.commons.lang3.StringUtils;

public class BancoMapper implements Mapper<Banco> {

	private static final String HOST = "host";
	private static final String PORTA = "porta";
	private static final String SERVICO = "servico";
	private static final String USUARIO = "username";
	private static final String SENHA = "password";
	private static final String DBTYPE = "dbtype";
	private static final String IDENTIFICACAO_CONEXAO = "identificacao_conexao";
	private static final String TIPO_SERVICO = "tipo_servico";
	private static final String UTILIZAOCI = "utilizaoci";

	private static final String DEFAULT_UTILIZAOCI = "N";
	
	private BancoMapper() {
		super();
	}

	public static final BancoMapper criar() {
		return new BancoMapper();
	}

	@Override
	public Banco map(ResultSet rs) {
		try {
			// tipoServico comes from the stored column or is derived from the alias. utilizaoci is
			// true for any value other than "N", and null counts as "N", so "S" gives true. Any
			// exception, such as an unknown stored tipo_servico name, is printed and the row maps
			// to null.
			return new Banco(rs.getString(HOST), rs.getString(PORTA), rs.getString(SERVICO), rs.getString(USUARIO),
					rs.getString(SENHA), rs.getString(DBTYPE), rs.getString(IDENTIFICACAO_CONEXAO),
					getTipoServico(rs.getString(IDENTIFICACAO_CONEXAO), rs.getString(TIPO_SERVICO)),
					!StringUtils.defaultString(rs.getString(UTILIZAOCI), DEFAULT_UTILIZAOCI).equals(DEFAULT_UTILIZAOCI)
				);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Banco newInstance() {
		// Default record: port 1521, type "PROD", SERVICE_NAME, no OCI.
		return new Banco(null, "1521", null, null, null, DataBaseType.prod.name().toUpperCase(), null, BancoTipoServico.SERVICE_NAME, false);
	}

	/**
	 * A stored name must match a BancoTipoServico constant exactly; otherwise the value falls back
	 * to TNS when an alias is present and to SERVICE_NAME when it is not.
	 */
	private BancoTipoServico getTipoServico(String tns, String tipoDb) {
		if (StringUtils.isNotBlank(tipoDb))
			return BancoTipoServico.valueOf(tipoDb);
		else
			return (StringUtils.isNotBlank(tns) ? BancoTipoServico.TNS : BancoTipoServico.SERVICE_NAME);
	}
}

package db.docfiscal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.flywaydb.core.api.migration.BaseJavaMigration;
import org.flywaydb.core.api.migration.Context;

/**
 * Onde o certificado enviado pela tela fica ($MILETIX_HOME/produtos/docfiscal/certificado/certificado.pfx, ao lado do
 * cacerts.jks) e o tipo do seu repositório (PKCS12), quando ainda não configurados.
 */
public class V1_1__certificado_padrao extends BaseJavaMigration {

	@Override
	public void migrate(Context context) throws Exception {
		inserirSeAusente(context, "servidor.geral.certificado.caminho",
				System.getenv("MILETIX_HOME") + "/produtos/docfiscal/certificado/certificado.pfx");
		inserirSeAusente(context, "servidor.geral.certificado.tipo", "PKCS12");
	}

	private static void inserirSeAusente(Context context, String chave, String valor) throws Exception {
		try (PreparedStatement consulta = context.getConnection()
				.prepareStatement("SELECT 1 FROM configuracao WHERE configuracao_key = ?")) {
			consulta.setString(1, chave);
			try (ResultSet rs = consulta.executeQuery()) {
				if (rs.next()) {
					return;
				}
			}
		}
		try (PreparedStatement insercao = context.getConnection()
				.prepareStatement("INSERT INTO configuracao (configuracao_key, configuracao_value) VALUES (?, ?)")) {
			insercao.setString(1, chave);
			insercao.setString(2, valor);
			insercao.executeUpdate();
		}
	}
}

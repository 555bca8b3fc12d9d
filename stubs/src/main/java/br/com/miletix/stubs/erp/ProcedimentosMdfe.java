/*
 * Part of the stand-in for the ERP's Oracle database: the functions the MDF-e SQL calls, each doing its work on
 * the stand-in's H2 rows (registered as H2 aliases by esquema-mdfe.sql).
 */
package br.com.miletix.stubs.erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class ProcedimentosMdfe {

    private ProcedimentosMdfe() {
    }

    /** Records the product as the MDF-e's predominant product; returns it. */
    public static Long gravarProdutoPredominante(Connection conexao, Long numTransacao, Long codProd) throws SQLException {
        try (PreparedStatement ps = conexao.prepareStatement(
                "UPDATE PCMDFE SET CODPRODPREDOMINANTE = ? WHERE NUMTRANSACAO = ?")) {
            ps.setObject(1, codProd);
            ps.setObject(2, numTransacao);
            ps.executeUpdate();
        }
        return codProd;
    }
}

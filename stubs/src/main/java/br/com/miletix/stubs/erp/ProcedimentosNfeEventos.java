/*
 * Part of the stand-in for the ERP's Oracle database: the ERP's procedures that docfiscal calls for the NF-e events
 * the ERP asks for over its socket (number voiding), each doing its work on the stand-in's H2 database. Registered
 * as H2 aliases by esquema-nfe-eventos.sql.
 */
package br.com.miletix.stubs.erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class ProcedimentosNfeEventos {

    private ProcedimentosNfeEventos() {
    }

    /**
     * NFE_INUTILIZARNUMERACAO: records a range of NF-e numbers voided at the tax authority (date as dd/MM/yyyy,
     * environment as its letter, H or P).
     */
    public static void inutilizarNumeracao(Connection h2, String codFilial, String dataProcessamento, Integer numInicial,
            Integer numFinal, Integer serie, Integer ano, String justificativa, String protocolo, String ambiente,
            Long codUsuario, String tipoMov) throws SQLException {
        Timestamp data;
        try {
            data = new Timestamp(new SimpleDateFormat("dd/MM/yyyy").parse(dataProcessamento).getTime());
        } catch (ParseException e) {
            throw new SQLException("ORA-01858: data inválida: " + dataProcessamento);
        }
        try (PreparedStatement ps = h2.prepareStatement("INSERT INTO PCINUTILIZACAONFE (CODFILIAL, NUMNOTAINICIAL, "
                + "NUMNOTAFINAL, SERIE, ANO, JUSTIFICATIVA, DTHORAPROCESSAMENTO, PROTOCOLO, AMBIENTE, CODUSUARIO, TIPOMOV) "
                + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            Object[] valores = { codFilial, numInicial, numFinal, serie, ano, justificativa, data, protocolo, ambiente,
                    codUsuario, tipoMov };
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            ps.executeUpdate();
        }
    }
}

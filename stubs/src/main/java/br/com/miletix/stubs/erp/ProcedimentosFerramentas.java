/*
 * Part of the stand-in for the ERP's Oracle database, tools area: the ERP's procedures docfiscal's periodic tools
 * call, each doing its work on the stand-in's rows.
 */
package br.com.miletix.stubs.erp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class ProcedimentosFerramentas {

    private ProcedimentosFerramentas() {
    }

    static void registrar(Map<String, ProcedimentosErp.Procedimento> procedimentos) {
        procedimentos.put("P_GERA_CONTACORR_ENTRADA_SAIDA", ProcedimentosFerramentas::contaCorrentePeps);
    }

    /**
     * P_GERA_CONTACORR_ENTRADA_SAIDA(codfilial, dtinicial, dtfinal, codprod, OUT msg): regenerates the product's FIFO
     * running account of the branch from the start date to the end date: its entry and exit items (PCMOV) in date
     * order, each with the balance after it, continuing the balance of the last row before the start. msg 'OK'.
     */
    private static Object contaCorrentePeps(Connection h2, Object[] args) throws SQLException {
        Object filial = args[0];
        Object produto = args[3];
        Object inicio = data(h2, args[1]);
        Object fim = data(h2, args[2]);
        executar(h2, "DELETE FROM PCCONTACORRENTEPEPS WHERE CODFILIAL = ? AND CODPROD = ? AND DATA >= ?", filial, produto,
                inicio);
        BigDecimal saldo = BigDecimal.ZERO;
        try (PreparedStatement ps = h2.prepareStatement("SELECT QTSALDO FROM PCCONTACORRENTEPEPS WHERE CODFILIAL = ?"
                + " AND CODPROD = ? ORDER BY DATA DESC, NUMTRANSITEM DESC FETCH FIRST 1 ROWS ONLY")) {
            ps.setObject(1, filial);
            ps.setObject(2, produto);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next() && rs.getBigDecimal(1) != null) {
                    saldo = rs.getBigDecimal(1);
                }
            }
        }
        try (PreparedStatement ps = h2.prepareStatement("SELECT NUMTRANSITEM, DTMOV, SUBSTR(CODOPER, 1, 1), NVL(QT, 0)"
                + " FROM PCMOV WHERE CODFILIAL = ? AND CODPROD = ? AND TRUNC(DTMOV) BETWEEN ? AND ?"
                + " AND SUBSTR(CODOPER, 1, 1) IN ('E', 'S') ORDER BY DTMOV, NUMTRANSITEM")) {
            ps.setObject(1, filial);
            ps.setObject(2, produto);
            ps.setObject(3, inicio);
            ps.setObject(4, fim);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    String tipo = rs.getString(3);
                    BigDecimal qt = rs.getBigDecimal(4);
                    saldo = "E".equals(tipo) ? saldo.add(qt) : saldo.subtract(qt);
                    executar(h2, "INSERT INTO PCCONTACORRENTEPEPS (NUMTRANSITEM, CODFILIAL, CODPROD, DATA, TIPO, QT, QTSALDO)"
                            + " VALUES (?, ?, ?, ?, ?, ?, ?)", rs.getObject(1), filial, produto, rs.getObject(2), tipo, qt,
                            saldo);
                }
            }
        }
        args[args.length - 1] = "OK";
        return null;
    }

    private static Object data(Connection h2, Object valor) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement("SELECT TRUNC(CAST(? AS DATE)) FROM DUAL")) {
            ps.setObject(1, valor);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getObject(1);
            }
        }
    }

    private static int executar(Connection h2, String sql, Object... valores) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            return ps.executeUpdate();
        }
    }
}

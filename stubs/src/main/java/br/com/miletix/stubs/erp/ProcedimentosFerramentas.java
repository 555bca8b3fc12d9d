/*
 * Part of the stand-in for the ERP's Oracle database, tools area: the ERP's procedures docfiscal's periodic tools
 * call, each doing its work on the stand-in's rows.
 */
package br.com.miletix.stubs.erp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ProcedimentosFerramentas {

    private ProcedimentosFerramentas() {
    }

    static void registrar(Map<String, ProcedimentosErp.Procedimento> procedimentos) {
        procedimentos.put("P_GERA_CONTACORR_ENTRADA_SAIDA", ProcedimentosFerramentas::contaCorrentePeps);
        procedimentos.put("NFE_DUPLICARNOTASVC", ProcedimentosFerramentas::duplicarNotaSvc);
        procedimentos.put("NFE_CANCELARNUMERACAONOTASVC", ProcedimentosFerramentas::cancelarNumeracaoNotaSvc);
        procedimentos.put("CTE_CANCELARNUMERACAO", ProcedimentosFerramentas::cancelarNumeracaoCte);
    }

    /**
     * NFE_DUPLICARNOTASVC(codfilial, numnota, serie, chave, protocolo, situacaonfe, tipomov): a note sent in SVC
     * contingency without an answer was sent again under another number, yet the tax authority authorised the first
     * one: the note of that transaction (PCINUTILIZARNFE by key) is copied into a new transaction with the first
     * number, series, key, protocol and situation, so the ERP holds the authorised document. Done once per key.
     */
    private static Object duplicarNotaSvc(Connection h2, Object[] args) throws SQLException {
        boolean entrada = "E".equals(args[6]);
        String tabela = entrada ? "PCNFENT" : "PCNFSAID";
        String transacao = entrada ? "NUMTRANSENT" : "NUMTRANSVENDA";
        if (valor(h2, "SELECT COUNT(*) FROM " + tabela + " WHERE CHAVENFE = ?", args[3]).intValue() > 0) {
            return null;
        }
        BigDecimal origem = valor(h2, "SELECT MAX(NUMTRANSACAO) FROM PCINUTILIZARNFE WHERE CHAVENFE = ? AND TIPOMOV = ?",
                args[3], args[6]);
        if (origem == null) {
            return null;
        }
        Map<String, Object> valores = new LinkedHashMap<>();
        valores.put("CODFILIAL", args[0]);
        valores.put("NUMNOTA", args[1]);
        valores.put("SERIE", args[2]);
        valores.put("CHAVENFE", args[3]);
        valores.put("PROTOCOLONFE", args[4]);
        valores.put("SITUACAONFE", args[5]);
        copiar(h2, tabela, transacao, origem, valores);
        return null;
    }

    /**
     * NFE_CANCELARNUMERACAONOTASVC(codfilial, data, numnota, codclifornec, chave, protocolocanc, dtcancel, tipomov):
     * the copy of the note authorised in SVC (by key) is marked cancelled with the cancellation's protocol and date.
     */
    private static Object cancelarNumeracaoNotaSvc(Connection h2, Object[] args) throws SQLException {
        String tabela = "E".equals(args[7]) ? "PCNFENT" : "PCNFSAID";
        executar(h2, "UPDATE " + tabela + " SET SITUACAONFE = 101, PROTOCOLOCANCELAMENTO = ?, DTHORACANCELAMENTOSEFAZ = ?,"
                + " DTCANCEL = TRUNC(CAST(? AS DATE)) WHERE CHAVENFE = ? AND CODFILIAL = ? AND NUMNOTA = ?", args[5], args[6],
                args[6], args[4], args[0], args[2]);
        return null;
    }

    /**
     * CTE_CANCELARNUMERACAO(codfilial, data, numnota, serie, codclifornec, chave, protocoloautor, dtautor, -, -,
     * ambiente, tipomov, OUT numtransacao): a CT-e sent in SVC contingency without an answer and sent again under
     * another number was authorised all the same: its number is generated again as a new transaction, a copy of the
     * CT-e (PCINUTILIZARCTE by key) with the first number, series, key and authorisation, to be cancelled. Gives the
     * new transaction (0 when there is no CT-e to copy).
     */
    private static Object cancelarNumeracaoCte(Connection h2, Object[] args) throws SQLException {
        boolean entrada = "E".equals(args[11]);
        String tabela = entrada ? "PCNFENT" : "PCNFSAID";
        String transacao = entrada ? "NUMTRANSENT" : "NUMTRANSVENDA";
        BigDecimal origem = valor(h2, "SELECT MAX(NUMTRANSACAO) FROM PCINUTILIZARCTE WHERE CHAVECTE = ? AND TIPOMOV = ?",
                args[5], args[11]);
        if (origem == null) {
            args[12] = 0L;
            return null;
        }
        Map<String, Object> valores = new LinkedHashMap<>();
        valores.put("CODFILIAL", args[0]);
        valores.put("NUMNOTA", args[2]);
        valores.put("SERIE", args[3]);
        valores.put("CHAVECTE", args[5]);
        valores.put("PROTOCOLOCTE", args[6]);
        valores.put("DTHORAAUTORIZACAOCTE", args[7]);
        valores.put("SITUACAOCTE", 100);
        args[12] = copiar(h2, tabela, transacao, origem, valores);
        return null;
    }

    /** Copies the row of the transaction into the next transaction number, with the values given; the new number. */
    private static long copiar(Connection h2, String tabela, String transacao, BigDecimal origem, Map<String, Object> valores)
            throws SQLException {
        long nova = valor(h2, "SELECT NVL(MAX(" + transacao + "), 0) + 1 FROM " + tabela).longValue();
        List<String> colunas = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement("SELECT * FROM " + tabela + " WHERE 1 = 0")) {
            ResultSetMetaData meta = ps.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                colunas.add(meta.getColumnName(i));
            }
        }
        StringBuilder selecao = new StringBuilder();
        List<Object> parametros = new ArrayList<>();
        for (String coluna : colunas) {
            selecao.append(selecao.length() == 0 ? "" : ", ");
            if (coluna.equals(transacao)) {
                selecao.append("?");
                parametros.add(nova);
            } else if (valores.containsKey(coluna)) {
                selecao.append("?");
                parametros.add(valores.get(coluna));
            } else {
                selecao.append(coluna);
            }
        }
        parametros.add(origem);
        executar(h2, "INSERT INTO " + tabela + " (" + String.join(", ", colunas) + ") SELECT " + selecao + " FROM " + tabela
                + " WHERE " + transacao + " = ?", parametros.toArray());
        return nova;
    }

    private static BigDecimal valor(Connection h2, String sql, Object... valores) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getBigDecimal(1) : null;
            }
        }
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

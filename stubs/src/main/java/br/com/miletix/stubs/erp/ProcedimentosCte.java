/*
 * Part of the stand-in for the ERP's Oracle database: the ERP's CT-e procedures, on the stand-in's rows.
 * OBTERPROXIMONUMERONOTACTE gives a pending CT-e the next number of its branch's series (PCNUMCTE) and writes number and
 * series on the CT-e's row; CTE_INUTILIZARNUMERACAO records a voided range (PCINUTILIZARCTE) and moves the branch's
 * counter past it.
 */
package br.com.miletix.stubs.erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class ProcedimentosCte {

    private ProcedimentosCte() {
    }

    static void registrar(Map<String, ProcedimentosErp.Procedimento> procedimentos) {
        procedimentos.put("OBTERPROXIMONUMERONOTACTE", (h2, args) -> {
            obterProximoNumero(h2, args);
            return null;
        });
        procedimentos.put("CTE_INUTILIZARNUMERACAO", (h2, args) -> {
            inutilizar(h2, args);
            return null;
        });
    }

    /** (filial, numtransacao, movimento S/E, OUT numero, OUT serie, OUT resultado (0 ok, 1 erro), OUT mensagem). */
    static void obterProximoNumero(Connection h2, Object[] args) throws SQLException {
        String filial = String.valueOf(args[0]);
        long numTransacao = ((Number) numero(args[1])).longValue();
        boolean entrada = "E".equalsIgnoreCase(String.valueOf(args[2]));
        String tabela = entrada ? "PCNFENT" : "PCNFSAID";
        String chave = entrada ? "NUMTRANSENT" : "NUMTRANSVENDA";
        Long numero = null;
        Integer serie = null;
        try (PreparedStatement ps = h2.prepareStatement("SELECT NUMNOTA, SERIE FROM " + tabela + " WHERE " + chave + " = ?")) {
            ps.setLong(1, numTransacao);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    falha(args, "Transação " + numTransacao + " não encontrada em " + tabela);
                    return;
                }
                if (rs.getLong(1) > 0) {
                    // Already numbered: the same number again, so a resend does not consume another.
                    numero = rs.getLong(1);
                    serie = Integer.valueOf(rs.getString(2).trim());
                }
            }
        }
        if (numero == null) {
            try (PreparedStatement ps = h2.prepareStatement(
                    "SELECT SERIE, ULTIMONUMERO FROM PCNUMCTE WHERE CODFILIAL = ? ORDER BY SERIE FOR UPDATE")) {
                ps.setString(1, filial);
                try (ResultSet rs = ps.executeQuery()) {
                    if (!rs.next()) {
                        falha(args, "Série de CT-e não cadastrada para a filial " + filial);
                        return;
                    }
                    serie = rs.getInt(1);
                    numero = rs.getLong(2) + 1;
                }
            }
            try (PreparedStatement ps = h2.prepareStatement("UPDATE PCNUMCTE SET ULTIMONUMERO = ? WHERE CODFILIAL = ? AND SERIE = ?")) {
                ps.setLong(1, numero);
                ps.setString(2, filial);
                ps.setInt(3, serie);
                ps.executeUpdate();
            }
            try (PreparedStatement ps = h2.prepareStatement("UPDATE " + tabela + " SET NUMNOTA = ?, SERIE = ? WHERE " + chave + " = ?")) {
                ps.setLong(1, numero);
                ps.setString(2, String.valueOf(serie));
                ps.setLong(3, numTransacao);
                ps.executeUpdate();
            }
        }
        args[3] = numero;
        args[4] = serie;
        args[5] = 0;
        args[6] = "Número " + numero + " série " + serie;
    }

    private static void falha(Object[] args, String mensagem) {
        args[3] = null;
        args[4] = null;
        args[5] = 1;
        args[6] = mensagem;
    }

    /** (filial, data dd-MMM-yyyy, numero inicial, final, serie, ano, justificativa, protocolo, ambiente, usuario). */
    static void inutilizar(Connection h2, Object[] args) throws SQLException {
        String filial = String.valueOf(numero(args[0]));
        Date data = data(String.valueOf(args[1]));
        long inicio = ((Number) numero(args[2])).longValue();
        long fim = ((Number) numero(args[3])).longValue();
        int serie = ((Number) numero(args[4])).intValue();
        try (PreparedStatement ps = h2.prepareStatement("INSERT INTO PCINUTILIZARCTE (CODFILIAL, SERIE, NUMNOTA, ANO, "
                + "DTLANC, DTINUTILIZACAO, JUSTIFICATIVA, PROTOCOLO, AMBIENTE, CODUSUARIO) VALUES (?, ?, ?, ?, SYSDATE, ?, ?, ?, ?, ?)")) {
            for (long n = inicio; n <= fim; n++) {
                ps.setString(1, filial);
                ps.setInt(2, serie);
                ps.setLong(3, n);
                ps.setObject(4, numero(args[5]));
                ps.setTimestamp(5, new Timestamp(data.getTime()));
                ps.setObject(6, args[6]);
                ps.setObject(7, args[7]);
                ps.setObject(8, args[8] == null ? null : String.valueOf(args[8]));
                ps.setObject(9, numero(args[9]));
                ps.executeUpdate();
            }
        }
        // Voided numbers are not given to a CT-e afterwards.
        try (PreparedStatement ps = h2.prepareStatement(
                "UPDATE PCNUMCTE SET ULTIMONUMERO = ? WHERE CODFILIAL = ? AND SERIE = ? AND ULTIMONUMERO < ?")) {
            ps.setLong(1, fim);
            ps.setString(2, filial);
            ps.setInt(3, serie);
            ps.setLong(4, fim);
            ps.executeUpdate();
        }
    }

    private static Object numero(Object valor) {
        if (valor == null || valor instanceof Number) {
            return valor;
        }
        String texto = String.valueOf(valor).trim();
        return texto.isEmpty() ? null : new java.math.BigDecimal(texto);
    }

    private static Date data(String texto) {
        for (Locale l : new Locale[] {Locale.getDefault(), Locale.ENGLISH, new Locale("pt", "BR")}) {
            try {
                return new SimpleDateFormat("dd-MMM-yyyy", l).parse(texto);
            } catch (ParseException e) {
                // next locale
            }
        }
        return new Date();
    }
}

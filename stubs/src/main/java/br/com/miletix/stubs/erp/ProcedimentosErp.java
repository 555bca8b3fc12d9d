/*
 * Part of the stand-in for the ERP's Oracle database: the ERP's (and Oracle's) procedures and functions that the
 * applications call from PL/SQL blocks and {call ...} escapes, each doing its work on the stand-in's H2 database.
 * A call of a name not listed here goes to an H2 alias of that name, so a procedure can also be added with
 * CREATE ALIAS in the schema script or from H2's shell.
 */
package br.com.miletix.stubs.erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ProcedimentosErp {

    /** A procedure or function: reads its in arguments, leaves its out arguments in the array, returns its result. */
    interface Procedimento {
        Object executar(Connection h2, Object[] args) throws SQLException;
    }

    private static final Map<String, Procedimento> PROCEDIMENTOS = new HashMap<>();

    /** The declared parameter names of the procedures called with ? markers but bound by name. */
    private static final Map<String, List<String>> PARAMETROS = new HashMap<>();

    static {
        // Names the session's module and action, as Oracle shows them for the session (here: session variables).
        PROCEDIMENTOS.put("DBMS_APPLICATION_INFO.SET_MODULE", (h2, args) -> {
            try (PreparedStatement ps = h2.prepareStatement("SET @MODULE = ?")) {
                ps.setObject(1, args.length > 0 ? args[0] : null);
                ps.execute();
            }
            try (PreparedStatement ps = h2.prepareStatement("SET @ACTION = ?")) {
                ps.setObject(1, args.length > 1 ? args[1] : null);
                ps.execute();
            }
            return null;
        });
        ProcedimentosNfe.registrar(PROCEDIMENTOS);
        ProcedimentosFerramentas.registrar(PROCEDIMENTOS);
        ProcedimentosCte.registrar(PROCEDIMENTOS);
        ProcedimentosFw.registrar(PROCEDIMENTOS);
    }

    private ProcedimentosErp() {
    }

    static void declarar(String nome, String... parametros) {
        PARAMETROS.put(nome, Arrays.asList(parametros));
    }

    static List<String> parametros(String nome) {
        return PARAMETROS.getOrDefault(nome.trim().toUpperCase(Locale.ROOT), Collections.emptyList());
    }

    static Procedimento obter(String nome) {
        return PROCEDIMENTOS.get(nome.trim().toUpperCase(Locale.ROOT));
    }
}

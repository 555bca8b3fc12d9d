/*
 * Part of the stand-in for the ERP's Oracle database, fw library area (016/017): the package PKG_DEBUGGING_FWPC that
 * Link calls before each service lookup, turning the session's debugging of a service on or off (here: session
 * variables naming the service and version being debugged).
 */
package br.com.miletix.stubs.erp;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

final class ProcedimentosFw {

    private ProcedimentosFw() {
    }

    static void registrar(Map<String, ProcedimentosErp.Procedimento> procedimentos) {
        // ATIVARDEBUG(servico, versao): the session debugs that service.
        procedimentos.put("PKG_DEBUGGING_FWPC.ATIVARDEBUG", (h2, args) -> {
            debug(h2, args.length > 0 ? args[0] : null, args.length > 1 ? args[1] : null);
            return null;
        });
        // DESATIVARDEBUG(): the session debugs no service.
        procedimentos.put("PKG_DEBUGGING_FWPC.DESATIVARDEBUG", (h2, args) -> {
            debug(h2, null, null);
            return null;
        });
    }

    private static void debug(Connection h2, Object servico, Object versao) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement("SET @FWDEBUG_SERVICO = ?")) {
            ps.setObject(1, servico);
            ps.execute();
        }
        try (PreparedStatement ps = h2.prepareStatement("SET @FWDEBUG_VERSAO = ?")) {
            ps.setObject(1, versao);
            ps.execute();
        }
    }
}

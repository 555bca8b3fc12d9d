/*
 * Maps one routine-usage row into a LogRotina, holding the employee code, the routine code in two
 * forms, and the start and end timestamps. TelemetriaBs turns each of these into a Log entry.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.LogRotina;

import java.sql.ResultSet;

public class LogRotinaMapper implements Mapper<LogRotina> {

    public static final LogRotinaMapper criar() {
        return new LogRotinaMapper();
    }

    @Override
    public LogRotina map(ResultSet rs) {
        try {
            LogRotina logRotina = new LogRotina();
            logRotina.setCodigoFuncionario(rs.getInt("codfunc"));
            // codrotina is read twice: as text with a WTHOR prefix for the code that is sent, so
            // 123 becomes WTHOR123, and as an int kept as the original code.
            logRotina.setCodigoRotina("WTHOR".concat(rs.getString("codrotina")));
            logRotina.setCodigoRotinaOriginal(rs.getInt("codrotina"));
            logRotina.setDataInicio(rs.getTimestamp("datainicio"));
            logRotina.setDataFinal(rs.getTimestamp("datafinal"));
            return logRotina;
        } catch (Exception e) {
            // Any failure is printed and null is returned, including a null codrotina, because
            // concat throws on a null argument.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public LogRotina newInstance() {
        return new LogRotina();
    }
}

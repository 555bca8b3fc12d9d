/*
 * Maps one equipment log row (equipamento, data, server and info columns) into a LogEquipamento.
 * TelemetriaBs splits the resulting list by the server flag, S for servers and N for workstations,
 * then parses each info value as JSON.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.LogEquipamento;

import java.sql.ResultSet;

public class LogEquipamentoMapper implements Mapper<LogEquipamento> {

    public static final LogEquipamentoMapper criar() {
        return new LogEquipamentoMapper();
    }

    @Override
    public LogEquipamento map(ResultSet rs) {
        try {
            LogEquipamento logEquipamento = new LogEquipamento();
            logEquipamento.setEquipamento(rs.getString("equipamento"));
            // getTimestamp keeps any time of day in data.
            logEquipamento.setData(rs.getTimestamp("data"));
            logEquipamento.setServer(rs.getString("server"));
            logEquipamento.setInfo(rs.getString("info"));
            return logEquipamento;
        } catch (Exception e) {
            // Unlike EquipamentoMapper, a failed read is only printed, and the method then returns
            // null instead of throwing, so a bad row yields null.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public LogEquipamento newInstance() {
        return new LogEquipamento();
    }
}

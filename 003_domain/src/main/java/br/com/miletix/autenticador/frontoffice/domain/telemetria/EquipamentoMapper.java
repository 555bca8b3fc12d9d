/*
 * Turns one result-set row with equipamento, server and info columns into an Equipamento.
 * TelemetriaBs uses it for the single row from consultar-productline.sql and parses that row's
 * info text as JSON.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Equipamento;

import java.sql.ResultSet;

public class EquipamentoMapper implements Mapper<Equipamento> {

    public static final EquipamentoMapper criar() {
        return new EquipamentoMapper();
    }

    /**
     * Any read failure is rethrown as an unchecked exception with the original cause.
     */
    @Override
    public Equipamento map(ResultSet rs) {
        try {
            Equipamento equipamento = new Equipamento();
            equipamento.setEquipamento(rs.getString("equipamento"));
            equipamento.setServer(rs.getString("server"));
            equipamento.setInfo(rs.getString("info"));
            return equipamento;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Equipamento newInstance() {
        // Returns an empty Equipamento with no column read, unlike map.
        return new Equipamento();
    }
}

package br.com.miletix.autenticador.frontoffice.domain.configuracao;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Configuracao;

import java.sql.ResultSet;

public class ConfiguracaoMapper implements Mapper<Configuracao> {

    public static final ConfiguracaoMapper criar() {
        return new ConfiguracaoMapper();
    }

    /**
     * Maps one row from the configuracao_key and configuracao_value columns. On any read error it
     * throws an IllegalStateException wrapping the cause.
     */
    @Override
    public Configuracao map(ResultSet rs) {
        try {
            Configuracao configuracao = new Configuracao();
            configuracao.setKey(rs.getString("configuracao_key"));
            configuracao.setValue(rs.getString("configuracao_value"));
            return configuracao;

        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Configuracao newInstance() {
        return new Configuracao();
    }
}

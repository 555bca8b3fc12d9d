/*
 * Turns one result row into a Filial by reading six named columns.
 */
package br.com.miletix.autenticador.frontoffice.domain.filial;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Filial;

import java.sql.ResultSet;

public class FilialMapper implements Mapper<Filial> {

    public static final FilialMapper criar() {
        return new FilialMapper();
    }

    @Override
    public Filial map(ResultSet rs) {

        try {
            Filial filial = new Filial();
            filial.setCodigo(rs.getString("codigo"));
            filial.setRazaosocial(rs.getString("razaosocial"));
            filial.setFantasia(rs.getString("fantasia"));
            filial.setIe(rs.getString("ie"));
            filial.setCgc(rs.getString("cgc"));
            filial.setCnae(rs.getString("cae"));
            return filial;

        } catch (final Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public Filial newInstance() {
        return new Filial();
    }
}

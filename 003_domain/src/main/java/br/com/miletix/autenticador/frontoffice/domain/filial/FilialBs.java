/*
 * Looks up Filial records in the production database, either by code or as the default, mapping
 * rows with FilialMapper. Both methods set DataBaseProxyRouter to the prod type before querying.
 */
package br.com.miletix.autenticador.frontoffice.domain.filial;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.shared.model.Filial;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class FilialBs extends BusinessService implements FilialRepository {

    @Override
    public Filial consultaPorCodigo(String codigo) {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);

        Map<String, Object> params = Collections.singletonMap("codigo", codigo);
        // The code is bound as the single codigo parameter of the script.
        return query("consultar-filial-por-codigo.sql", params, FilialMapper.criar());
    }

    @Override
    public Filial buscarFilialDefault() {
        // This prod setting also covers the fallback query below.
        DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);

        //Primeiramente será buscada a filial definida como padrão.
        Filial filial = this.query("consultar-filial-padrao.sql", FilialMapper.criar());
        if (filial == null) {
            //Se não encontrou uma filial padrão, busca a filial default.
            filial = this.query("consultar-filial-default.sql", FilialMapper.criar());
        }

        return filial;
    }
}

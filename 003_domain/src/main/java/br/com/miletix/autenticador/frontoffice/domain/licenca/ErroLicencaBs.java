/*
 * Lists license error rows from a chosen database. listar points the routing data source at the
 * requested database, then runs listar-error-licenca.sql and returns each row as a column-name
 * map.
 */
package br.com.miletix.autenticador.frontoffice.domain.licenca;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ErroLicencaBs extends BusinessService implements ErroLicencaRepository {
  @Override
  public List<Map<String, Object>> listar(DataBaseType dataBaseType) {
    // The router must be set before super.list, or the query runs against whatever database was
    // routed last.
    DataBaseProxyRouter.setDataBaseType(dataBaseType);
    return super.list("listar-error-licenca.sql", new DefaultModelMapper());
  }
}

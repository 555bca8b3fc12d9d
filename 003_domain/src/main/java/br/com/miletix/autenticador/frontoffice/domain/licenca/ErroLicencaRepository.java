/*
 * Contract for reading license error rows, as column maps, from a given database.
 */
package br.com.miletix.autenticador.frontoffice.domain.licenca;

import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;

import java.util.List;
import java.util.Map;

public interface ErroLicencaRepository {
  List<Map<String, Object>> listar(DataBaseType dataBaseType);
}

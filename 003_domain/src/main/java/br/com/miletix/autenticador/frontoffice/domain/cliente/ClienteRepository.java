/*
 * Contract for the customer reads, each taking the DataBaseType to query; ClienteBs implements it.
 */
package br.com.miletix.autenticador.frontoffice.domain.cliente;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;

public interface ClienteRepository {

    Cliente consultarDadosCliente(DataBaseType dataBaseType);

    Cliente consultarDadosClientePdb(DataBaseType dataBaseType);

    int consultarPeriodicidadePCAutlicenca(DataBaseType dataBaseType);
}

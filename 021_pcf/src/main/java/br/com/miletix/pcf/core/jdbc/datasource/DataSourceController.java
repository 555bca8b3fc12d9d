package br.com.miletix.pcf.core.jdbc.datasource;

import javax.sql.DataSource;

/** Da a fonte de conexoes atual de um banco (que pode ser trocada em tempo de execucao). */
public interface DataSourceController {

    DataSource getDataSource();
}

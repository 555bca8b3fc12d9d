/*
 * Contract for bringing one database's tables in line with a schema type; SchemaBs implements it
 * and calls the table check before each table update.
 */
package br.com.miletix.autenticador.frontoffice.domain.schema;

import br.com.miletix.autenticador.domain.model.schema.TipoSchema;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;

/**
 * Contrato das regras de negocio
 */
public interface SchemaRepository {

    /**
     * SchemaBs logs failures instead of throwing them, and only creates tables or adds or alters
     * columns, never dropping any.
     */
    void atualizarSchema(final DataBaseType dataBaseType, final TipoSchema tipoSchema) throws AutenticadorException;

    /**
     * True only when the lookup returns a non-empty row.
     */
    boolean verificarTabelaExiste(final DataBaseType dataBaseType,  final String nomeTabela);

}

package br.com.miletix.autenticador.frontoffice.domain.schema;

import br.com.miletix.autenticador.domain.model.schema.Schema;
import br.com.miletix.autenticador.domain.model.schema.TipoSchema;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.framework.core.datasource.Models;
import br.com.miletix.autenticador.framework.util.JdbcUtils;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Regras do schema
 */
@Service
public class SchemaBs extends BusinessService implements SchemaRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemaBs.class);
    private static final String KEY_TABELA = "nomeTabela";
    private static final String KEY_COLUNM = "nomeColuna";

    @Autowired
    private ComunicacaoBs comunicacaoBs;

    @Autowired
    private ApplicationContext context;


    /**
     * Verifica em um banco se a tabela existe.
     * @param dataBaseType origem do banco
     * @param nomeTabela nome da tabela no schema
     * @return true se a tabela existir no banco
     */
    @Override
    public boolean verificarTabelaExiste(final DataBaseType dataBaseType,  final String nomeTabela) {
        final Map<String, Object> params = Models.newModel();
        params.put(KEY_TABELA, nomeTabela);
        // The routing type is set before each query so that query runs against the chosen bank.
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        final Map<String, Object> query = (Map<String, Object>) query("verificar-tabela-existe.sql", params, (Mapper) new DefaultModelMapper());
        // True when the lookup returns any row for the table name.
        return ValidatorUtils.notEmpty(query);
    }

    /**
     * Responsavel por validar o schema em um banco especifico. Tem como principal papel, se certificar
     * que o mesmo possui todos os dados necessarios. E em caso de diferenca de valores, possui a capacidade de adicionar na tabela.
     * O nao tem a capacidade de apagar as linhas
     * @param dataBaseType origem do banco
     * @param tipoSchema tipo do schema
     * @throws AutenticadorException
     */
    @Override
    public void atualizarSchema(final DataBaseType dataBaseType, final TipoSchema tipoSchema) throws AutenticadorException {
        try {
            LOGGER.debug("Schema [{}] > 1 - Atualizando o schema:{}", tipoSchema, dataBaseType);
            final Schema dadosDominio = this.comunicacaoBs.buscarAtualizacaoSchema(tipoSchema);
            // A null or empty schema opens no connection and changes nothing.
            if (ValidatorUtils.notEmpty(dadosDominio)) {
                // This connection is used only for CREATE TABLE; column changes go through
                // execute().
                final Connection con = pegarConexaoBancoOracle(dataBaseType);
                try {

                for (final Map.Entry<String, Map<String, Object>> entry : dadosDominio.entrySet()) {
                    final String nomeTabela = entry.getKey();
                    final Map<String, Object> params = Models.newModel();
                    params.put(KEY_TABELA, nomeTabela);

                    if (this.verificarTabelaExiste(dataBaseType, nomeTabela)) {
                        // verificacao das colunas
                        final Map<String, Object> dadosTabela = entry.getValue();
                        // Each entry is a full definition such as "VALOR NUMBER(12,2) NOT NULL":
                        // first token the name, second the type.
                        final List<String> colunas = (List<String>) dadosTabela.get("colunas");
                        for (final String coluna : colunas) {
                            String strTempColuna = coluna;
                            // Split on single spaces, so name and type must be separated by
                            // exactly one space.
                            String[] dadosColuna = strTempColuna.split(" ");
                            // verificar na tabela do cliente as colunas que compoem este campo
                            params.put(KEY_TABELA, nomeTabela);
                            params.put(KEY_COLUNM, dadosColuna[0]);
                            // Set again because the routing must precede every query in the loop.
                            DataBaseProxyRouter.setDataBaseType(dataBaseType);
                            Map<String, Object> dadosColunaTabelaCliente = (Map<String, Object>) query("consultar-metadados-de-uma-coluna.sql", params, (Mapper) new DefaultModelMapper());
                            if (!ValidatorUtils.notEmpty(dadosColunaTabelaCliente)) { //faltando campo
                                // enviar uma instrucao de DDL, para adicionar a coluna na tabela
                                params.clear();
                                params.put(KEY_TABELA, nomeTabela);
                                params.put(KEY_COLUNM, coluna);
                                this.execute("alterar-tabela-adicionar-coluna.sql", params);
                                LOGGER.debug("Schema [{}] > Tabela:[{}] campo:[{}] foi adicionado.", dataBaseType, nomeTabela, coluna);
                            } else { // validar campos
                                boolean isValido = this.validarColunaDaTabela(dataBaseType, dadosColunaTabelaCliente, coluna);
                                if (!isValido) {
                                    // dados sao diferentes
                                    final String aceitaNulo = String.valueOf(dadosColunaTabelaCliente.get("NULO"));
                                    params.clear();
                                    params.put(KEY_TABELA, nomeTabela);
                                    // The client's current nullability decides what the MODIFY may
                                    // restate.
                                    params.put(KEY_COLUNM, pegarColuna(coluna, aceitaNulo));
                                    LOGGER.debug("Schema [{}] > Tabela:[{}] campo:[{}] foi alterado.", dataBaseType, nomeTabela, coluna);
                                    this.execute("alterar-tabela-modificar-coluna.sql", params);
                                }
                            }
                        }
                    } else {
                        // A missing table is created whole; a failure is logged by executarScript
                        // and does not stop the loop.
                        executarScript(con, this.montarScriptTabela(entry));
                    }
                }
                } finally {
                    JdbcUtils.closeQuietly(con);
                }
            }
        } catch (Exception e) {
            // Every exception ends here and is logged, so callers never receive
            // AutenticadorException from this method.
            LOGGER.error("Schema [{}] > Erro na atualizacao do schema:[{}] do banco: [{}]. Detalhes: ",
                    tipoSchema, tipoSchema, dataBaseType.name(), e);
        } finally {
            LOGGER.debug("Schema [{}] > 2 - Banco: [{}] atualizado.", tipoSchema, dataBaseType.name());
        }

    }

    /**
     * Methodo que tem a funcao de fazer ajustes da coluna com da tabela no banco
     * @param coluna campo a ser ajustado
     * @param aceitaNulo informacao do banco da coluna
     * @return string formatada
     */
    private String pegarColuna(final String coluna, final String aceitaNulo) {
        // Matches anywhere in the text, including the column name.
        boolean isBlob = coluna.contains("BLOB") || coluna.contains("CLOB");
        // Restating NOT NULL on a column that is already NOT NULL makes Oracle reject the MODIFY.
        // Example: "OBS CLOB NOT NULL" with "NAO" becomes "OBS  ".
        String retorno = aceitaNulo.equals("NAO") ? coluna.replace("NOT NULL", "") : coluna;
        if (isBlob) {
            // The LOB type is removed so the MODIFY does not restate it.
            retorno = retorno.replace("CLOB", "");
            retorno = retorno.replace("BLOB", "");
        }
        return retorno;
    }

    /** Realiza a validao da coluna para saber se a mesma possui os mesmos dados da do schema padrao
     * @param dadosColunaTabelaCliente dados da coluna do cliente
     * @param dadosColuna dados da coluna do schema padrao
     * @return true se for valida
     */
    private boolean validarColunaDaTabela(final DataBaseType dataBaseType, final Map<String, Object> dadosColunaTabelaCliente, final String dadosColuna) {
        // Stays false when the client metadata is null or empty, which makes the column count as
        // different.
        boolean retorno = false;

        // dados que vieram do PCADM
        String[] dadosColunaPCADM = dadosColuna.split(" ");
        // The definition needs a type token after the name, or index 1 is out of range.
        String tipoColunaBancoPCADM = this.pegarTipoColuna(dadosColunaPCADM[1].trim());
        String tamanhoColunaBancoPCADM = this.pegarTamanhoColuna(dadosColunaPCADM[1].trim());
        // Example: "VALOR NUMBER(12,2) NOT NULL" gives type "NUMBER", size "12,2", nullable "NAO".
        String colunaAceitaNuloBancoPCADM = dadosColuna.contains("NOT NULL") ? "NAO" : "SIM";

        if (dadosColunaTabelaCliente != null && !dadosColunaTabelaCliente.isEmpty()) {
            // dados do cliente
            String tipoColunaBancoCliente = String.valueOf(dadosColunaTabelaCliente.get("TIPO")).trim();
            String colunaAceitaNuloBancoCliente = String.valueOf(dadosColunaTabelaCliente.get("NULO")).trim();

            // valida pelo tipo da coluna
            if (tipoColunaBancoPCADM.equals("DATE")  || tipoColunaBancoPCADM.equals("TIMESTAMP")) {
                retorno = tipoColunaBancoCliente.equals(tipoColunaBancoPCADM) &&
                        colunaAceitaNuloBancoCliente.equals(colunaAceitaNuloBancoPCADM);
            } else if (tipoColunaBancoPCADM.equals("BLOB") || tipoColunaBancoPCADM.equals("CLOB")) {
                retorno = tipoColunaBancoCliente.equals(tipoColunaBancoPCADM) &&
                        colunaAceitaNuloBancoCliente.equals(colunaAceitaNuloBancoPCADM);
            } else if (tipoColunaBancoPCADM.equals("NUMBER")) {
                String precisaoColunaBancoCliente = String.valueOf(dadosColunaTabelaCliente.get("PRECISAO")).trim();
                String escalaColunaBancoCliente = String.valueOf(dadosColunaTabelaCliente.get("ESCALA")).trim();
                String[] strTemp = tamanhoColunaBancoPCADM.split(",");
                // NumberUtils.toInt gives 0 for empty or non-numeric text, so a bare "NUMBER" is
                // compared as precision "0", scale "0".
                String precisaoColunaPCADM = strTemp.length >= 1 ? String.valueOf(NumberUtils.toInt(strTemp[0])) : "0";
                String escalaColunaPCADM = strTemp.length > 1 ? String.valueOf(NumberUtils.toInt(strTemp[1])) : "0";
                retorno = tipoColunaBancoCliente.equals(tipoColunaBancoPCADM)
                        && precisaoColunaBancoCliente.equals(precisaoColunaPCADM)
                        && escalaColunaBancoCliente.equals(escalaColunaPCADM) &&
                        colunaAceitaNuloBancoCliente.equals(colunaAceitaNuloBancoPCADM);

            } else { // demais tipos comparam tambem o tamanho da coluna
                String tamanhoColunaBancoCliente = String.valueOf(dadosColunaTabelaCliente.get("TAMANHO")).trim();
                // Compared as text: "VARCHAR2(40)" matches only a TAMANHO of "40".
                retorno = tipoColunaBancoCliente.equals(tipoColunaBancoPCADM) &&
                        tamanhoColunaBancoPCADM.equals(tamanhoColunaBancoCliente) &&
                        colunaAceitaNuloBancoCliente.equals(colunaAceitaNuloBancoPCADM);

            }
        }

        return retorno;
    }

    /**
     * Pega o tamanho da coluna
     * @param strTemp string original
     * @return retorno tamanho do campo
     */
    private String pegarTamanhoColuna(final String strTemp) {
        String retorno = "";
        final int pos = strTemp.indexOf("(");
        final int fim = strTemp.indexOf(")");
        // A "(" at position 0 or absent yields an empty size; without ")" the rest of the text is
        // taken. Example: "NUMBER(12,2)" gives "12,2".
        if (pos > 0){
            if (fim > 0) {
                retorno = strTemp.substring(pos + 1, fim);
            } else {
                retorno = strTemp.substring(pos+1);
            }
        }
        return retorno;
    }

    /**
     * Pega o tipo da coluna do bd
     * @param strTemp string formatada
     * @return retorno tipo do campo
     */
    private String pegarTipoColuna(final String strTemp) {
        String retorno = "";
        final int fim = strTemp.indexOf("(");
        // Example: "VARCHAR2(40)" gives "VARCHAR2"; text without "(" is returned whole.
        if (fim > 0) {
            retorno = strTemp.substring(0, fim);
        } else {
            retorno = strTemp;
        }
        return retorno;
    }

    /**
     * Recupera a conexao com o banco escolhido
     * @param dataBaseType dados do banco
     * @return conexao com o banco
     * @throws SQLException erro
     */
    private Connection pegarConexaoBancoOracle(final DataBaseType dataBaseType) throws SQLException {
        // The DataSource bean must be named exactly as the enum constant; the caller must close
        // the connection.
        String beanName = dataBaseType.name();
        final DataSource ds = (DataSource)this.context.getBean(beanName);
        final Connection con = ds.getConnection();
        return con;
    }

    /**
     * Monta o script "CREATE TABLE" com as colunas e chaves da tabela
     * @param entry dados do merge
     * @return script de criacao da tabela
     */
    private String montarScriptTabela(final Map.Entry<String, Map<String, Object>> entry) {
        final Map<String, Object> dadosTabela = entry.getValue();
        final List<String> colunas = (List<String>) dadosTabela.get("colunas");
        final List<String> chavePrimaria = (List<String>) dadosTabela.get("chavePrimaria");
        // The key is spelled "chaveExtrangeira" and must match the map sent by the domain schema.
        final List<String> chavesEstrangeira = (List<String>) dadosTabela.get("chaveExtrangeira");
        final StringBuilder retorno = new StringBuilder("CREATE TABLE ");
        final String nomeTabela = entry.getKey();
        retorno.append(nomeTabela).append(" (");

        // Every column and key clause ends with a comma; only the last one is removed afterwards.
        for (final String coluna : colunas) {
            retorno.append("\n").append(coluna).append(",");
        }

        if (ValidatorUtils.notEmpty(chavePrimaria)) {
            for (final String pk : chavePrimaria) {
                retorno.append("\n").append(pk).append(",");
            }
        }

        if (ValidatorUtils.notEmpty(chavesEstrangeira)) {
            for (final String fk : chavesEstrangeira) {
                retorno.append("\n").append(fk).append(",");
            }
        }

        // Example: table T, column "ID NUMBER(10)", key "CONSTRAINT PK_T PRIMARY KEY (ID)" gives
        // "CREATE TABLE T (\nID NUMBER(10),\nCONSTRAINT PK_T PRIMARY KEY (ID))".
        final int pos = retorno.lastIndexOf(",");
        if (pos > 0) {
            retorno.deleteCharAt(pos);
        }
        retorno.append(")");
        return retorno.toString();
    }

    /**
     * metodo que tem a responsabilidade de executar uma intrucao de DDL
     * @param con conexao com o banco
     * @param strDDL script
     * @return retorno true se conseguiu executar
     */
    private boolean executarScript(final Connection con, final String strDDL) {
        boolean retorno = false;
        Statement stm = null;
        try {
            stm = con.createStatement();
            int value = stm.executeUpdate(strDDL);
            // DDL returns an update count of 0, so any non-negative count means the statement ran.
            retorno = value >= 0;
        } catch (SQLException e) {
            // Errors are logged and reported only through the false return.
            LOGGER.error("Atualizacao de Schema > Erro a executar o script:{}. Veja os detalhes:", strDDL, e);
        } finally {
            JdbcUtils.closeQuietly(stm);
        }
        return retorno;
    }
}

package br.com.miletix.autenticador.framework.util;

public final class SqlUtils {

    private static final String REGEX_EXPRESSAO_CONSULTA_SQL = "(?s)SELECT\\s+(.*)\\s+FROM\\s+(.*)";

    public static final String[] EXPRESSOES_SQL_NAO_PERMITIDAS = new String[] { "INSERT", "UPDATE", "DELETE", "CREATE",
            "DROP", "ALTER", "TRUNCATE", "GRANT" };

    private SqlUtils() {
    }

    /**
     * Faz a validação da expressão SQL utilizada para consultar o banco de dados.
     * 
     * @param expressaoSql
     *            A expressão SQL informada.
     * @return Se a expressão SQL informada é válida ou se não é válida.
     */
    public static boolean isExpressaoConsultaSqlValida(final String expressaoSql) throws IllegalArgumentException {
        if (expressaoSql != null) {
            return expressaoSql.trim().toUpperCase().matches(REGEX_EXPRESSAO_CONSULTA_SQL);
        } else {
            throw new IllegalArgumentException("Expressão SQL nula. Verifique a expressão SQL informada.");
        }
    }

    /**
     * Valida se a expressão SQL informada permite utilizar para consultar ao banco de dados.
     * 
     * @param consultaSql
     *            A expressão SQL.
     * @throws Exception
     *             Uma <code>Exception</code> com uma mensagem de falha para a expressão SQL informada.
     */
    public static boolean isExpressaoSqlPermitidaEmConsulta(final String consultaSql) throws Exception {
        if (consultaSql != null) {
            for (final String item : EXPRESSOES_SQL_NAO_PERMITIDAS) {
                if (consultaSql.trim().toUpperCase().matches("(?s).*\\b" + item + "\\b.*")) {
                    throw new Exception(
                            "Expressão sql informada inválida. Não é permitido o uso da expressão: " + item);
                }
            }
            return true;
        } else {
            throw new Exception("Por favor, informe a expressão SQL.");
        }
    }
}

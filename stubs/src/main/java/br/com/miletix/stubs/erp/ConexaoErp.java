/*
 * Part of the stand-in for the ERP's Oracle database: the connection handed to the applications. It passes plain SQL
 * to H2 (in Oracle mode) and runs on H2 what only Oracle understands: ALTER SESSION, anonymous PL/SQL blocks and
 * {call ...} escapes with out parameters.
 */
package br.com.miletix.stubs.erp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class ConexaoErp implements InvocationHandler {

    private static final Pattern ALTER_SESSION = Pattern.compile("(?is)\\s*ALTER\\s+SESSION\\s+SET\\s+(.*?)\\s*;?\\s*");

    private static final Pattern ROWIDTOCHAR = Pattern.compile("(?i)\\bROWIDTOCHAR\\s*\\(");

    private static final Pattern BLOCO = Pattern.compile("(?is)\\s*(\\{|BEGIN\\b|DECLARE\\b|CALL\\b).*");

    /** Oracle's ROWID pseudo-column (optionally qualified); H2 calls it _ROWID_. */
    private static final Pattern ROWID = Pattern.compile("(?i)(?<![\\w$#\"])((?:\\w+\\.)?)ROWID(?![\\w$#\"])");

    /** ROWID standing alone as a selected column, which keeps its Oracle name. */
    private static final Pattern ROWID_SELECIONADO = Pattern.compile(
            "(?i)(?<![\\w$#\"])((?:\\w+\\.)?)ROWID(?=\\s*(,|\\bFROM\\b))");

    private final Connection h2;

    private Connection proxy;

    private ConexaoErp(Connection h2) {
        this.h2 = h2;
    }

    static Connection criar(Connection h2) {
        ConexaoErp handler = new ConexaoErp(h2);
        handler.proxy = (Connection) Proxy.newProxyInstance(ConexaoErp.class.getClassLoader(),
                new Class<?>[] { Connection.class }, handler);
        return handler.proxy;
    }

    /** Whether the text is a PL/SQL block or a call escape, which H2 does not run itself. */
    static boolean isBloco(String sql) {
        return BLOCO.matcher(sql).matches();
    }

    /**
     * Oracle statements H2 has no form for: ALTER SESSION keeps its settings in a session variable (dates and
     * numbers on H2 already follow the Gregorian calendar and the '.' separator); the ROWID pseudo-column is H2's
     * _ROWID_ (named ROWID where it is selected); the rest goes as it is.
     */
    static String traduzir(String sql) {
        Matcher m = ALTER_SESSION.matcher(sql);
        if (m.matches()) {
            return "SET @ALTER_SESSION = '" + m.group(1).replace("'", "''") + "'";
        }
        // A row's address: Oracle's ROWID pseudo-column is H2's _ROWID_.
        if (ROWID.matcher(sql).find() || ROWIDTOCHAR.matcher(sql).find()) {
            sql = ROWIDTOCHAR.matcher(sql).replaceAll("TO_CHAR(");
            sql = ROWID.matcher(ROWID_SELECIONADO.matcher(sql).replaceAll("$1_ROWID_ AS \"ROWID\"")).replaceAll("$1_ROWID_");
        }
        return sql;
    }

    @Override
    public Object invoke(Object alvo, Method metodo, Object[] args) throws Throwable {
        String nome = metodo.getName();
        if (nome.equals("prepareCall") || (nome.equals("prepareStatement") && isBloco((String) args[0]))) {
            return BlocoPlSql.criar(proxy, h2, (String) args[0]);
        }
        try {
            if (nome.equals("prepareStatement")) {
                Object[] traduzidos = args.clone();
                traduzidos[0] = traduzir((String) args[0]);
                return metodo.invoke(h2, traduzidos);
            }
            Object resultado = metodo.invoke(h2, args);
            if (nome.equals("createStatement")) {
                return instrucao((Statement) resultado);
            }
            return resultado;
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** A plain statement whose SQL text goes through the same translation, blocks included. */
    private Statement instrucao(Statement h2Statement) {
        return (Statement) Proxy.newProxyInstance(ConexaoErp.class.getClassLoader(), new Class<?>[] { Statement.class },
                (alvo, metodo, args) -> {
                    String nome = metodo.getName();
                    if (nome.equals("getConnection")) {
                        return proxy;
                    }
                    if (args != null && args.length > 0 && args[0] instanceof String && nome.startsWith("execute")) {
                        String sql = (String) args[0];
                        if (isBloco(sql)) {
                            try (CallableStatement bloco = BlocoPlSql.criar(proxy, h2, sql)) {
                                if (nome.equals("executeQuery")) {
                                    throw new SQLException("O bloco PL/SQL não devolve linhas: " + sql);
                                }
                                int linhas = bloco.executeUpdate();
                                return nome.equals("execute") ? (Object) Boolean.FALSE
                                        : nome.equals("executeLargeUpdate") ? (Object) (long) linhas : (Object) linhas;
                            }
                        }
                        args = args.clone();
                        args[0] = traduzir(sql);
                    } else if (nome.equals("addBatch") && args != null && args[0] instanceof String) {
                        args = args.clone();
                        args[0] = traduzir((String) args[0]);
                    }
                    try {
                        return metodo.invoke(h2Statement, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

}

/*
 * Part of the stand-in for the ERP's Oracle database: runs on H2 the anonymous PL/SQL blocks and {call ...} escapes
 * that the applications send, handed out as their CallableStatement. It knows the small part of PL/SQL they use:
 * DECLARE'd variables, assignments, EXECUTE IMMEDIATE, SELECT ... INTO, DML, IF/ELSIF/ELSE with SQL%ROWCOUNT,
 * COMMIT/ROLLBACK and calls of the ERP's procedures (ProcedimentosErp, else an H2 alias of the same name).
 * Expressions are evaluated by H2 itself. Bind markers are ? or :NOME, set by index or by name.
 */
package br.com.miletix.stubs.erp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BlocoPlSql implements InvocationHandler {

    private static final char MARCA = '\uE000';

    private static final Pattern CHAMADA_FUNCAO = Pattern.compile("(?s)\\s*\\uE000(\\d+)\\uE000\\s*=\\s*(?i:CALL)\\s+(.*)");

    /** Oracle's built-ins that H2 names otherwise (named arguments are dropped: they come in declared order). */
    private static final String[][] EQUIVALENTES_H2 = {
        { "(?i)\\b[A-Z_][A-Z0-9_$#]*\\s*=>", "" },
        { "(?i)\\bDBMS_OBFUSCATION_TOOLKIT\\.MD5\\s*\\(", "HASH('MD5', " },
        { "(?i)\\bUTL_RAW\\.CAST_TO_RAW\\s*\\(", "STRINGTOUTF8(" },
        { "(?i)\\bEMPTY_CLOB\\s*\\(\\s*\\)", "CAST('' AS CLOB)" },
    };

    private static final Pattern CHAMADA_POSICIONAL = Pattern.compile("(?is)\\s*\\{\\s*CALL\\s+([\\w$#.]+)\\s*\\(.*");

    private static final Pattern CHAMADA = Pattern.compile("(?s)([\\w$#.]+)\\s*(?:\\((.*)\\))?\\s*");

    private final Connection conexao;

    private final Connection h2;

    private final String sqlOriginal;

    /** The text with each bind marker replaced by MARCA n MARCA (n from 1). */
    private final String texto;

    /** Name of each marker position (index 0 is position 1); null for ?. */
    private final List<String> nomes = new ArrayList<>();

    private final Map<Integer, Object> valores = new HashMap<>();

    private final Map<String, Object> variaveis = new HashMap<>();

    private int linhas;

    private boolean nulo;

    private boolean fechado;

    private BlocoPlSql(Connection conexao, Connection h2, String sql) {
        this.conexao = conexao;
        this.h2 = h2;
        this.sqlOriginal = sql;
        this.texto = marcar(sql);
    }

    static CallableStatement criar(Connection conexao, Connection h2, String sql) {
        return (CallableStatement) Proxy.newProxyInstance(BlocoPlSql.class.getClassLoader(),
                new Class<?>[] { CallableStatement.class }, new BlocoPlSql(conexao, h2, sql));
    }

    private String marcar(String sql) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int fim = fimLiteral(sql, i);
                sb.append(sql, i, fim);
                i = fim;
            } else if (c == '-' && sql.startsWith("--", i)) {
                int fim = sql.indexOf('\n', i);
                i = fim < 0 ? sql.length() : fim;
            } else if (c == '?') {
                nomes.add(null);
                sb.append(MARCA).append(nomes.size()).append(MARCA);
                i++;
            } else if (c == ':' && i + 1 < sql.length() && Character.isLetter(sql.charAt(i + 1))
                    && (i == 0 || sql.charAt(i - 1) != ':')) {
                int fim = i + 1;
                while (fim < sql.length() && isParteNome(sql.charAt(fim))) {
                    fim++;
                }
                String nome = sql.substring(i + 1, fim).toUpperCase(Locale.ROOT);
                int posicao = nomes.indexOf(nome);
                if (posicao < 0) {
                    nomes.add(nome);
                    posicao = nomes.size() - 1;
                }
                sb.append(MARCA).append(posicao + 1).append(MARCA);
                i = fim;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    private static boolean isParteNome(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '#';
    }

    private static int fimLiteral(String s, int inicio) {
        int i = inicio + 1;
        while (i < s.length()) {
            if (s.charAt(i) == '\'') {
                if (i + 1 < s.length() && s.charAt(i + 1) == '\'') {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        return s.length();
    }

    // ---------------------------------------------------------------- running

    private int executar() throws SQLException {
        variaveis.clear();
        linhas = 0;
        String t = texto.trim();
        List<String> pecas = new ArrayList<>();
        if (t.startsWith("{")) {
            // A call escape whose closing brace is missing (as CT-e voiding sends it) runs to the end of the text.
            int fecha = t.lastIndexOf('}');
            t = t.substring(1, fecha < 0 ? t.length() : fecha).trim();
            Matcher funcao = CHAMADA_FUNCAO.matcher(t);
            if (funcao.matches()) {
                pecas.add(MARCA + funcao.group(1) + MARCA + " := " + funcao.group(2));
            } else {
                pecas.add(t.replaceFirst("(?i)^CALL\\s+", ""));
            }
        } else if (comecaCom(t, "CALL")) {
            pecas.add(t.substring(4).trim());
        } else {
            int inicio = procurar(t, "BEGIN", 0);
            if (inicio < 0) {
                throw new SQLException("Bloco PL/SQL sem BEGIN: " + sqlOriginal);
            }
            if (comecaCom(t, "DECLARE")) {
                declarar(t.substring(7, inicio));
            }
            Matcher corpo = Pattern.compile("(?is)(.*)\\bEND(\\s+\\w+)?\\s*;?\\s*").matcher(t.substring(inicio + 5));
            if (!corpo.matches()) {
                throw new SQLException("Bloco PL/SQL sem END: " + sqlOriginal);
            }
            pecas = separar(corpo.group(1));
        }
        bloco(pecas, 0, true);
        return linhas;
    }

    private void declarar(String declaracoes) throws SQLException {
        for (String declaracao : dividir(declaracoes, ';')) {
            String[] partes = declaracao.trim().split("\\s+", 2);
            if (partes[0].isEmpty()) {
                continue;
            }
            int atribuicao = procurar(declaracao, ":=", 0);
            if (atribuicao < 0) {
                atribuicao = procurar(declaracao, "DEFAULT", 0);
                atribuicao = atribuicao < 0 ? -1 : atribuicao + 5;
            }
            Object valor = atribuicao < 0 ? null : avaliar(declaracao.substring(atribuicao + 2));
            variaveis.put(partes[0].toUpperCase(Locale.ROOT), valor);
        }
    }

    /** The statements of a body, with IF ... THEN, ELSIF ... THEN and ELSE as pieces of their own. */
    private static List<String> separar(String corpo) {
        List<String> pecas = new ArrayList<>();
        for (String peca : dividir(corpo, ';')) {
            String resto = peca.trim();
            while (!resto.isEmpty()) {
                if (comecaCom(resto, "IF") || comecaCom(resto, "ELSIF")) {
                    int then = procurar(resto, "THEN", 0);
                    pecas.add(resto.substring(0, then + 4));
                    resto = resto.substring(then + 4).trim();
                } else if (comecaCom(resto, "ELSE")) {
                    pecas.add("ELSE");
                    resto = resto.substring(4).trim();
                } else {
                    pecas.add(resto);
                    resto = "";
                }
            }
        }
        return pecas;
    }

    private int bloco(List<String> pecas, int i, boolean ativo) throws SQLException {
        while (i < pecas.size()) {
            String peca = pecas.get(i);
            if (comecaCom(peca, "ELSE") || comecaCom(peca, "ELSIF") || peca.toUpperCase(Locale.ROOT).matches("END\\s+IF")) {
                return i;
            }
            if (comecaCom(peca, "IF")) {
                boolean feito = ativo && condicao(peca.substring(2, peca.length() - 4));
                i = bloco(pecas, i + 1, feito);
                while (i < pecas.size()) {
                    String ramo = pecas.get(i);
                    if (comecaCom(ramo, "ELSIF")) {
                        boolean entra = ativo && !feito && condicao(ramo.substring(5, ramo.length() - 4));
                        i = bloco(pecas, i + 1, entra);
                        feito |= entra;
                    } else if (comecaCom(ramo, "ELSE")) {
                        i = bloco(pecas, i + 1, ativo && !feito);
                    } else {
                        i++;
                        break;
                    }
                }
                continue;
            }
            if (ativo) {
                instrucao(peca);
            }
            i++;
        }
        return i;
    }

    private void instrucao(String peca) throws SQLException {
        String u = peca.toUpperCase(Locale.ROOT);
        if (u.equals("NULL")) {
            return;
        }
        if (u.equals("COMMIT") || u.equals("ROLLBACK")) {
            if (!h2.getAutoCommit()) {
                if (u.equals("COMMIT")) {
                    h2.commit();
                } else {
                    h2.rollback();
                }
            }
            return;
        }
        if (u.matches("(?s)EXECUTE\\s+IMMEDIATE\\b.*")) {
            String sql = String.valueOf(avaliar(peca.substring(peca.toUpperCase(Locale.ROOT).indexOf("IMMEDIATE") + 9)));
            try (Statement st = conexao.createStatement()) {
                st.execute(sql);
                linhas = Math.max(st.getUpdateCount(), 0);
            }
            return;
        }
        int atribuicao = procurar(peca, ":=", 0);
        if (atribuicao > 0) {
            atribuir(peca.substring(0, atribuicao), avaliar(peca.substring(atribuicao + 2)));
            return;
        }
        if (comecaCom(peca, "SELECT") && procurar(peca, "INTO", 0) > 0) {
            selecionarPara(peca);
            return;
        }
        if (u.matches("(?s)(INSERT|UPDATE|DELETE|MERGE|SELECT|CREATE|ALTER|DROP|TRUNCATE|LOCK)\\b.*")) {
            List<Object> binds = new ArrayList<>();
            try (PreparedStatement ps = h2.prepareStatement(ConexaoErp.traduzir(paraH2(peca, binds)))) {
                ligar(ps, binds);
                ps.execute();
                linhas = Math.max(ps.getUpdateCount(), 0);
            }
            return;
        }
        Matcher chamada = CHAMADA.matcher(peca);
        if (!chamada.matches()) {
            throw new SQLException("Instrução PL/SQL não suportada pelo banco substituto: " + peca);
        }
        chamar(chamada.group(1), chamada.group(2), true);
    }

    /** SELECT cols INTO a, b FROM ...: the first row goes to the targets; no row is ORA-01403. */
    private void selecionarPara(String peca) throws SQLException {
        int into = procurar(peca, "INTO", 0);
        int from = procurar(peca, "FROM", into);
        List<String> alvos = dividir(peca.substring(into + 4, from < 0 ? peca.length() : from), ',');
        String sql = peca.substring(0, into) + (from < 0 ? " FROM DUAL" : " " + peca.substring(from));
        List<Object> binds = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement(paraH2(sql, binds))) {
            ligar(ps, binds);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new SQLException("ORA-01403: nenhum dado encontrado", "02000", 1403);
                }
                for (int i = 0; i < alvos.size(); i++) {
                    atribuir(alvos.get(i), rs.getObject(i + 1));
                }
            }
        }
        linhas = 1;
    }

    /** Calls a procedure (or function, whose result is returned); out arguments get what it leaves in them. */
    private Object chamar(String nome, String listaArgs, boolean procedimento) throws SQLException {
        List<String> args = listaArgs == null || listaArgs.trim().isEmpty() ? new ArrayList<>() : dividir(listaArgs, ',');
        for (int i = 0; i < args.size(); i++) {
            args.set(i, args.get(i).replaceFirst("(?s)^\\s*\\w+\\s*=>", ""));
        }
        ProcedimentosErp.Procedimento p = ProcedimentosErp.obter(nome);
        if (p == null) {
            List<Object> binds = new ArrayList<>();
            String sql = (procedimento ? "CALL " : "SELECT ") + nome + "(" + paraH2(String.join(",", args), binds) + ")";
            try (PreparedStatement ps = h2.prepareStatement(sql)) {
                ligar(ps, binds);
                if (ps.execute()) {
                    try (ResultSet rs = ps.getResultSet()) {
                        return rs.next() ? rs.getObject(1) : null;
                    }
                }
                return null;
            }
        }
        Object[] valoresArgs = new Object[args.size()];
        for (int i = 0; i < args.size(); i++) {
            valoresArgs[i] = isAlvo(args.get(i)) ? ler(args.get(i)) : avaliar(args.get(i));
        }
        Object resultado = p.executar(h2, valoresArgs);
        for (int i = 0; i < args.size(); i++) {
            if (isAlvo(args.get(i))) {
                atribuir(args.get(i), valoresArgs[i]);
            }
        }
        return resultado;
    }

    private boolean isAlvo(String expressao) {
        String e = expressao.trim();
        return e.matches("\\uE000\\d+\\uE000") || variaveis.containsKey(e.toUpperCase(Locale.ROOT));
    }

    private Object ler(String alvo) {
        String e = alvo.trim();
        if (e.charAt(0) == MARCA) {
            return valores.get(Integer.valueOf(e.substring(1, e.length() - 1)));
        }
        return variaveis.get(e.toUpperCase(Locale.ROOT));
    }

    private void atribuir(String alvo, Object valor) throws SQLException {
        String e = alvo.trim();
        if (e.matches("\\uE000\\d+\\uE000")) {
            valores.put(Integer.valueOf(e.substring(1, e.length() - 1)), valor);
        } else if (variaveis.containsKey(e.toUpperCase(Locale.ROOT))) {
            variaveis.put(e.toUpperCase(Locale.ROOT), valor);
        } else {
            throw new SQLException("PLS-00201: identificador não declarado: " + e);
        }
    }

    private boolean condicao(String condicao) throws SQLException {
        Object valor = avaliar("CASE WHEN " + condicao + " THEN 1 ELSE 0 END");
        return valor != null && ((Number) valor).intValue() == 1;
    }

    private Object avaliar(String expressao) throws SQLException {
        String e = expressao.trim();
        if (isAlvo(e)) {
            return ler(e);
        }
        if (e.length() > 1 && e.charAt(0) == '\'' && fimLiteral(e, 0) == e.length()) {
            return e.substring(1, e.length() - 1).replace("''", "'");
        }
        Matcher chamada = CHAMADA.matcher(e);
        if (chamada.matches() && ProcedimentosErp.obter(chamada.group(1)) != null) {
            return chamar(chamada.group(1), chamada.group(2), false);
        }
        List<Object> binds = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement("SELECT " + paraH2(e, binds) + " FROM DUAL")) {
            ligar(ps, binds);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                return rs.getObject(1);
            }
        }
    }

    /**
     * The text for H2: markers and variables become typed ? binds, SQL%ROWCOUNT its value, named arguments
     * (NOME => valor) positional ones, and Oracle's built-in packages the code calls their H2 equivalents.
     */
    private String paraH2(String texto, List<Object> binds) {
        String s = texto;
        for (String[] equivalente : EQUIVALENTES_H2) {
            s = s.replaceAll(equivalente[0], equivalente[1]);
        }
        s = maiusculas(s, "RAWTOHEX");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\'') {
                int fim = fimLiteral(s, i);
                sb.append(s, i, fim);
                i = fim;
            } else if (c == MARCA) {
                int fim = s.indexOf(MARCA, i + 1);
                bind(sb, binds, valores.get(Integer.valueOf(s.substring(i + 1, fim))));
                i = fim + 1;
            } else if (Character.isLetter(c) && (i == 0 || !isParteNome(s.charAt(i - 1)) && s.charAt(i - 1) != '.')) {
                int fim = i;
                while (fim < s.length() && isParteNome(s.charAt(fim))) {
                    fim++;
                }
                String nome = s.substring(i, fim).toUpperCase(Locale.ROOT);
                boolean qualificado = fim < s.length() && (s.charAt(fim) == '.' || s.charAt(fim) == '(');
                if (nome.equals("SQL") && s.regionMatches(true, fim, "%ROWCOUNT", 0, 9)) {
                    sb.append(linhas);
                    fim += 9;
                } else if (!qualificado && variaveis.containsKey(nome)) {
                    bind(sb, binds, variaveis.get(nome));
                } else {
                    sb.append(s, i, fim);
                }
                i = fim;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /** Each call of the function comes out in upper case, as Oracle gives it (H2 gives hex digits in lower case). */
    private static String maiusculas(String s, String funcao) {
        Matcher m = Pattern.compile("(?i)\\b" + funcao + "\\s*\\(").matcher(s);
        StringBuilder sb = new StringBuilder();
        int copiado = 0;
        while (m.find(copiado)) {
            int nivel = 1;
            int i = m.end();
            while (i < s.length() && nivel > 0) {
                char c = s.charAt(i);
                if (c == '\'') {
                    i = fimLiteral(s, i);
                    continue;
                }
                nivel += c == '(' ? 1 : c == ')' ? -1 : 0;
                i++;
            }
            sb.append(s, copiado, m.start()).append("UPPER(").append(s, m.start(), i).append(')');
            copiado = i;
        }
        return sb.append(s.substring(copiado)).toString();
    }

    private static void bind(StringBuilder sb, List<Object> binds, Object valor) {
        binds.add(valor);
        sb.append("CAST(? AS ").append(tipoH2(valor)).append(')');
    }

    private static String tipoH2(Object valor) {
        if (valor instanceof Integer || valor instanceof Short || valor instanceof Byte) {
            return "INTEGER";
        } else if (valor instanceof Long) {
            return "BIGINT";
        } else if (valor instanceof Double || valor instanceof Float) {
            return "DOUBLE PRECISION";
        } else if (valor instanceof Number) {
            return "DECFLOAT";
        } else if (valor instanceof java.sql.Date) {
            return "DATE";
        } else if (valor instanceof java.util.Date) {
            return "TIMESTAMP";
        } else if (valor instanceof Boolean) {
            return "BOOLEAN";
        } else if (valor instanceof byte[]) {
            return "VARBINARY";
        } else if (valor instanceof Clob) {
            return "CLOB";
        } else if (valor instanceof java.sql.Blob) {
            return "BLOB";
        }
        return "VARCHAR";
    }

    private static void ligar(PreparedStatement ps, List<Object> binds) throws SQLException {
        for (int i = 0; i < binds.size(); i++) {
            ps.setObject(i + 1, binds.get(i));
        }
    }

    // ---------------------------------------------------------------- text helpers

    private static boolean comecaCom(String s, String palavra) {
        String t = s.trim();
        return t.regionMatches(true, 0, palavra, 0, palavra.length())
                && (t.length() == palavra.length() || !isParteNome(t.charAt(palavra.length())));
    }

    /** Index of a word (or ":=") outside literals and parentheses, from the given index; -1 if absent. */
    private static int procurar(String s, String palavra, int de) {
        int nivel = 0;
        int i = Math.max(de, 0);
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = fimLiteral(s, i);
                continue;
            }
            if (c == '(') {
                nivel++;
            } else if (c == ')') {
                nivel--;
            } else if (nivel == 0 && s.regionMatches(true, i, palavra, 0, palavra.length())
                    && (!Character.isLetter(palavra.charAt(0))
                            || ((i == 0 || !isParteNome(s.charAt(i - 1)))
                                    && (i + palavra.length() == s.length() || !isParteNome(s.charAt(i + palavra.length())))))) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /** Splits on a separator outside literals and parentheses; blank parts are dropped. */
    private static List<String> dividir(String s, char separador) {
        List<String> partes = new ArrayList<>();
        int nivel = 0;
        int inicio = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == '\'') {
                i = fimLiteral(s, i);
                continue;
            }
            if (c == '(') {
                nivel++;
            } else if (c == ')') {
                nivel--;
            } else if (c == separador && nivel == 0) {
                partes.add(s.substring(inicio, i).trim());
                inicio = i + 1;
            }
            i++;
        }
        partes.add(s.substring(inicio).trim());
        partes.removeIf(String::isEmpty);
        return partes;
    }

    // ---------------------------------------------------------------- CallableStatement

    @Override
    public Object invoke(Object alvo, Method metodo, Object[] args) throws Throwable {
        String nome = metodo.getName();
        switch (nome) {
        case "execute":
            executar();
            return false;
        case "executeQuery":
            // a block gives no rows: an empty result, as Oracle's driver hands out
            executar();
            return h2.createStatement().executeQuery("SELECT 1 FROM DUAL WHERE 1 = 0");
        case "executeUpdate":
            return executar();
        case "executeLargeUpdate":
            return (long) executar();
        case "registerOutParameter":
            posicao(args[0]);
            return null;
        case "clearParameters":
            valores.clear();
            return null;
        case "close":
            fechado = true;
            return null;
        case "isClosed":
            return fechado;
        case "getConnection":
            return conexao;
        case "wasNull":
            return nulo;
        case "getUpdateCount":
            return -1;
        case "getResultSet":
        case "getWarnings":
        case "getGeneratedKeys":
            return null;
        case "getMoreResults":
        case "isPoolable":
        case "isCloseOnCompletion":
        case "isWrapperFor":
            return false;
        case "clearWarnings":
        case "setQueryTimeout":
        case "setEscapeProcessing":
        case "setFetchSize":
        case "setMaxRows":
        case "setPoolable":
        case "closeOnCompletion":
        case "setCursorName":
            return null;
        case "unwrap":
            throw new SQLException("Não é um invólucro de " + args[0]);
        case "toString":
            return sqlOriginal;
        case "hashCode":
            return System.identityHashCode(alvo);
        case "equals":
            return alvo == args[0];
        default:
            break;
        }
        if (nome.startsWith("set") && args != null && args.length >= 2) {
            valores.put(posicao(args[0]), nome.equals("setNull") ? null : args[1]);
            return null;
        }
        if (nome.startsWith("get") && args != null && args.length >= 1) {
            Object valor = valores.get(posicao(args[0]));
            nulo = valor == null;
            return converter(valor, metodo.getReturnType());
        }
        throw new SQLFeatureNotSupportedException(nome + " não é suportado pelo banco substituto");
    }

    private int posicao(Object indiceOuNome) throws SQLException {
        if (indiceOuNome instanceof Integer) {
            return (Integer) indiceOuNome;
        }
        int i = nomes.indexOf(String.valueOf(indiceOuNome).toUpperCase(Locale.ROOT));
        Matcher chamada = CHAMADA_POSICIONAL.matcher(texto);
        if (i < 0 && chamada.matches()) {
            // {call PROC(?, ...)} bound by the procedure's own parameter names, in their declared order
            i = ProcedimentosErp.parametros(chamada.group(1)).indexOf(String.valueOf(indiceOuNome).toUpperCase(Locale.ROOT));
        }
        if (i < 0) {
            throw new SQLException("Parâmetro não encontrado no bloco: " + indiceOuNome);
        }
        return i + 1;
    }

    private static Object converter(Object valor, Class<?> tipo) throws SQLException {
        if (tipo == Object.class || tipo.isInstance(valor)) {
            return valor;
        }
        if (valor instanceof Clob && tipo == String.class) {
            Clob clob = (Clob) valor;
            return clob.getSubString(1, (int) clob.length());
        }
        if (tipo == String.class) {
            return valor == null ? null
                    : valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : String.valueOf(valor);
        }
        if (tipo.isPrimitive() || Number.class.isAssignableFrom(tipo)) {
            if (tipo == boolean.class) {
                return valor != null && (valor instanceof Boolean ? (Boolean) valor : numero(valor).intValue() != 0);
            }
            BigDecimal n = valor == null ? BigDecimal.ZERO : numero(valor);
            if (tipo == int.class) {
                return n.intValue();
            } else if (tipo == long.class) {
                return n.longValue();
            } else if (tipo == double.class) {
                return n.doubleValue();
            } else if (tipo == float.class) {
                return n.floatValue();
            } else if (tipo == short.class) {
                return n.shortValue();
            } else if (tipo == byte.class) {
                return n.byteValue();
            }
            return valor == null ? null : n;
        }
        if (valor == null) {
            return null;
        }
        if (valor instanceof java.util.Date) {
            long ms = ((java.util.Date) valor).getTime();
            if (tipo == java.sql.Timestamp.class) {
                return new java.sql.Timestamp(ms);
            } else if (tipo == java.sql.Date.class) {
                return new java.sql.Date(ms);
            } else if (tipo == java.sql.Time.class) {
                return new java.sql.Time(ms);
            }
        }
        throw new SQLException("Valor " + valor.getClass().getSimpleName() + " não se converte em " + tipo.getSimpleName());
    }

    private static BigDecimal numero(Object valor) {
        return valor instanceof BigDecimal ? (BigDecimal) valor : new BigDecimal(String.valueOf(valor).trim());
    }
}

package SQLinForm_200;

/**
 * Stand-in for SQLForm, the commercial SQL formatter "SQLinForm" (on no registry). Only the members
 * that FwUtils.tratarQuebraDeLinhasSelect calls are here, doing what it needs: with the one-line and
 * suppress options on, the SQL comes back on one line, without comments or empty lines, runs of
 * blanks collapsed to one. String literals and quoted names are kept as they are; optimizer hints
 * (<code>/*+ ... *&#47;</code>) are kept, since they are not plain comments.
 */
public class SQLForm {

	private String sourceSQLLanguage;
	private String formatLanguage;
	private boolean oneLineSQL;
	private boolean suppressEmptyLine;
	private int emptyLinesMantidas;
	private boolean suppressLinebreak;
	private boolean suppressComment;
	private int pageWidth;
	private int smallSQLWidth;

	public void setSourceSQLLanguage(String sourceSQLLanguage) {
		this.sourceSQLLanguage = sourceSQLLanguage;
	}

	public void setFormatLanguage(String formatLanguage) {
		this.formatLanguage = formatLanguage;
	}

	public void setOneLineSQL(boolean oneLineSQL) {
		this.oneLineSQL = oneLineSQL;
	}

	/**
	 * Drops the blank lines beyond <code>mantidas</code> in each run of blank lines.
	 */
	public void setSuppressEmptyLine(boolean suppressEmptyLine, int mantidas) {
		this.suppressEmptyLine = suppressEmptyLine;
		this.emptyLinesMantidas = mantidas;
	}

	public void setSuppressLinebreak(boolean suppressLinebreak) {
		this.suppressLinebreak = suppressLinebreak;
	}

	public void setSuppressComment(boolean suppressComment) {
		this.suppressComment = suppressComment;
	}

	/**
	 * Kept for the caller; one-line output has no width to honour.
	 */
	public void setPageWidth(int pageWidth) {
		this.pageWidth = pageWidth;
	}

	public void setSmallSQLWidth(int smallSQLWidth) {
		this.smallSQLWidth = smallSQLWidth;
	}

	public String formatSQLAsString(String sql) {
		if (sql == null) {
			return null;
		}
		String resultado = suppressComment ? removerComentarios(sql) : sql;
		if (suppressEmptyLine) {
			resultado = removerLinhasVazias(resultado);
		}
		if (oneLineSQL || suppressLinebreak) {
			resultado = juntarEmUmaLinha(resultado);
		}
		return resultado;
	}

	/**
	 * Index just past the literal or quoted name that starts at <code>inicio</code>; a doubled
	 * quote inside it ('it''s') ends and reopens it, which gives the same result.
	 */
	private static int fimDoLiteral(String sql, int inicio) {
		int fim = sql.indexOf(sql.charAt(inicio), inicio + 1);
		return fim < 0 ? sql.length() : fim + 1;
	}

	private static String removerComentarios(String sql) {
		StringBuilder sb = new StringBuilder(sql.length());
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int fim = fimDoLiteral(sql, i);
				sb.append(sql, i, fim);
				i = fim;
			} else if (sql.startsWith("--", i)) {
				int fim = sql.indexOf('\n', i);
				i = fim < 0 ? sql.length() : fim;
			} else if (sql.startsWith("/*", i) && !sql.startsWith("/*+", i)) {
				int fim = sql.indexOf("*/", i + 2);
				i = fim < 0 ? sql.length() : fim + 2;
				sb.append(' ');
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString();
	}

	private String removerLinhasVazias(String sql) {
		StringBuilder sb = new StringBuilder(sql.length());
		int vaziasSeguidas = 0;
		for (String linha : sql.split("\r?\n", -1)) {
			if (linha.trim().isEmpty()) {
				if (++vaziasSeguidas > emptyLinesMantidas) {
					continue;
				}
			} else {
				vaziasSeguidas = 0;
			}
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(linha);
		}
		return sb.toString();
	}

	private static String juntarEmUmaLinha(String sql) {
		StringBuilder sb = new StringBuilder(sql.length());
		int i = 0;
		while (i < sql.length()) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int fim = fimDoLiteral(sql, i);
				sb.append(sql, i, fim);
				i = fim;
			} else if (Character.isWhitespace(c)) {
				while (i < sql.length() && Character.isWhitespace(sql.charAt(i))) {
					i++;
				}
				sb.append(' ');
			} else {
				sb.append(c);
				i++;
			}
		}
		return sb.toString().trim();
	}
}

/*
 * String helpers that validate lengths, pad and cut text, and clean it by removing accents,
 * punctuation, line breaks and bytes that do not decode as UTF-8. tratamentoStringSefaz and
 * formatMsgAdicional chain the smaller cleaners in a fixed order, and executarParseVariaveis fills
 * the bracketed macros of MACRO_EMAIL from an access key and a Model. Most helpers accept null,
 * returning it, an empty string or a neutral result.
 */
package br.com.miletix.docfiscal.framework.util;

import br.com.miletix.pcf.basic.models.Model;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.text.Normalizer;

import org.springframework.util.StringUtils;

public final class StringUtilsCustom extends StringUtils {

	/**
	 * [CHAVE]|[NUMERO_NOTA] |[DATA_SAIDENT] |[VALOR_NOTA] |[RAZAOSOCIAL_D]|[TELEFONE_D]|[LOGRADOURO_D]|[BAIRRO_D]|[CIDADE_D]|[
	 * UF_D] |[INSCRICAOESTADUAL_D]
	 */
	final static String MACRO_EMAIL = "[CHAVE]|[NUMERO_NOTA]|[DATA_SAIDENT]|[VALOR_NOTA]|[RAZAOSOCIAL_D]|[TELEFONE_D]|[LOGRADOURO_D]|[BAIRRO_D]|[CIDADE_D]|[UF_D]|[INSCRICAOESTADUAL_D]";

	private StringUtilsCustom() {
	};

	public static String removeNonNumber(String string) {
		if (string == null)
			string = "";
		// Null becomes ""; every non-digit is dropped, e.g. "12.345-6" gives "123456".
		return string.replaceAll("\\D", "").trim();
	}

	public static boolean sizeEquals(String st, int size) {
		// Null or empty text matches only a size of 0.
		if (!hasLength(st)) {
			if (size == 0) {
				return true;
			} else {
				return false;
			}
		}
		if (st.length() == size) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean betweenNaoObrigatorio(String value, boolean inclusive, int first, int second) {
		// Null or empty values pass regardless of the bounds; otherwise the result matches
		// between.
		if (isEmpty(value)) {
			return true;
		}
		if (inclusive) {
			return betweenInclusive(value, first, second);
		} else {
			return betweenExclusive(value, first, second);
		}
	}

	public static boolean between(String value, boolean inclusive, int first, int second) {
		if (inclusive) {
			return betweenInclusive(value, first, second);
		} else {
			return betweenExclusive(value, first, second);
		}
	}

	public static boolean betweenInclusive(String value, int first, int second) {
		int length = value == null ? 0 : value.length();
		// Null counts as length 0; e.g. "abc" lies within 1 to 3 here but not in betweenExclusive,
		// which excludes both ends.
		return length >= first && length <= second;
	}

	public static boolean betweenExclusive(String value, int first, int second) {
		int length = value == null ? 0 : value.length();
		return length > first && length < second;
	}

	public static String cut(String value, int size) {
		// Null, empty and short-enough values are returned unchanged; longer ones keep their first
		// size characters.
		if(isEmpty(value)||value.length()<=size) return value;
		return value.substring(0, size);
	}

	/**
	 * Método responsável por completar uma String "input" até alcançar o tamanho requerido "width" com um dado caracter "ch".
	 */
	public static String lpadTo(String input, int width, char ch) {
		// Null or blank input is returned as is, without padding.
		if (!hasText(input)) {
			return input;
		}

		String strPad = "";
		StringBuffer sb = new StringBuffer(trim(input));
		while (sb.length() < width)
			sb.insert(0, ch); // insert into the front
		strPad = sb.toString();

		// Input still longer than width after trimming is cut to its first width characters, e.g.
		// "12" with width 5 and '0' gives "00012", while "1234567" gives "12345".
		if (strPad.length() > width) {
			strPad = strPad.substring(0, width);
		}

		return strPad;
	}

	public static String substring(String trim, int beginIndex, int endIndex) {
		if (trim == null) {
			return "";
		}
		// When the text is shorter than endIndex it is returned whole, ignoring beginIndex.
		if (trim.length() < endIndex) {
			return trim;
		}
		return trim.substring(beginIndex, endIndex);
	}

	public static String removerAcentos(String str) {

		if (hasText(str)) {
			// NFD splits accented letters into a base letter plus combining marks, and the pattern
			// then drops every non-ASCII character except º, so "ação" becomes "acao".
			return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}^º]", "");
		}

		return str;
	}

	/**
	 * null-safe
	 */
	public static int length(String st) {
		if (!hasLength(st))
			return 0;
		return st.length();
	}

	/**
	 * apenas se for diferente de null
	 */
	public static String trim(String string) {
		// Blank text is returned unchanged, so "   " stays "   " rather than becoming empty.
		if (!hasText(string))
			return string;
		return string.trim();
	}

	public static String textoPadraoSoap(String texto) {
		if (texto.isEmpty()) {
			return texto;
		}

		// Encodes with the platform default charset and decodes as UTF-8, silently dropping
		// malformed or unmappable input, then trims the result.
		CharsetDecoder utf8Decoder = Charset.forName("UTF-8").newDecoder();
		utf8Decoder.onMalformedInput(CodingErrorAction.IGNORE);
		utf8Decoder.onUnmappableCharacter(CodingErrorAction.IGNORE);

		ByteBuffer bytes = ByteBuffer.wrap(texto.getBytes());
		CharBuffer parsed;
		try {
			parsed = utf8Decoder.decode(bytes);
		} catch (CharacterCodingException e) {
			throw new RuntimeException(e);
		}

		texto = trim(parsed.toString());
		return texto;
	}

	public static String removerCaracteresEspeciais(String texto, boolean isMensagemAdicional, boolean removerPontos) {
		String expressao = null;
		// In the additional-message case removerPontos is not consulted and the pattern keeps the
		// characters in the exclusion set.
		if (isMensagemAdicional) {
			// Não filtra "(", ")", "*" e "$" e "@" e "%";
			expressao = "[\\p{Punct}&&[^\\*$º@%()_+-=/.]]";
		} else {
			if (removerPontos) {
				// With removerPontos every punctuation character goes; without it only '.' is
				// kept.
				expressao = "\\p{Punct}";
			} else {
				// NÃO REMOVER "."
				expressao = "[\\p{Punct}&&[^.]]";
			}
		}

		if (hasText(texto)) {
			return texto.replaceAll(expressao, "").replaceAll("&", "").replace("\\$", "");
		}

		return texto;
	}

	/**
	 * Drops '&' and trims; null or blank input only passes through trim.
	 */
	public static String removerCaracteresEspeciais(String texto) {
		if (hasText(texto)) {
			return trim(texto.replaceAll("&", "").replace("\\$", ""));
		}

		return trim(texto);
	}

	/**
	 * Remove caracteres inválidos do XML.
	 */
	public static String removerCaracteresInvalidosXml(String text) {

		if (text == null) {
			return "";
		}

		String xml10pattern = "";

		String xml11pattern = "";

		return text.replaceAll(xml10pattern, "").replaceAll(xml11pattern, "");

	}

	/**
	 * Remove acentos, espaço em branco se tornam " ", mantém case sensitive.
	 */
	public static String tratamentoStringSefaz(String conteudo) {
		// Line breaks, non-breaking spaces and tabs become spaces only after the first trim, so
		// the later trims remove spaces these conversions leave at the ends.
		if (isEmpty(conteudo)) {
			return "";
		}

		// Trim
		String conteudoLimpo = conteudo.trim();

		// Remoção de acentos
		conteudoLimpo = removerAcentos(conteudoLimpo);

		// Remoção de quebra de linha
		conteudoLimpo = removerQuebraLinha(conteudoLimpo);

		// Espaços em branco se tornam " "
		conteudoLimpo = removerCaracteresBranco(conteudoLimpo);

		// Remoção dos caracteres inválidos
		conteudoLimpo = textoPadraoSoap(conteudoLimpo);

		return conteudoLimpo;
	}

	public static String removerCaracteresBranco(String conteudo) {
		if (isEmpty(conteudo)) {
			return "";
		}
		// Non-breaking spaces and tab characters each become one ordinary space; other whitespace
		// is kept.
		return conteudo.replaceAll("\u00A0", " ").replace("	", " ").trim();
	}

	/**
	 * Remove todas quebra de linha do conteudo, após essa execução o conteudo ficará em uma única linha. (linha 1).
	 */
	private static String removerQuebraLinha(String conteudoLimpo) {
		if (isEmpty(conteudoLimpo)) {
			return "";
		}

		// A CRLF pair counts as one break, so "a\r\nb" gives "a b" rather than two spaces.
		return conteudoLimpo.replaceAll("\r\n|\r|\n", " ");
	}

	public static String fallback(Object value, Object fallback) {
		// A null value falls back to fallback's text, or to "" when both are null.
		if (value == null) {
			return fallback == null ? "" : fallback.toString();
		}
		return value.toString();
	}

	public static String string(Object value) {
		return fallback(value, "");
	}

	/**
	 * Substitui as macros de MACRO_EMAIL na mensagem pelos valores da chave de acesso e do model.
	 */
	public static String executarParseVariaveis(String mensagemEmail, String chaveAcesso, Model model) {

		// The '|' is escaped because split takes a regular expression; this yields the eleven
		// bracketed macro names.
		final String[] macros = MACRO_EMAIL.split("\\|");

		if (mensagemEmail == null) {
			mensagemEmail = "---";
		}

		if (macros.length > 0) {
			for (String macro : macros) {

				// Only macros found in the text are replaced, each at every occurrence, so model
				// is read only for macros that appear; missing values become "".
				if (mensagemEmail.contains(macro)) {
					switch (macro) {
					case "[RAZAOSOCIAL_D]":
						mensagemEmail = mensagemEmail.replace("[RAZAOSOCIAL_D]", fallback(model.getStr("razaosocialD"), ""));
						break;

					case "[TELEFONE_D]":
						mensagemEmail = mensagemEmail.replace("[TELEFONE_D]", fallback(model.getStr("telefoneD"), ""));
						break;

					case "[LOGRADOURO_D]":
						mensagemEmail = mensagemEmail.replace("[LOGRADOURO_D]", fallback(model.getStr("logradouroD"), ""));
						break;

					case "[BAIRRO_D]":
						mensagemEmail = mensagemEmail.replace("[BAIRRO_D]", fallback(model.getStr("bairroD"), ""));
						break;

					case "[CIDADE_D]":
						mensagemEmail = mensagemEmail.replace("[CIDADE_D]", fallback(model.getStr("cidadeD"), ""));
						break;

					case "[UF_D]":
						mensagemEmail = mensagemEmail.replace("[UF_D]", fallback(model.getStr("ufD"), ""));
						break;

					case "[INSCRICAOESTADUAL_D]":
						mensagemEmail = mensagemEmail.replace("[INSCRICAOESTADUAL_D]", fallback(model.getStr("inscricaoestadualD"), ""));
						break;

					case "[CHAVE]":
						mensagemEmail = mensagemEmail.replace("[CHAVE]", fallback(chaveAcesso, ""));
						break;

					case "[NUMERO_NOTA]":
						mensagemEmail = mensagemEmail.replace("[NUMERO_NOTA]", fallback(model.getStr("numeroNota"), ""));
						break;

					case "[DATA_SAIDENT]":
						mensagemEmail = mensagemEmail.replace("[DATA_SAIDENT]", fallback(FormatUtils.formatDate(model.getDate("dataSaident"), "dd/MM/yyyy"), ""));
						break;

					case "[VALOR_NOTA]":
						mensagemEmail = mensagemEmail.replace("[VALOR_NOTA]", fallback(FormatUtils.formatDouble(model.getDou("valorNota")), ""));
						break;

					default:
						break;
					}
				}
			}
		}

		return mensagemEmail;
	}

	public static String formatMsgAdicional(String msg, int tamanho) {
		if (isEmpty(msg)) {
			return "";
		}
		// Accents and punctuation (the additional-message set) go first, then whitespace runs
		// collapse to one space; the second emptiness check covers text made only of removed
		// characters.
		msg = removerAcentos(msg);
		msg = removerCaracteresEspeciais(msg, true, true);
		msg = msg.replaceAll("\\s+", " ");

		if (isEmpty(msg)) {
			return "";
		}

		// Cutting happens before the trim, so the result can be shorter than tamanho, e.g. "ab cd"
		// cut to 3 gives "ab " and then "ab".
		if (msg.length() > tamanho) {
			msg = msg.substring(0, tamanho);
		}

		msg = msg.trim();

		return msg;
	}

}

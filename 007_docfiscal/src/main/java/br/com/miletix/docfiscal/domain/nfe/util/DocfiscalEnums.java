/*
 * Maps fiscal-document choices such as environment, emission type, tax situations, payment forms
 * and status replies to fixed integer or string codes, as nested enums. Most enums implement
 * HasCodigo, whose getCodigo returns the number passed to each constant's constructor, so callers
 * can read and write codes the same way across enums. Several enums add static lookups that scan
 * values() in declaration order and return the first match. On no match some lookups return null,
 * TipoStIpi and TipoSituacaoTributariaICMSSN return an invalid constant, and TipoNf and TipoCt
 * throw. Some enums override toString to give the code or a fixed text instead of the constant
 * name, so name() is needed to get the Java identifier.
 */
package br.com.miletix.docfiscal.domain.nfe.util;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;

/**
 * Holds only static nested enums and has no fields or methods of its own.
 */
public class DocfiscalEnums {

	/**
	 * Codes are not contiguous: 2, 10 and 11 have no constant, and NENHUM carries 0.
	 */
	public static enum TipoMotivoDesoneracaoIcms implements HasCodigo {
		NENHUM(0), TAXI(1), PRODUTOR_AGROPECUARIO(3), FROTISTA(4), DIPLOMATICO(5), UTILITARIOS(6), SUFRAMA(7), VENDA_ORGAOS_PUBLICOS(
				8), OUTROS(9), FOMENTO_AGROPECUARIO(12);

		private final int codigo;

		private TipoMotivoDesoneracaoIcms(int codigo) {
			this.codigo = codigo;
		}

		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Each constant carries a numeric code and a one-letter sigla, with INVALIDO at -1. Lookups
	 * return null rather than INVALIDO when nothing matches, except when the input is -1.
	 */
	public static enum TipoAmbiente implements HasCodigo {
		INVALIDO(-1, ""), PRODUCAO(1, "P"), HOMOLOGACAO(2, "H");

		private String sigla;
		private int codigo;

		private TipoAmbiente(int codigo, String sigla) {
			this.codigo = codigo;
			this.sigla = sigla;
		}

		/**
		 * Matches sigla ignoring case, so "p" and "P" both give PRODUCAO. A null argument never
		 * matches, because equalsIgnoreCase(null) is false, so it yields null.
		 */
		public static TipoAmbiente obterPorSigla(String sigla) {
			for (TipoAmbiente tipoAmbiente : TipoAmbiente.values()) {
				if (tipoAmbiente.getSigla().equalsIgnoreCase(sigla)) {
					return tipoAmbiente;
				}
			}

			return null;
		}

		/**
		 * The Integer argument is unboxed for the == comparison with the int code, so a null
		 * codigo throws NullPointerException instead of returning null. Example: 2 gives
		 * HOMOLOGACAO, 3 gives null and -1 gives INVALIDO.
		 */
		public static TipoAmbiente obterPorCodigo(Integer codigo) {
			for (TipoAmbiente tipoAmbiente : TipoAmbiente.values()) {
				if (tipoAmbiente.getCodigo() == codigo) {
					return tipoAmbiente;
				}
			}

			return null;
		}

		/**
		 * Converts the text with INVALIDO's code as the fallback, then delegates to the Integer
		 * lookup. Whenever the conversion yields that fallback of -1, the result is INVALIDO
		 * rather than null.
		 */
		public static TipoAmbiente obterPorCodigo(String codigo) {
			int cod = NumberUtilsCustom.toInt(codigo, INVALIDO.codigo);
			return obterPorCodigo(cod);
		}

		public int getCodigo() {
			return this.codigo;
		}

		/**
		 * Decimal text of the code, e.g. "1" for PRODUCAO and "-1" for INVALIDO.
		 */
		public String getCodigoStr() {
			return new Integer(this.codigo).toString();
		}

		public String getSigla() {
			return this.sigla;
		}
	}

	/**
	 * The tipo field is exposed through both getTipo and getCodigo, which return the same value.
	 */
	public static enum TipoFormaPagamento implements HasCodigo {
		VISTA(0), PRAZO(1), OUTRO(2);

		private final int tipo;

		private TipoFormaPagamento(int tipo) {
			this.tipo = tipo;
		}

		public int getTipo() {
			return tipo;
		}

		public int getCodigo() {
			return tipo;
		}
	}

	public static enum TipoDanfe implements HasCodigo {
		SEM_GERACAO_DANFE(0), DANFE_NORMAL_RETRATO(1), DANFE_NORMAL_PAISAGEM(2), DANFE_SIMPLIFICADO(3), DANFE_NFCE(
				4), DANFE_NFCE_MENSAGEM_ELETRONICA(5);

		private int codigo;

		private TipoDanfe(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

		/**
		 * Linear scan that returns null for an unknown code: 4 gives DANFE_NFCE and 6 gives null.
		 */
		public static TipoDanfe getByCode(int code) {
			for (TipoDanfe tipoDanfe : TipoDanfe.values()) {
				if (tipoDanfe.getCodigo() == code) {
					return tipoDanfe;
				}
			}

			return null;
		}
	}

	/**
	 * No constant uses code 3, so a lookup for 3 returns null.
	 */
	public static enum TipoEmissaoNFe implements HasCodigo {

		NORMAL(1), FORMULARIO_SEGURANCA(2), EPEC(4), FSDA(5), CONT_SVC_AN(6), CONT_SVC_RS(7), CONT_SVC_SP(8);

		private int codigo;

		private TipoEmissaoNFe(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

		/**
		 * Same unboxing rule as the other Integer lookups: a null argument throws
		 * NullPointerException, and an unmatched code such as 3 returns null.
		 */
		public static TipoEmissaoNFe porCodigo(Integer codigo) {
			for (TipoEmissaoNFe tipoEmissaoNFe : TipoEmissaoNFe.values()) {
				if (tipoEmissaoNFe.getCodigo() == codigo) {
					return tipoEmissaoNFe;
				}
			}

			return null;
		}

		/**
		 * Converts the text with 0 as the fallback, and 0 returns null before the scan. No
		 * constant has code 0, so the scan would give null for it anyway.
		 */
		public static TipoEmissaoNFe porCodigo(String codigo) {
			int intCodigo = NumberUtilsCustom.toInt(codigo, 0);
			if (intCodigo == 0) {
				return null;
			}

			return porCodigo(intCodigo);
		}

		/**
		 * Prints the numeric code, e.g. "6" for CONT_SVC_AN, so logs and string concatenation show
		 * the code, not the constant name. Use name() to get the identifier.
		 */
		@Override
		public String toString() {
			return new Integer(this.codigo).toString();
		}

	}

	public static enum TipoFinalidadeEmissao implements HasCodigo {
		NORMAL(1), COMPLEMENTAR(2), AJUSTE(3), DEVOLUCAO(4);

		private int codigo;

		private TipoFinalidadeEmissao(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

		/**
		 * Decimal text of the code, e.g. "4" for DEVOLUCAO.
		 */
		public String getCodigoStr() {
			return new Integer(this.codigo).toString();
		}
	}

	/**
	 * INVALIDO (-1) sits among the real situations. This enum has no static lookup by code, so
	 * finding a constant from a code means scanning values().
	 */
	public static enum TipoStPisCofins implements HasCodigo {

		INVALIDO(-1), SITUACAO01(1), SITUACAO02(2), SITUACAO03(3), SITUACAO04(4), SITUACAO06(6), SITUACAO07(7), SITUACAO08(
				8), SITUACAO09(9), SITUACAO49(49), SITUACAO50(50), SITUACAO51(51), SITUACAO52(52), SITUACAO53(
				53), SITUACAO54(54), SITUACAO55(55), SITUACAO56(56), SITUACAO60(60), SITUACAO61(61), SITUACAO62(
				62), SITUACAO63(63), SITUACAO64(64), SITUACAO65(
				65), SITUACAO66(66), SITUACAO67(67), SITUACAO70(70), SITUACAO71(71), SITUACAO72(72), SITUACAO73(
				73), SITUACAO74(74), SITUACAO75(75), SITUACAO98(98), SITUACAO99(99);

		private final int codigo;

		TipoStPisCofins(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

	}

	/**
	 * Unlike most lookups here, the one in this enum never returns null.
	 */
	public static enum TipoStIpi implements HasCodigo {

		INVALIDO(-1), SITUACAO00(0), SITUACAO01(1), SITUACAO02(2), SITUACAO03(3), SITUACAO04(
				4), SITUACAO05(5), SITUACAO49(49), SITUACAO50(50), SITUACAO51(51), SITUACAO52(52), SITUACAO53(
				53), SITUACAO54(54), SITUACAO55(55), SITUACAO99(99);

		private final int codigo;

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		TipoStIpi(int codigo) {
			this.codigo = codigo;
		}

		/**
		 * Scans the codes and falls back to INVALIDO, so both 6, which has no constant, and -1
		 * yield INVALIDO. A failed lookup is recognised by comparing the result with INVALIDO.
		 */
		public static TipoStIpi obterPorCodigo(int codigo) {
			final TipoStIpi[] values = TipoStIpi.values();

			for (final TipoStIpi ipi : values) {
				if (ipi.getCodigo() == codigo) {
					return ipi;
				}
			}

			return TipoStIpi.INVALIDO;
		}

	}

	/**
	 * INVALIDO (-1) comes before OUTROS (0), so for every constant the code equals ordinal() minus
	 * one.
	 */
	public static enum TipoOperacaoVeiculoNovo implements HasCodigo {
		INVALIDO(-1), OUTROS(0), VENDA_CONCESSIONARIA(1), FATURAMENTO_DIRETO(2), VENDA_DIRETA(3);

		private final int codigo;

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		private TipoOperacaoVeiculoNovo(int codigo) {
			this.codigo = codigo;
		}
	}

	/**
	 * Codes 1 to 3 follow INVALIDO (-1), and no constant has code 0.
	 */
	public static enum TipoCondicaoVeiculo implements HasCodigo {
		INVALIDO(-1), ACABADO(1), INACABADO(2), SEMIACABADO(3);

		private final int codigo;

		private TipoCondicaoVeiculo(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	public static enum TipoUsoArma implements HasCodigo {
		USOPERMITIDO(0), USORESTRITO(1);

		private final int codigo;

		private TipoUsoArma(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * NAO_HA (0) is distinct from INVALIDO (-1). The codes jump from 4 straight to 9 for OUTRAS.
	 */
	public static enum TipoRestricao implements HasCodigo {
		INVALIDO(-1), NAO_HA(0), ALIENACAO_FIDUCIARIA(1), ARRENDAMENTO_MERCANTIL(2), RESERVA_DOMINIO(3), PENHOR_VEICULOS(
				4), OUTRAS(9);

		private final int codigo;

		private TipoRestricao(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Has the same codes as TipoSituacaoTributariaCOFINS. It covers every code of TipoStPisCofins
	 * plus 0 and 5, which that enum lacks.
	 */
	public static enum TipoSituacaoTributariaPIS implements HasCodigo {

		INVALIDA(-1), SITUACAO00(0), SITUACAO01(1), SITUACAO02(2), SITUACAO03(3), SITUACAO04(
				4), SITUACAO05(5), SITUACAO06(6), SITUACAO07(7), SITUACAO08(8), SITUACAO09(
				9), SITUACAO49(49), SITUACAO50(50), SITUACAO51(51), SITUACAO52(52), SITUACAO53(
				53), SITUACAO54(54), SITUACAO55(55), SITUACAO56(56), SITUACAO60(60), SITUACAO61(
				61), SITUACAO62(62), SITUACAO63(63), SITUACAO64(64), SITUACAO65(65), SITUACAO66(
				66), SITUACAO67(67), SITUACAO70(70), SITUACAO71(71), SITUACAO72(72), SITUACAO73(
				73), SITUACAO74(74), SITUACAO75(75), SITUACAO98(98), SITUACAO99(99);

		private final int codigo;

		private TipoSituacaoTributariaPIS(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Each constant has the same code as the like-named constant in TipoSituacaoTributariaPIS.
	 */
	public static enum TipoSituacaoTributariaCOFINS implements HasCodigo {

		INVALIDA(-1), SITUACAO00(0), SITUACAO01(1), SITUACAO02(2), SITUACAO03(3), SITUACAO04(
				4), SITUACAO05(5), SITUACAO06(6), SITUACAO07(7), SITUACAO08(8), SITUACAO09(
				9), SITUACAO49(49), SITUACAO50(50), SITUACAO51(51), SITUACAO52(52), SITUACAO53(
				53), SITUACAO54(54), SITUACAO55(55), SITUACAO56(56), SITUACAO60(60), SITUACAO61(
				61), SITUACAO62(62), SITUACAO63(63), SITUACAO64(64), SITUACAO65(65), SITUACAO66(
				66), SITUACAO67(67), SITUACAO70(70), SITUACAO71(71), SITUACAO72(72), SITUACAO73(
				73), SITUACAO74(74), SITUACAO75(75), SITUACAO98(98), SITUACAO99(99);

		private final int codigo;

		TipoSituacaoTributariaCOFINS(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * The codes currently equal the ordinals 0 to 4. Still, getCodigo, not ordinal(), is the value
	 * that survives a reordering of the constants.
	 */
	public static enum TipoEspecieProduto implements HasCodigo {

		NORMAL(0), VEICULONOVO(1), MEDICAMENTO(2), ARMA(3), COMBUSTIVEL(4);

		private final int codigo;

		TipoEspecieProduto(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}

	}

	/**
	 * Origin codes run from 0 to 8, with INVALIDO at -1, so for every constant the code equals
	 * ordinal() minus one.
	 */
	public static enum TipoOrigemMercadoria implements HasCodigo {
		INVALIDO(-1), NACIONAL(0), ESTRANGEIRA_IMPORTACAO_DIRETA(1), ESTRANGEIRA_MERCADO_INTERNO(2), NACIONAL_SUPERIOR40(
				3), NACIONAL_BASICO(4), NACIONAL_INFERIOR40(5), ESTRANGEIRA_DIRETA_CAMEX(
				6), ESTRANGEIRA_INTERNO_CAMEX(7), NACIONAL_SUPERIOR70(8);

		private final int codigo;

		TipoOrigemMercadoria(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}

	}

	/**
	 * Codes 0 to 3 cover these parties; code 4 is held separately in TipoToma4.
	 */
	public static enum TipoToma3 implements HasCodigo {

		REMETENTE(0), EXPEDIDOR(1), RECEBEDOR(2), DESTINATARIO(3);

		private final int codigo;

		TipoToma3(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Codes start at 1, so each code is one more than its ordinal.
	 */
	public static enum ResponsavelSeguro implements HasCodigo {

		EMITENTE(1), CONTRATANTE(2);

		private final int codigo;

		ResponsavelSeguro(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}
	}

	public static enum TipoToma4 implements HasCodigo {

		/**
		 * A single constant with code 4, kept apart from TipoToma3's codes 0 to 3.
		 */
		OUTROS(4);

		private final int codigo;

		TipoToma4(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Puts two-digit codes (0 to 90) and three-digit codes (101 to 900) in one enum. It adds two
	 * negatives: -1 for an invalid situation and -2 for SITUACAO_NAOTRIB_COMBASEICMS.
	 */
	public static enum TipoSituacaoTributariaICMSSN implements HasCodigo {

		SITUACAO_NAOTRIB_COMBASEICMS(-2), SITUACAO_INVALIDA(-1), SITUACAO00(0), SITUACAO10(10), SITUACAO20(20), SITUACAO30(
				30), SITUACAO40(40), SITUACAO41(41), SITUACAO50(50), SITUACAO51(51), SITUACAO60(60), SITUACAO70(
				70), SITUACAO90(90), SITUACAO101(101), SITUACAO102(
				102), SITUACAO103(103), SITUACAO201(201), SITUACAO202(
				202), SITUACAO203(203), SITUACAO300(300), SITUACAO400(400), SITUACAO500(500), SITUACAO900(900);

		private final int codigo;

		TipoSituacaoTributariaICMSSN(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}

		/**
		 * The text has no zero padding, so SITUACAO00 gives "0", not "00".
		 */
		public String getCodigoStr() {
			return new Integer(this.codigo).toString();
		}

		/**
		 * Scans all constants. An unknown cst such as 11 yields SITUACAO_INVALIDA, never null, and
		 * -2 yields SITUACAO_NAOTRIB_COMBASEICMS.
		 */
		public static TipoSituacaoTributariaICMSSN obterPorCodigo(int cst) {
			for (TipoSituacaoTributariaICMSSN situacaoTributaria : TipoSituacaoTributariaICMSSN.values()) {
				if (cst == situacaoTributaria.getCodigo()) {
					return situacaoTributaria;
				}
			}
			return TipoSituacaoTributariaICMSSN.SITUACAO_INVALIDA;
		}
	}

	public static enum TipoCalculoCOFINS implements HasCodigo {

		ALIQUOTA(0), VALOR(1);

		private final int codigo;

		TipoCalculoCOFINS(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * No constant has codes 5 to 8; SEM_FRETE jumps to 9.
	 */
	public static enum TipoModalidadeFrete implements HasCodigo {

		FOB(0), CIF(1), TERCEIRO(2), REMETENTE(3), DESTINATARIO(4), SEM_FRETE(9);

		private final int codigo;

		TipoModalidadeFrete(int codigo) {
			this.codigo = codigo;
		}

		public final int getCodigo() {
			return this.codigo;
		}

	}

	/**
	 * Each constant overrides toString with a letter and toNumber with a digit: ENTRADA is "E"/0
	 * and SAIDA is "S"/1. getCodigo is final and delegates to toNumber, so the digit is the
	 * HasCodigo code.
	 */
	public static enum TipoNf implements HasCodigo {
		ENTRADA {
			@Override
			public String toString() {
				return "E";
			}

			@Override
			public int toNumber() {
				return 0;
			}
		},
		SAIDA {
			@Override
			public String toString() {
				return "S";
			}

			@Override
			public int toNumber() {
				return 1;
			}
		};

		/**
		 * Every constant body must implement this method; it is the only source of the numeric
		 * code.
		 */
		public abstract int toNumber();

		@Override
		public final int getCodigo() {
			return toNumber();
		}

		/**
		 * Accepts only 0 and 1; any other number throws a RuntimeException whose message includes
		 * the number. Example: get(0) is ENTRADA, get(1) is SAIDA and get(2) throws.
		 */
		public static TipoNf get(int number) {
			if (number != 0 && number != 1) {
				throw new RuntimeException("Tipo de NF Inválida: " + number);
			}
			if (ENTRADA.toNumber() == number) {
				return ENTRADA;
			}

			return SAIDA;

		}

		/**
		 * Tries digits first, then letters. "0" and "1" map by number, "E"/"e" and "S"/"s" map by
		 * letter ignoring case, and null returns null. The catch takes any RuntimeException: both
		 * the NumberFormatException from parsing and the exception get(int) throws. So "5" falls
		 * through to the letter checks and is rethrown with the original text "5".
		 */
		public static TipoNf get(String str) {
			if (str == null) {
				return null;
			}
			try {
				int parseInt = Integer.parseInt(str);
				return get(parseInt);
			} catch (RuntimeException e) {
				if (str.equalsIgnoreCase("E")) {
					return ENTRADA;
				} else if (str.equalsIgnoreCase("S")) {
					return SAIDA;
				}
				throw new RuntimeException("Tipo de NF Inválida: " + str);
			}
		}

	}

	/**
	 * Same layout and numbering as TipoNf, with its own exception messages.
	 */
	public static enum TipoCt implements HasCodigo {
		ENTRADA {
			@Override
			public String toString() {
				return "E";
			}

			@Override
			public int toNumber() {
				return 0;
			}
		},
		SAIDA {
			@Override
			public String toString() {
				return "S";
			}

			@Override
			public int toNumber() {
				return 1;
			}
		};

		public abstract int toNumber();

		@Override
		public final int getCodigo() {
			return toNumber();
		}

		public static TipoCt get(int number) {
			if (number != 0 && number != 1) {
				throw new RuntimeException("Tipo de Cte Inválida: " + number);
			}
			if (ENTRADA.toNumber() == number) {
				return ENTRADA;
			}

			return SAIDA;

		}

		/**
		 * Parsing order and catch scope are the same as in TipoNf.get(String). "1" and "s" give
		 * SAIDA, "2" and "X" throw, and null returns null.
		 */
		public static TipoCt get(String str) {
			if (str == null) {
				return null;
			}
			try {
				int parseInt = Integer.parseInt(str);
				return get(parseInt);
			} catch (RuntimeException e) {
				if (str.equalsIgnoreCase("E")) {
					return ENTRADA;
				} else if (str.equalsIgnoreCase("S")) {
					return SAIDA;
				}
				throw new RuntimeException("Tipo de CTe Inválida: " + str);
			}
		}

	}

	/**
	 * Codes equal the ordinals 0 to 5, with OUTRO at 0.
	 */
	public static enum TipoProcessamento implements HasCodigo {

		OUTRO(0), ENVIO_DOCUMENTO(1), CANCELAMENTO(2), INUTILIZACAO(3), DISTRIBUICAO(4), ENCERRAMENTO(5);

		private final int codigo;

		public final int getCodigo() {
			return this.codigo;
		}

		TipoProcessamento(int codigo) {
			this.codigo = codigo;
		}

	}

	public static enum TipoServico implements HasCodigo {

		OUTRO(0), NFE(1), NFCE(2), MDFE(3), CTE(4), CCE_NFE(5), CCE_CTE(6);

		private final int codigo;

		public final int getCodigo() {
			return this.codigo;
		}

		/**
		 * Decimal text of the code, e.g. "3" for MDFE.
		 */
		public final String getCodigoStr() {
			return String.valueOf(this.codigo);
		}

		TipoServico(int codigo) {
			this.codigo = codigo;
		}

		/**
		 * Numeric text is matched by code, and unknown numbers return null: "4" gives CTE and "9"
		 * gives null. Text that does not parse leaves i at -1 and is resolved by constant name
		 * through valueOf. So "NFCE" gives NFCE, an unknown name throws IllegalArgumentException
		 * and null throws NullPointerException. The text "-1" also takes the name path, because -1
		 * is the sentinel.
		 */
		public static TipoServico get(String tipoServico) {
			int i = -1;
			try {
				i = Integer.parseInt(tipoServico);
			} catch (NumberFormatException e) {
				// not numeric: falls back to lookup by constant name
			}

			if (i != -1) {
				for (TipoServico tp : TipoServico.values()) {
					if (tp.getCodigo() == i) {
						return tp;
					}
				}

				return null;
			} else {
				return TipoServico.valueOf(tipoServico);
			}
		}

	}

	/**
	 * Each constant's toString is a hand-written two-digit text with a leading zero, e.g. DINHEIRO
	 * "01" and VALE_ALIMENTACAO "10", while getCodigo gives the plain int. Changing a code
	 * therefore also needs the matching string changed.
	 */
	public static enum FormaPagamento implements HasCodigo {

		DINHEIRO(1) {
			@Override
			public String toString() {
				return "01";
			}
		},

		CHEQUE(2) {
			@Override
			public String toString() {
				return "02";
			}
		},

		CARTAO_CREDITO(3) {
			@Override
			public String toString() {
				return "03";
			}
		},

		CARTAO_DEBITO(4) {
			@Override
			public String toString() {
				return "04";
			}
		},

		CREDITO_LOJA(5) {
			@Override
			public String toString() {
				return "05";
			}
		},

		VALE_ALIMENTACAO(10) {
			@Override
			public String toString() {
				return "10";
			}
		},

		VALE_REFEICAO(11) {
			@Override
			public String toString() {
				return "11";
			}
		},

		VALE_PRESENTE(12) {
			@Override
			public String toString() {
				return "12";
			}
		},

		VALE_COMBUSTIVEL(13) {
			@Override
			public String toString() {
				return "13";
			}
		},

		DUPLICATA_MERCANTIL(14) {
			@Override
			public String toString() {
				return "14";
			}
		},

		BOLETO_BANCARIO(15) {
			@Override
			public String toString() {
				return "15";
			}
		},

		SEM_PAGAMENTO(90) {
			@Override
			public String toString() {
				return "90";
			}
		},

		OUTROS(99) {
			@Override
			public String toString() {
				return "99";
			}
		};

		private final int codigo;

		private FormaPagamento(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * Same pattern as FormaPagamento: the two-digit text written in each constant must match the
	 * int passed to its constructor, e.g. CABAL is 9 and "09".
	 */
	public static enum BandeirasCartaoCredito implements HasCodigo {

		VISA(1) {
			@Override
			public String toString() {
				return "01";
			}
		},

		MASTERCARD(2) {
			@Override
			public String toString() {
				return "02";
			}
		},

		AMERICAN_EXPRESS(3) {
			@Override
			public String toString() {
				return "03";
			}
		},

		SOROCRED(4) {
			@Override
			public String toString() {
				return "04";
			}
		},

		DINERS_CLUBE(5) {
			@Override
			public String toString() {
				return "05";
			}
		},

		ELO(6) {
			@Override
			public String toString() {
				return "06";
			}
		},

		HIPERCARD(7) {
			@Override
			public String toString() {
				return "07";
			}
		},

		AURA(8) {
			@Override
			public String toString() {
				return "08";
			}
		},

		CABAL(9) {
			@Override
			public String toString() {
				return "09";
			}
		},

		OUTROS(99) {
			@Override
			public String toString() {
				return "99";
			}
		};

		private final int codigo;

		private BandeirasCartaoCredito(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}

	/**
	 * INVALIDO (-1) comes before VALOR_AGREGADO (0), so each code equals ordinal() minus one.
	 */
	public static enum TipoModalidadeBcIcms implements HasCodigo {

		INVALIDO(-1), VALOR_AGREGADO(0), PAUTA(1), PRECO_TABELA_MAXIMO(
				2), VALOR_OPERACAO(3);

		private final int codigo;

		TipoModalidadeBcIcms(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

	}

	/**
	 * Numbered differently from TipoModalidadeBcIcms: here PRECO_TABELA_MAXIMO is 0 and PAUTA is
	 * 5, so the same code means different things in the two enums.
	 */
	public static enum TipoModalidadeBcIcmsSt implements HasCodigo {

		INVALIDO(-1), PRECO_TABELA_MAXIMO(
				0), LISTA_NEGATIVA(1), LISTA_POSITIVA(2), LISTA_NEUTRA(3), MARGEM_VALOR_AGREGADO(4), PAUTA(5);

		private final int codigo;

		TipoModalidadeBcIcmsSt(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

	}

	/**
	 * Declaration order does not follow code order. Code 135 is shared by
	 * EVENTO_PRESTACAO_DESACORDO_HOMOLOGADO and RECEBIDO_COM_VINCULACAO_NFE, so a code alone
	 * cannot tell those two apart.
	 */
	public static enum TipoSituacaoCte implements HasCodigo {

		AINDA_NAO_PROCESSADA(0), AUTORIZADO_USO(100), CANCELAMENTO_HOMOLOGADO(
				101), INUTILIZACAO_HOMOLOGADO(102), NUMERACAO_JA_INUTILIZADA(682), LOTE_RECEBIDO(
				103), LOTE_PROCESSADO(104), LOTE_EM_PROCESSAMENTO(105), LOTE_NAO_LOCALIZADO(
				106), SERVICO_EMOPERACAO(107), SERVICO_PARALISADO_MOMENTANEAMENTE(
				108), SERVIDO_PARADO_SEM_PREVISAO(109), USO_DENEGADO(110), DPEC_RECIBO_SUCESSO(
				124), EVENTO_PRESTACAO_DESACORDO_HOMOLOGADO(135), DUPLICIDADE_CTE(
				204), DUPLICIDATE_CTE_DIFERENCA_CHAVE(539), FALHA_SCHEMA_XML(
				215), PRAZO_CANCELAMENTO_ENCERRADO(220), CONHECIMENTO_FRETE_INEXISTENTE(
				217), FALHA_SCHEMA_XML_CTE(225), XML_MAL_FORMADO(243), NOTA_REPROVADA_LOCAL(
				1000), NOTA_EM_PROCESSAMENTO_LOCAL(1001), NOTA_APROVADA_LOCAL(
				1002), NOTA_REPROVADA_LOCAL_MONTAR_LOTE(1003), NOTA_REPROVADA_LOCAL_SERIE_SEM_UF_COLETA(
				1004), CTE_REPROVADO_LOCAL_EXCEDER_LIMITE_ENVIO(1005), RECEBIDO_COM_VINCULACAO_NFE(
				135), RECEBIDO_VINCULACAO_NFE_PREJUDICADA(136), CHAVE_DIFEERI_DA_EXISTENTE_BD(
				600), DUPLICIDADE_EVENTO(631), EMISSAO_DOCUMENTO_PRODUCAO_INDEVIDAMENTE(
				1017);

		private final int codigo;

		private TipoSituacaoCte(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		/**
		 * Gives the same text as toString, e.g. "100" for AUTORIZADO_USO.
		 */
		public String getCodigoStr() {
			return Integer.toString(this.codigo);
		}

		/**
		 * Because toString yields the code, name() is the way to get the constant identifier.
		 */
		@Override
		public String toString() {
			return String.valueOf(codigo);
		}

	}

	/**
	 * No code repeats here, but declaration order is not numeric: 563 comes before 103, and 14108
	 * comes before 1001. A scan over values() therefore does not visit codes in ascending order.
	 */
	public static enum TipoSituacaoNfe implements HasCodigo {

		AINDA_NAO_PROCESSADA(0), AUTORIZADO_USO(100), CANCELAMENTO_HOMOLOGADO(
				101), INUTILIZACAO_HOMOLOGADO(102), PEDIDO_NUMERACAO_JA_INUTILIZADA(563), LOTE_RECEBIDO(
				103), LOTE_PROCESSADO(104), LOTE_EM_PROCESSAMENTO(105), LOTE_NAO_LOCALIZADO(
				106), SERVICO_EM_OPERACAO(107), SERVICO_EM_DESATIVACAO(
				113), SERVICO_PARALISADO_MOMENTANEAMENTE(
				108), SERVIDO_PARADO_SEM_PREVISAO(109), USO_DENEGADO(
				110), CONSULTA_CADASTRO_UMA_OCORRENCIA(
				111), CONSULTA_CADASTRO_MAIS_DE_UMA_OCORRENCIA(
				112), SCANDESABILITADO(
				114), DPECRECIBO_SUCESSO(
				124), AUTORIZADO_USO_FORA_PRAZO(
				150), CANCELAMENTO_HOMOLOGADO_FORA_PRAZO(
				151), DUPLICIDADE(
				204), CANCELAMENTO_HOMOLOGADO_FORA_PRAZO_EVENTO(
				155), NFE_INUTILIZADA_SEFAZ(
				206), NOTA_FISCAL_INEXISTENTE(
				217), FALHA_SCHEMA_XML(
				215), PRAZO_CANCELAMENTO_ENCERRADO(
				220), FALHA_SCHEMA_XML_LOTE(
				225), XMLMAL_FORMADO(
				243), FAIXA_NFE_INUTILIZADA_SEFAZ(
				256), NOTA_DENEGADA_EMITENTE(
				301), NOTA_DENEGADA_DESTINATARIO(
				302), NOTA_DENEGADA_DESTINATARIO_NAO_PODE_OPERAR_UF(
				303), NOTA_DENEGADA_DESTINATARIO_BLOQUEADA_UF(
				305), NOTA_DENEGADA_SEFAZ(
				205), NOTA_REPROVADA_LOCAL(
				1000), ICMS_PARTILHA_INVALIDA(
				14108), CODIGO_CEST_INVALIDO(
				14109), NOTA_EM_PROCESSAMENTO_LOCAL(
				1001), NOTA_REPROVADA_LOCAL_MONTAR_LOTE(
				1003), NOTA_REPROVADA_LOCAL_EXCEDER_LIMITE_ENVIO(
				1004), SERVICO_CONSOLIDACAO_WTA_INDISPONIVEL(
				1005), FALHA_PROCESSAMENTO_CONSOLIDACAO_WTA(
				1006), NOTA_REPROVADA_lOCAL_HORARIO_FECHAMENTO_DIARIO(
				1007), DUPLICIDATE_NFE_DIFERENCA_CHAVE(
				539), DOCUMENTO_LOCALIZADO(
				138), PEDIDO_DOWNLOAD_PROCESSADO(
				139), LOTE_PROCESSADO_EVENTO(
				128), EVENTO_REGISTRADO_VINCULACAO_NFE(
				135), EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA(
				136), DOWNLOAD_DISPONIBILIZADO(
				140), PRAZO_CANCELAMENTO_SUPERIOR_PREVISTO(
				501), CODIGO_NUMERICO_NFE_DIFERE_CHAVE(
				562), DUPLICIDADE_EVENTO(
				573), CANCELAMENTO_JA_REGISTRADO_ANTERIORMENTE(
				580), CHAVE_DIFEERE_DA_EXISTENTE_BD(
				613), ASSINATURA_PARCEIRO_INVALIDA(
				1010), PARCEIRO_WINTHOR_INEXISTENTE(
				1011), PARCEIRO_WINTHOR_EXPIRADO(
				1012), PARCEIRO_WINTHOR_BLOQUEADO(
				1013), TOKEN_PARCEIRO_INVALIDO(
				1014), TOKEN_PARCEIRO_EXPIRADO(
				1015), DADOS_PARCEIROS_DESATUALIZADOS(
				1016), EMISSAO_DOCUMENTO_PRODUCAO_INDEVIDAMENTE(
				1017), DATA_VENCIMENTO_PARCELA_NAO_INFORMADA_OU_MENOR_QUE_DATA_AUTORIZACAO(
				898), DATA_VENCIMENTO_PARCELA_NAO_INFORMADA_OU_MENOR_QUE_DATA_EMISSAO(900);

		private final int codigo;

		private TipoSituacaoNfe(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		/**
		 * The code as text, e.g. "204" for DUPLICIDADE.
		 */
		@Override
		public String toString() {
			return String.valueOf(codigo);
		}

	}

	/**
	 * Covers seven statuses only. Code 631 also appears in TipoSituacaoCte, and 204 appears in
	 * both other status enums.
	 */
	public static enum TipoSituacaoMdfe implements HasCodigo {

		AUTORIZADO_USO(100), CANCELAMENTO_HOMOLOGADO(101), LOTE_PROCESSADO(
				104), DUPLICIDADE(204), DUPLICIDADE_EVENTO(631), ENCERRAMENTO_MDFE_HOMOLOGADO(
				132), EVENTO_REGISTRADO_VINCULADO(135);

		private final int codigo;

		private TipoSituacaoMdfe(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		@Override
		public String toString() {
			return String.valueOf(codigo);
		}

	}

	/**
	 * toString yields the bare code, e.g. "1" for NFE.
	 */
	public static enum TipoReferenciaNF implements HasCodigo {

		NENHUM(0), NFE(1), CTE(2), NF(3), NFP(4), ECF(5);

		private final int codigo;

		private TipoReferenciaNF(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		@Override
		public String toString() {
			return String.valueOf(codigo);
		}
	}

	/**
	 * Each constant overrides toString with a model text, and these constant bodies take
	 * precedence over the enum-level toString. obterPorModelo matches on that text, while
	 * getCodigo returns the separate int.
	 */
	public static enum TipoModeloDocReferenciado implements HasCodigo {

		INVALIDO(0) {
			@Override
			public String toString() {
				return "00";
			}
		},
		MODELO_01(1) {
			@Override
			public String toString() {
				return "01";
			}
		},
		NF_PRODUTOR(4) {
			@Override
			public String toString() {
				return "04";
			}
		},
		NF_AVULSA(5) {
			@Override
			public String toString() {
				return "01";
			}
		},
		NAO_ECF(6) {
			@Override
			public String toString() {
				return "2B";
			}
		},
		PDV(7) {
			@Override
			public String toString() {
				return "2C";
			}
		},
		ECF(8) {
			@Override
			public String toString() {
				return "2D";
			}
		};

		private final int codigo;

		private TipoModeloDocReferenciado(int codigo) {
			this.codigo = codigo;
		}

		/**
		 * Exact, case-sensitive match against each constant's toString in declaration order,
		 * returning the first hit. "2C" gives PDV, while "2c" and null give null. "01", which both
		 * MODELO_01 and NF_AVULSA return, gives MODELO_01.
		 */
		public static TipoModeloDocReferenciado obterPorModelo(final String modelo) {
			for (final TipoModeloDocReferenciado tipoModeloDocReferenciado : TipoModeloDocReferenciado.values()) {
				if (tipoModeloDocReferenciado.toString().equals(modelo)) {
					return tipoModeloDocReferenciado;
				}
			}
			return null;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}

		@Override
		public String toString() {
			return String.valueOf(codigo);
		}
	}

	/**
	 * Holds rates as fixed decimal text with two decimal places, and has no HasCodigo code.
	 */
	public static enum TipoICMSInterPartilha {
		ALIQ_PRODUTOS_IMPORTADOS("4.00"), ALIQ_SUL_SUDESTE("7.00"), ALIQ_DEMAIS_ESTADOS("12.00");

		private final String valorIcms;

		private TipoICMSInterPartilha(final String valorIcms) {
			this.valorIcms = valorIcms;
		}

		public String getValor() {
			return this.valorIcms;
		}

		/**
		 * Plain string equality: "7.00" gives ALIQ_SUL_SUDESTE, but "7", "7.0" or null give null.
		 * A rate must be formatted with two decimals before it can match.
		 */
		public static TipoICMSInterPartilha obterPorValor(String valorIcms) {
			for (TipoICMSInterPartilha tipoICMSInterPartilha : TipoICMSInterPartilha.values()) {
				if (tipoICMSInterPartilha.getValor().equals(valorIcms)) {
					return tipoICMSInterPartilha;
				}
			}

			return null;
		}
	}

	/**
	 * Codes 0 and 1, and toString returns the code as text.
	 */
	public static enum TipoParamConsultaCadastro implements HasCodigo {
		CPF_CNPJ(0), IE(1);

		private final int codigo;

		private TipoParamConsultaCadastro(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

		@Override
		public String toString() {
			return String.valueOf(codigo);
		}

		/**
		 * A null argument throws NullPointerException through unboxing, and an unmatched code
		 * gives null.
		 */
		public static TipoParamConsultaCadastro obterPorCodigo(Integer codigo) {
			for (TipoParamConsultaCadastro tipoParamConsultaCadastro : TipoParamConsultaCadastro.values()) {
				if (tipoParamConsultaCadastro.getCodigo() == codigo) {
					return tipoParamConsultaCadastro;
				}
			}

			return null;
		}

		/**
		 * The fallback -1 matches no constant here, so text that converts to the fallback yields
		 * null.
		 */
		public static TipoParamConsultaCadastro obterPorCodigo(String codigo) {
			int cod = NumberUtilsCustom.toInt(codigo, -1);
			return obterPorCodigo(cod);
		}

	}

	/**
	 * IE_ISENTO takes -1, the code other enums here use for invalid entries, so -1 is a real
	 * constant in this enum.
	 */
	public static enum TipoConsultaCadastro implements HasCodigo {
		IE_ISENTO(-1), CNPJ(0), CPF(1), IE(2);

		private final int codigo;

		private TipoConsultaCadastro(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return codigo;
		}

		@Override
		public String toString() {
			return String.valueOf(codigo);
		}

		public static TipoConsultaCadastro obterPorCodigo(Integer codigo) {
			for (TipoConsultaCadastro tipoConsultaCadastro : TipoConsultaCadastro.values()) {
				if (tipoConsultaCadastro.getCodigo() == codigo) {
					return tipoConsultaCadastro;
				}
			}

			return null;
		}

		/**
		 * Uses -1, IE_ISENTO's code, as the conversion fallback. Whenever the conversion yields
		 * the fallback, the result is IE_ISENTO rather than null.
		 */
		public static TipoConsultaCadastro obterPorCodigo(String codigo) {
			int cod = NumberUtilsCustom.toInt(codigo, -1);
			return obterPorCodigo(cod);
		}
	}
	
	
	public static enum TipoInfoAdicional  implements HasCodigo {
		MSG_COMPLEMENTAR(1), MSG_FISCO(2);

		private final int codigo;

		private TipoInfoAdicional(int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
		
	}

	/**
	 * String codes, with a letter for DEVOLUCAO_TROCA; the enum does not implement HasCodigo.
	 */
	public static enum TipoDevolucao {
		DEVOLUCAO("6"), DEVOLUCAO_CONTABIL("8"), DEVOLUCAO_TROCA("T");

		private final String tipoDescarga;

		private TipoDevolucao(String tipoDescarga) {
			this.tipoDescarga = tipoDescarga;
		}

		public String getTipoDescarga() {
			return this.tipoDescarga;
		}

		/**
		 * Exact, case-sensitive comparison: "T" gives DEVOLUCAO_TROCA, while "t" or null give
		 * null.
		 */
		public static TipoDevolucao obterPorTipoDescarga(String tipoDescarga) {
			for (TipoDevolucao tipoDevolucao : TipoDevolucao.values()) {
				if (tipoDevolucao.getTipoDescarga().equals(tipoDescarga)) {
					return tipoDevolucao;
				}
			}

			return null;
		}
	}

	/**
	 * Lists CST codes only and has no lookup, so checking whether a code is in the list means
	 * scanning values().
	 */
	public static enum TipoCstICMSNaoPartilha implements HasCodigo {
		CST10(10), CST30(30), CST50(50), CST51(51), CST70(70), CST90(90);

		private final int codigo;

		private TipoCstICMSNaoPartilha(final int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}
	
	/**
	 * Codes run without gaps from 0 to 12 and equal the ordinals.
	 */
	public static enum TipoViasTransporte implements HasCodigo {
		NENHUM(0), 
		MARITIMA(1), 
		FLUVIAL(2), 
		LACUSTRE(3), 
		AEREA(4), 
		POSTAL(5), 
		FERROVIARIA(6), 
		RODOVIARIA(7), 
		CONDUTO_REDE_TRANSMISSAO(8), 
		MEIOS_PROPRIOS(9), 
		ENTRADA_SAIDA_FICTA(10), 
		COURIER(11), 
		HANDCARRY(12);

		private final int codigo;  

		private TipoViasTransporte(final int codigo) {
			this.codigo = codigo;
		}

		@Override
		public int getCodigo() {
			return this.codigo;
		}
	}
}

/*
 * Lists the kinds of email with their fixed data. Each constant carries a numeric code, a prefix,
 * a suffix, a path fragment and a field name, all exposed through getters. Every constant
 * overrides toString with a two-letter tag, so toString differs from name(). For example,
 * NFE.toString() gives "NF" while name() gives "NFE".
 */
package br.com.miletix.docfiscal.domain.email;

import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TipoEmail implements HasCodigo {
	NFE(1, "NFe", "-nfe-proc", "/NFe/distribuicao/", "xmlnfe") {
		@Override
		public String toString() {
			return "NF";
		}
	},
	CTE(2, "CTe", "-cte-proc", "/CTe/distribuicao/", "xmlcte") {
		@Override
		public String toString() {
			return "CT";
		}
	},
	CCE(3, "CCe", "-cce-proc", "/CCe/distribuicao/", "xmlcce") {
		@Override
		public String toString() {
			return "CC";
		}
	},
	/**
	 * Has the same prefix, suffix, path and field as NFE; only the code 4 sets it apart.
	 */
	NFE_MONITORADO(4, "NFe", "-nfe-proc", "/NFe/distribuicao/", "xmlnfe") {
		@Override
		public String toString() {
			return "NF";
		}
	},
	/**
	 * The two cancellation kinds have an empty prefix and the "-canc" suffix, and each has its own
	 * cancellation path.
	 */
	NFE_CANCELAMENTO(5, "", "-canc", "/NFe/cancelamento/distribuicao/", "xmlnfe") {
		@Override
		public String toString() {
			return "NF";
		}
	},
	CTE_CANCELAMENTO(6, "", "-canc", "/CTe/cancelamento/distribuicao/", "xmlcte") {
		@Override
		public String toString() {
			return "CT";
		}
	},
	;

	/**
	 * The values 1 to 6 are distinct, and getCodigo exposes them through HasCodigo.
	 */
	private final int codigo;
	private final String prefixo;
	private final String sufixo;
	private final String complArquivo;
	private final String campoDocE;

	private TipoEmail(int codigo, String prefixo, String sufixo, String complArquivo, String campoDocE) {
		this.codigo = codigo;
		this.prefixo = prefixo;
		this.sufixo = sufixo;
		this.complArquivo = complArquivo;
		this.campoDocE = campoDocE;
	}

	@Override
	public int getCodigo() {
		return codigo;
	}

	public String getPrefixo() {
		return prefixo;
	}

	public String getSufixo() {
		return sufixo;
	}

	public String getComplArquivo() {
		return complArquivo;
	}

	public String getCampoDocE() {
		return campoDocE;
	}

}

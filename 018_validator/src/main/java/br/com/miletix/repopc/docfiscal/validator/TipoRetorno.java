/*
 * Enumerates request outcomes, each pairing a numeric code with a Portuguese message: SUCESSO uses
 * 0, the failures use 2001 to 2009, and 2999 marks an unknown error.
 */
package br.com.miletix.repopc.docfiscal.validator;

public enum TipoRetorno {
	SUCESSO(0, "Requisição executada com sucesso."),
	IDLOGIN_INVALIDO( 2001, "O IDLogin a confirmar é inválido!" ),
	DESAFIO_LOGIN_INVALIDO( 2002, "O desafio de autenticação é inválido!" ),		
	PARCEIRO_NAO_AUTENTICADO( 2003, "O parceiro não está autenticado!" ),
	PARCEIRO_INEXISTENTE( 2004, "O parceiro é inexistente!" ),
	PARCEIRO_BLOQUEADO( 2005, "O parceiro está bloqueado!" ),
	PARCEIRO_CAD_EXPIRADO( 2006, "O período do contrato do parceiro está expirado!" ),
	TOKEN_INEXISTENTE( 2007, "O token do parceiro é inexistente!" ),
	TOKEN_EXPIRADO( 2008, "O token está expirado!" ),
	ASSINATURA_INVALIDA( 2009, "A assinatura está inválida!" ),
	ERRO_DESCONHECIDO( 2999, "Erro ocorrido: " );

	private final int codigo;
	private final String descricao;
	
	private TipoRetorno(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	@Override
	public String toString() {
		// Joins code and message with " - ", so SUCESSO renders as "0 - Requisição executada com
		// sucesso." and ERRO_DESCONHECIDO ends in its trailing "Erro ocorrido: ".
		return getCodigo() + " - " + getDescricao();
	}
}

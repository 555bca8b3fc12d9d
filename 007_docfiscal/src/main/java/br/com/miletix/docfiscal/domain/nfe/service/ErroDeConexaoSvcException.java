package br.com.miletix.docfiscal.domain.nfe.service;

/**
 * Representa um erro de conexao/status do servico de contingencia da NFe 
 * fornecido pelos servidores da sefaz.
 *
 */
public class ErroDeConexaoSvcException extends RuntimeException {

	/**
	 * Only the implicit no-argument constructor exists, so no message or cause.
	 */
	private static final long serialVersionUID = -2093509969549586226L;

}

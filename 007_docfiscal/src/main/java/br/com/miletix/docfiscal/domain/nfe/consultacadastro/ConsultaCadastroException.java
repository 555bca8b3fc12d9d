/*
 * Unchecked exception for registry-lookup failures, whose message joins the code and the text as
 * "code - text", e.g. "99914 - OCORREU UM ERRO AO CONSULTAR O CLIENTE" for CONSUMIR_WEB_SERVICE.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

public class ConsultaCadastroException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private StatusErroConsultaCadastro erro;

	public ConsultaCadastroException(StatusErroConsultaCadastro erro) {
		super(String.format("%s - %s", erro.getCodigo(), erro.getMensagem()));
		this.erro = erro;
	}

	public ConsultaCadastroException(String codigo, String mensagem) {
		super(String.format("%s - %s", codigo, mensagem));
		this.erro = erro;
	}

	public StatusErroConsultaCadastro getErro() {
		return this.erro;
	}
}

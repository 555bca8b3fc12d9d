/*
 * Catalogue of registry-lookup failure codes with their fixed messages, used to build
 * ConsultaCadastroException. Codes are not unique: 99919 and 99920 each appear twice, and several
 * constants share the same message, so neither a code nor a message identifies one constant.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

public enum StatusErroConsultaCadastro {
	SERIALIZAR_XML_RETORNO(99920, "ERRO AO SERIALIZAR XML DE RETORNO"),
	GERAR_XML(99921, "ERRO AO GERAR ARQUIVO XML"),
	DESCONSIDERA_VALIDACAO_SEFAZ(99913, "DESCONSIDEROU VALIDACAO DO CLIENTE NA SEFAZ"),
	CONSULTA_CADASTRO_CLIENTE(99961, "OCORREU UM ERRO AO CONSULTAR O CLIENTE"),
	CONSUMIR_WEB_SERVICE(99914, "OCORREU UM ERRO AO CONSULTAR O CLIENTE"),
	CNPJ_CPJ_INVALIDO(99919, "CNPJ/CPF DO CLIENTE INVALIDO OU NAO INFORMADO"),
	IE_INVALIDO(99919, "IE DO CLIENTE INVALIDO OU NAO INFORMADO"),
	IE_ISENTO(99920, "IE DO CLIENTE ISENTO"),
	CERTIFICADO_NAO_LOCALIZADO(99962, "CERTIFICADO NAO LOCALIZADO"),
	NAO_RETONOUDADOS_WEB_SERVICE(99916, "OCORREU UM ERRO AO CONSULTAR O CLIENTE"),
	RETORNO_CONSULTA_CADASTRO_CLIETNE(99966, "CLIENTE NAO ENCONTRADO"),
	URL_WEBSERVICE_NAO_INFORMADO(99915, "URL DO WEBSERVICE NAO INFORMADA"),
	ERRO_CONVERSAO_OBJETO(99967, "ERRO NA CONVERSAO DO XML DE RETORNO EM OBJETO"),
	ERRO_FILIAL_INEXISTENTE(99968, "FILIAL INVALIDA OU NAO INFORMADA");

	private int codigo;
	private String mensagem;

	StatusErroConsultaCadastro(int codigo, String mensagem) {
		this.codigo = codigo;
		this.mensagem = mensagem;
	}

	/**
	 * Returns the numeric code as text, e.g. "99962" for CERTIFICADO_NAO_LOCALIZADO, which is the
	 * string form the exception message uses.
	 */
	public String getCodigo() {
		return String.valueOf(codigo);
	}

	public String getMensagem() {
		return mensagem;
	}
}

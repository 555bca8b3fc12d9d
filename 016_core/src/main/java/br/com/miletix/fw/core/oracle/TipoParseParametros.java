/*
 * Lists four constants, with no data or behaviour of their own.
 */
package br.com.miletix.fw.core.oracle;

public enum TipoParseParametros {
	ASSINATURA,
	PARAMETRO_INTERNO,
	PARAMETRO_EXTERNO,
	VALOR_PADRAO_TESTE
}

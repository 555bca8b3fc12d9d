/*
 * Three outcomes of a status check: checking, ok, or down.
 */
package br.com.miletix.docfiscal.licenca;

public enum TipoStatus {
	VERIFICANDO, STATUS_OK, STATUS_FORA;
}

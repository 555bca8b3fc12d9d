/*
 * Enumerates four fixed constants, TNS, OCI, SERVICE_NAME and SID, with no behaviour.
 */
package br.com.miletix.autenticador.frontoffice.shared.model;

public enum BancoTipoServico {
	TNS, OCI, SERVICE_NAME, SID;
}

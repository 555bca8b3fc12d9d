/*
 * Unchecked exception type with no added fields or constructors.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventoinclusao;

public class EventoInclusaoMdfeException extends RuntimeException {
	
	private static final long serialVersionUID = 1L;

}

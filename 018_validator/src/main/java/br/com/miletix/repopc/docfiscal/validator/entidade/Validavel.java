/*
 * Contract for validatable objects: each exposes its hash string through getHash.
 */
package br.com.miletix.repopc.docfiscal.validator.entidade;

public interface Validavel {
	
	String getHash();

}

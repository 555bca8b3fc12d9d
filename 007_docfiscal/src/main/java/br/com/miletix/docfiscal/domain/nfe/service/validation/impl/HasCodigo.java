/*
 * Declares a single contract: implementers expose an integer code through getCodigo.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

public interface HasCodigo {

    public abstract int getCodigo();

}

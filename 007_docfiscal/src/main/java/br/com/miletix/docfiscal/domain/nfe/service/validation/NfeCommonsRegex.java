package br.com.miletix.docfiscal.domain.nfe.service.validation;

/**
 * Marca os validadores que aplicam as expressões regulares comuns do leiaute da NF-e.
 */
public interface NfeCommonsRegex extends CommonsRegex {
}

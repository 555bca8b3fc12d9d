package br.com.miletix.docfiscal.domain.nfe.service.validation;

/**
 * Marca os validadores que aplicam as expressões regulares de campos do leiaute da NF-e.
 */
public interface VeiculoRegex {
}

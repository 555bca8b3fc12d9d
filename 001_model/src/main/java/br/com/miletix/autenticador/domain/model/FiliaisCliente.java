/*
 * Pairs a client code with a list of branch records, each a String-keyed map of values. Both
 * constructors that take arguments reject a null codigoCliente; the single-argument one leaves
 * filiais null until setFiliais is called.
 */
package br.com.miletix.autenticador.domain.model;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class FiliaisCliente {

	private String codigoCliente;
	private List<Map<String, Object>> filiais;

	public FiliaisCliente() {
	}

	public FiliaisCliente(String codigoCliente, List<Map<String, Object>> filiais) {
		Validate.notNull(codigoCliente);
		this.codigoCliente = codigoCliente;
		this.filiais = filiais;
	}

	public FiliaisCliente(String codigoCliente) {
		Validate.notNull(codigoCliente);
		this.codigoCliente = codigoCliente;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public List<Map<String, Object>> getFiliais() {
		return filiais;
	}

	public void setFiliais(List<Map<String, Object>> filiais) {
		this.filiais = filiais;
	}

}

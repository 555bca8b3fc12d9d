/*
 * Holds a client's code as a String, its database identifier, the Aplicativo assigned to it and
 * two lists of related entries. aplicacoesClientes starts as an empty list while aplicacoes starts
 * null, so callers must check aplicacoes before iterating it.
 */
package br.com.miletix.autenticador.domain.model;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class Cliente {

	private String codigoCliente;
	private String idDbOracle;
	private Aplicativo aplicativo;

	private List<Aplicacao> aplicacoes;
	private List<AplicacaoCliente> aplicacoesClientes = new ArrayList<AplicacaoCliente>();

	public Cliente() {
	}

	public Cliente(int codigoCliente, String idDbOracle) {
		Validate.notNull(codigoCliente, "Código cliente inválido");
		// The int code is stored in its decimal text form, e.g. 42 becomes "42".
		this.codigoCliente = String.valueOf(codigoCliente);
		this.idDbOracle = idDbOracle;
	}

	public String getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(String codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public String getIdDbOracle() {
		return idDbOracle;
	}

	public void setIdDbOracle(String idDbOracle) {
		this.idDbOracle = idDbOracle;
	}

	public Aplicativo getAplicativo() {
		return aplicativo;
	}

	public void setAplicativo(Aplicativo aplicativo) {
		this.aplicativo = aplicativo;
	}

	public List<Aplicacao> getAplicacoes() {
		return aplicacoes;
	}

	public void setAplicacoes(List<Aplicacao> aplicacoes) {
		this.aplicacoes = aplicacoes;
	}

	@Override
	public String toString() {
		// Prints "none" when no Aplicativo is set, so logging a client that has none does not
		// throw.
		return "Cliente [codigoCliente=" + codigoCliente + ", idDbOracle=" + idDbOracle + ", aplicativo.codigoHash="
				+ (aplicativo != null ? aplicativo.getCodHash() : "none") + "]";
	}

	public List<AplicacaoCliente> getAplicacoesClientes() {
		return aplicacoesClientes;
	}

	public void setAplicacoesClientes(List<AplicacaoCliente> aplicacoesClientes) {
		this.aplicacoesClientes = aplicacoesClientes;
	}

}

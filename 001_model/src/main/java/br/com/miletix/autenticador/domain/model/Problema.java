/*
 * Serializable record of a problem found for a client: its numeric code, a TipoProblemaCliente
 * category, a title and a message.
 */
package br.com.miletix.autenticador.domain.model;

import br.com.miletix.autenticador.domain.model.tipos.TipoProblemaCliente;

import java.io.Serializable;

import org.apache.commons.lang.Validate;

public class Problema implements Serializable {

	/**
	 * A fixed serialVersionUID keeps previously serialized forms readable as long as it stays
	 * unchanged.
	 */
	private static final long serialVersionUID = 8291674715683028415L;
	
	/**
	 * Stored as a primitive; the boxed constructor argument is unboxed only after its null check
	 * passes.
	 */
	private int codigoCliente;
	private TipoProblemaCliente tipo;
	private String titulo;
	private String mensagem;

	public Problema() {
	}

	public Problema(Integer codigoCliente, TipoProblemaCliente tipo, String titulo, String mensagem) {
		// codigoCliente and titulo must be non-null; tipo and mensagem may be null.
		Validate.notNull(codigoCliente);
		Validate.notNull(titulo);
		this.codigoCliente = codigoCliente;
		this.tipo = tipo;
		this.titulo = titulo;
		this.mensagem = mensagem;
	}

	public int getCodigoCliente() {
		return codigoCliente;
	}

	public void setCodigoCliente(int codigoCliente) {
		this.codigoCliente = codigoCliente;
	}

	public TipoProblemaCliente getTipo() {
		return tipo;
	}

	public void setTipo(TipoProblemaCliente tipo) {
		this.tipo = tipo;
	}

	public String getTitulo() {
		return titulo;
	}

	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

}

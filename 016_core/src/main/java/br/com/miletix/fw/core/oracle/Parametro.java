/*
 * Holds a parameter's name, data type and direction as mutable fields. newIn and newOut are
 * shortcuts that fix the direction to IN or OUT. The setters let any field change afterwards, with
 * no checks, so null values are accepted.
 */
package br.com.miletix.fw.core.oracle;

public class Parametro {
	private String nome;
	private TipoDado tipoDado;
	private TipoParametro tipoParametro;
	
	public Parametro(String nome, TipoDado tipoDado, TipoParametro tipoParametro) {
		this.nome = nome;
		this.tipoDado = tipoDado;
		this.tipoParametro = tipoParametro;
	}
	
	public static Parametro newIn(String nome, TipoDado tipoDado) {
		return new Parametro(nome, tipoDado, TipoParametro.IN);
	}
	
	public static Parametro newOut(String nome, TipoDado tipoDado) {
		return new Parametro(nome, tipoDado, TipoParametro.OUT);
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public TipoDado getTipoDado() {
		return tipoDado;
	}

	public void setTipoDado(TipoDado tipoDado) {
		this.tipoDado = tipoDado;
	}

	public TipoParametro getTipoParametro() {
		return tipoParametro;
	}

	public void setTipoParametro(TipoParametro tipoParametro) {
		this.tipoParametro = tipoParametro;
	}
}

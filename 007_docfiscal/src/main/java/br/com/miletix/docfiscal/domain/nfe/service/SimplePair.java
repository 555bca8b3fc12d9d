/*
 * Key-like holder of state, environment, branch and emission type. equals and hashCode cover all
 * four fields, so instances can serve as keys in hash-based collections.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

/**
 * A classe tem o tratamento para os hashCode e Equals
 */
public class SimplePair {
	
	private final String estado;
	private final String ambiente;
	private final String filial;
	/**
	 * This field is not final and defaults to 0 with the three-argument constructor, so
	 * SimplePair("SP","1","01") equals SimplePair("SP","1","01",0).
	 */
	private int tipoEmissao;
	
	public SimplePair(String estado, String ambiente, String filial) {
		super();
		this.estado = estado;
		this.ambiente = ambiente;
		this.filial = filial;
	}
	
	public SimplePair(String estado, String ambiente, String filial, int tipoEmissao) {
		this(estado, ambiente, filial);
		this.tipoEmissao = tipoEmissao;
	}
	
	public String getEstado() {
		return estado;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public String getFilial() {
		return filial;
	}
	
	public int getTipoEmissao() {
		return tipoEmissao;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((ambiente == null) ? 0 : ambiente.hashCode());
		result = prime * result + ((estado == null) ? 0 : estado.hashCode());
		result = prime * result + ((filial == null) ? 0 : filial.hashCode());
		result = prime * result + tipoEmissao;
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class must match exactly, so an instance of a subclass never equals a SimplePair.
		if (getClass() != obj.getClass())
			return false;
		SimplePair other = (SimplePair) obj;
		// A null field matches only a null field, and non-null fields are compared with
		// String.equals.
		if (ambiente == null) {
			if (other.ambiente != null)
				return false;
		} else if (!ambiente.equals(other.ambiente))
			return false;
		if (estado == null) {
			if (other.estado != null)
				return false;
		} else if (!estado.equals(other.estado))
			return false;
		if (filial == null) {
			if (other.filial != null)
				return false;
		} else if (!filial.equals(other.filial))
			return false;
		if (tipoEmissao != other.tipoEmissao)
			return false;
		return true;
	}
	
}

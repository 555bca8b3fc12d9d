/*
 * Row model for a per-client hash record: the client code, four text columns and the stored hash.
 * Equality and ordering compare only codcli, so sorting a list of these arranges it by client code
 * in ascending order.
 */
package br.com.miletix.autenticador.domain.model.db;

import org.apache.commons.lang.Validate;

public class AutHash implements Comparable<AutHash> {
	
	private int codcli;
	private String autlicenca;
	private String autcnpj;
	private String autusuario;
	private String autperfil;
	private String codigohash;
	
	AutHash(){
	}
	
	/**
	 * Every argument must be non-null; an empty string still passes the checks.
	 */
	public AutHash(Integer codcli, String autlicenca, String autcnpj, String autusuario, String autperfil, String codigohash) {
		Validate.notNull(codcli);
		Validate.notNull(autlicenca);
		Validate.notNull(autcnpj);
		Validate.notNull(autusuario);
		Validate.notNull(autperfil);
		Validate.notNull(codigohash);
		this.codcli = codcli;
		this.autlicenca = autlicenca;
		this.autcnpj = autcnpj;
		this.autusuario = autusuario;
		this.autperfil = autperfil;
		this.codigohash = codigohash;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutHash other = (AutHash) obj;
		// Two records with the same codcli are equal even when every text column differs.
		if (codcli != other.codcli)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public int compareTo(AutHash autHash) {
		// Integer.compare avoids the overflow that subtracting codes could hit, e.g.
		// Integer.MIN_VALUE minus 1 wraps to a positive number.
		return Integer.compare(this.codcli, autHash.codcli);
	}

	public int getCodcli() {
		return codcli;
	}

	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}

	public String getAutlicenca() {
		return autlicenca;
	}

	public void setAutlicenca(String autlicenca) {
		this.autlicenca = autlicenca;
	}

	public String getAutcnpj() {
		return autcnpj;
	}

	public void setAutcnpj(String autcnpj) {
		this.autcnpj = autcnpj;
	}

	public String getAutusuario() {
		return autusuario;
	}

	public void setAutusuario(String autusuario) {
		this.autusuario = autusuario;
	}

	public String getAutperfil() {
		return autperfil;
	}

	public void setAutperfil(String autperfil) {
		this.autperfil = autperfil;
	}

	public String getCodigohash() {
		return codigohash;
	}

	public void setCodigohash(String codigohash) {
		this.codigohash = codigohash;
	}
	
}

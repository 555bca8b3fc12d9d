/*
 * Row model for a per-client user allowance: client code, profile code, a database type text, a
 * quantity and an expiration date kept as a string. Equality, hashing and ordering all use codcli
 * alone, so entries for different profiles of the same client compare as equal.
 */
package br.com.miletix.autenticador.domain.model.db;

import org.apache.commons.lang.Validate;

public class AutUsuario implements Comparable<AutUsuario> {
	
	private int codcli;
	private int codperfil;
	private String tipobd;
	private int quantidade;
	private String dtexpiracao;
	
	AutUsuario(){
	}
	
	public AutUsuario(Integer codcli, int codperfil, String tipobd, int quantidade, String dtexpiracao) {
		// Only codcli is checked; codperfil, tipobd, quantidade and dtexpiracao are stored
		// unchecked.
		Validate.notNull(codcli);
		this.codcli = codcli;
		this.codperfil = codperfil;
		this.tipobd = tipobd;
		this.quantidade = quantidade;
		this.dtexpiracao = dtexpiracao;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutUsuario other = (AutUsuario) obj;
		if (codcli != other.codcli)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// The hash is the client code itself, e.g. codcli 15 hashes to 15, consistent with equals.
		return codcli;
	}

	@Override
	public int compareTo(AutUsuario autUsuario) {
		// Ascending by client code, matching equals: a result of 0 means the same codcli.
		return Integer.compare(this.codcli, autUsuario.codcli);
	}

	public int getCodcli() {
		return codcli;
	}

	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}

	public int getCodperfil() {
		return codperfil;
	}

	public void setCodperfil(int codperfil) {
		this.codperfil = codperfil;
	}

	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}

	public String getTipobd() {
		return tipobd;
	}

	public void setTipobd(String tipobd) {
		this.tipobd = tipobd;
	}

	@Override
	public String toString() {
		return "AutUsuario [codcli=" + codcli + ", codperfil=" + codperfil + ", tipobd=" + tipobd + ", quantidade="
				+ quantidade + ", dtexpiracao=" + dtexpiracao + "]";
	}

	public String getDtexpiracao() {
		return dtexpiracao;
	}

	public void setDtexpiracao(String dtexpiracao) {
		this.dtexpiracao = dtexpiracao;
	}

}

package br.com.miletix.autenticador.domain.model.db;

import org.apache.commons.lang.Validate;

/**
 * One PCAUTPERFIL row. Equality and ordering use codcli only, like {@link AutHash}.
 */
public class AutPerfil implements Comparable<AutPerfil> {

	private int codcli;
	private int codperfil;
	private int codmodulo;
	private int codrotina;

	AutPerfil() {
	}

	public AutPerfil(Integer codcli, int codperfil, int codmodulo, int codrotina) {
		Validate.notNull(codcli);
		this.codcli = codcli;
		this.codperfil = codperfil;
		this.codmodulo = codmodulo;
		this.codrotina = codrotina;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutPerfil other = (AutPerfil) obj;
		if (codcli != other.codcli)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return Integer.hashCode(codcli);
	}

	@Override
	public int compareTo(AutPerfil autPerfil) {
		return Integer.compare(this.codcli, autPerfil.codcli);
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

	public int getCodmodulo() {
		return codmodulo;
	}

	public void setCodmodulo(int codmodulo) {
		this.codmodulo = codmodulo;
	}

	public int getCodrotina() {
		return codrotina;
	}

	public void setCodrotina(int codrotina) {
		this.codrotina = codrotina;
	}

	@Override
	public String toString() {
		return "AutPerfil [codcli=" + codcli + ", codperfil=" + codperfil + ", codmodulo=" + codmodulo
				+ ", codrotina=" + codrotina + "]";
	}

}

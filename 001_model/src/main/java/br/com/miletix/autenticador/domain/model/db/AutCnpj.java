package br.com.miletix.autenticador.domain.model.db;

import org.apache.commons.lang.Validate;

/**
 * One PCAUTCNPJ row. Equality and ordering use codcli only, like {@link AutHash}.
 */
public class AutCnpj implements Comparable<AutCnpj> {

	private int codcli;
	private String cnpj;

	AutCnpj() {
	}

	public AutCnpj(Integer codcli, String cnpj) {
		Validate.notNull(codcli);
		this.codcli = codcli;
		this.cnpj = cnpj;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutCnpj other = (AutCnpj) obj;
		if (codcli != other.codcli)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return codcli;
	}

	@Override
	public int compareTo(AutCnpj autCnpj) {
		return Integer.compare(this.codcli, autCnpj.codcli);
	}

	public int getCodcli() {
		return codcli;
	}

	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	@Override
	public String toString() {
		return "AutCnpj [codcli=" + codcli + ", cnpj=" + cnpj + "]";
	}

}

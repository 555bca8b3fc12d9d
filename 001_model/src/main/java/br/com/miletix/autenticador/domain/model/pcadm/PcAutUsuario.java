package br.com.miletix.autenticador.domain.model.pcadm;

import java.util.Date;

/**
 * Mutable holder in which codcli, codperfil and quantidade read 0 until set.
 */
public class PcAutUsuario {
	
	private int codcli;
	private int codperfil;
	private String tipobd;
	private int quantidade;
	/**
	 * The setter stores the caller's Date and the getter returns it unchanged, so changing either
	 * Date changes this object. Nothing here compares it with the current time.
	 */
	private Date dtexpiracao;
	
	/**
	 * @return the codcli
	 */
	public int getCodcli() {
		return codcli;
	}
	/**
	 * @param codcli the codcli to set
	 */
	public void setCodcli(int codcli) {
		this.codcli = codcli;
	}
	/**
	 * @return the codperfil
	 */
	public int getCodperfil() {
		return codperfil;
	}
	/**
	 * @param codperfil the codperfil to set
	 */
	public void setCodperfil(int codperfil) {
		this.codperfil = codperfil;
	}
	/**
	 * @return the quantidade
	 */
	public int getQuantidade() {
		return quantidade;
	}
	/**
	 * @param quantidade the quantidade to set
	 */
	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
	/**
	 * @return the tipobd
	 */
	public String getTipobd() {
		return tipobd;
	}
	/**
	 * @param tipobd the tipobd to set
	 */
	public void setTipobd(String tipobd) {
		this.tipobd = tipobd;
	}
	/**
	 * @return the dtexpiracao
	 */
	public Date getDtexpiracao() {
		return dtexpiracao;
	}
	/**
	 * @param dtexpiracao the dtexpiracao to set
	 */
	public void setDtexpiracao(Date dtexpiracao) {
		this.dtexpiracao = dtexpiracao;
	}
	/**
	 * Prints all five fields, and the Date uses Date.toString in the JVM's default time zone.
	 */
	@Override
	public String toString() {
		return "PcAutUsuario [codcli=" + codcli + ", codperfil=" + codperfil + ", tipobd=" + tipobd + ", quantidade="
				+ quantidade + ", dtexpiracao=" + dtexpiracao + "]";
	}
	

}

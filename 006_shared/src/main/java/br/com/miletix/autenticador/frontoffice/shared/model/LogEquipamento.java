package br.com.miletix.autenticador.frontoffice.shared.model;

import java.util.Date;

/**
 * Registro diário de um equipamento; server é S para servidor e N para estação.
 */
public class LogEquipamento {

	private String equipamento;
	private Date data;
	private String server;
	private String info;

	public String getEquipamento() {
		return equipamento;
	}

	public void setEquipamento(String equipamento) {
		this.equipamento = equipamento;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}

package br.com.miletix.autenticador.frontoffice.shared.model;

/**
 * Equipamento registrado pelo ERP; info traz os dados em JSON.
 */
public class Equipamento {

	private String equipamento;
	private String server;
	private String info;

	public String getEquipamento() {
		return equipamento;
	}

	public void setEquipamento(String equipamento) {
		this.equipamento = equipamento;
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

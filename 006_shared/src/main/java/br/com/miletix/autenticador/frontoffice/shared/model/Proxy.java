package br.com.miletix.autenticador.frontoffice.shared.model;

/**
 * Proxy de saída para a internet. Todos os campos são texto, inclusive a porta.
 */
public class Proxy {

	private String servidor;
	private String porta;
	private String usuario;
	private String senha;

	public Proxy() {
	}

	public Proxy(String servidor, String porta, String usuario, String senha) {
		this.servidor = servidor;
		this.porta = porta;
		this.usuario = usuario;
		this.senha = senha;
	}

	public String getServidor() {
		return servidor;
	}

	public void setServidor(String servidor) {
		this.servidor = servidor;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Override
	public String toString() {
		return "Proxy [servidor=" + servidor + ", porta=" + porta + ", usuario=" + usuario + "]";
	}
}

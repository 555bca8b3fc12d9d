package br.com.miletix.autenticador.frontoffice.framework.utils;

/**
 * Dados do proxy de saída usados na última tentativa de uma requisição HTTP.
 */
public class ProxyInfo {

	private final String hostname;
	private final int port;
	private final String username;
	private final String password;

	public ProxyInfo(String hostname, int port, String username, String password) {
		this.hostname = hostname;
		this.port = port;
		this.username = username;
		this.password = password;
	}

	public String getHostname() {
		return hostname;
	}

	public int getPort() {
		return port;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Logged by the request templates, so the password is left out.
	 */
	@Override
	public String toString() {
		return "ProxyInfo [hostname=" + hostname + ", port=" + port + ", username=" + username + "]";
	}
}

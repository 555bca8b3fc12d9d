package br.com.miletix.fw.core.jdbc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dados de conexão lidos do arquivo InfoConexao.xml, quando existe na pasta que contém o jar do
 * fw-core (ou a pasta classes/), ver Dao.obterConexao(). O host segue o '@' da URL thin do
 * Oracle, ex.: "servidor:1521:SID".
 *
 * <pre>
 * &lt;infoConexao&gt;
 *     &lt;host&gt;servidor:1521:SID&lt;/host&gt;
 *     &lt;username&gt;USUARIO&lt;/username&gt;
 *     &lt;senha&gt;SENHA&lt;/senha&gt;
 * &lt;/infoConexao&gt;
 * </pre>
 */
@XmlRootElement(name = "infoConexao")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(propOrder = { "host", "username", "senha" })
public class InfoConexao {

	private String host;
	private String username;
	private String senha;

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}
}

package br.com.miletix.autenticador.frontoffice.shared.model;

/**
 * Par chave/valor da tabela configuracao do banco local.
 */
public class Configuracao {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}

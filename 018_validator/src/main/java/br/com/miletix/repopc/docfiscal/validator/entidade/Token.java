package br.com.miletix.repopc.docfiscal.validator.entidade;

import br.com.miletix.repopc.toolkit.security.SecurityUtils;

import java.util.Objects;

/**
 * Token de um parceiro, guardado criptografado. Dois tokens são o mesmo quando têm o mesmo id.
 */
public class Token implements Validavel {

	private String id;
	private String token;
	/**
	 * Data no formato padrão (FormatUtils).
	 */
	private String dataExpiracao;
	private boolean permiteAssinar;
	private String hash;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(String dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	public boolean isPermiteAssinar() {
		return permiteAssinar;
	}

	public void setPermiteAssinar(boolean permiteAssinar) {
		this.permiteAssinar = permiteAssinar;
	}

	@Override
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Gera o hash do objeto utilizando <code>md5</code> e um <code>salt</code>.
	 * 
	 * @return hash
	 */
	public String obterNovoHash() {
		// Fields are joined with no separator; a null field becomes the text "null".
		String entrada = id + token + dataExpiracao + permiteAssinar;
		return SecurityUtils.gerarHashMD5ComSalt(entrada);
	}

	/**
	 * @return true quando o hash recebido confere com os dados do token
	 */
	public boolean isHashValido() {
		return hash != null && hash.equals(obterNovoHash());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Token && Objects.equals(id, ((Token) obj).id);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(id);
	}

	@Override
	public String toString() {
		return "Token [id=" + id + ", dataExpiracao=" + dataExpiracao + ", permiteAssinar=" + permiteAssinar + "]";
	}
}

package br.com.miletix.repopc.docfiscal.validator.entidade;

import br.com.miletix.repopc.toolkit.security.SecurityUtils;

import java.util.List;
import java.util.Objects;

/**
 * Parceiro autorizado a assinar pelo cliente, com o secret criptografado e os seus tokens. Dois
 * parceiros são o mesmo quando têm o mesmo idParceiro.
 */
public class Parceiro implements Validavel {

	private String idParceiro;
	private String secret;
	/**
	 * Data no formato padrão (FormatUtils).
	 */
	private String dataExpiracao;
	private boolean ativo;
	private List<Token> tokens;
	private String hash;

	public String getIdParceiro() {
		return idParceiro;
	}

	public void setIdParceiro(String idParceiro) {
		this.idParceiro = idParceiro;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getDataExpiracao() {
		return dataExpiracao;
	}

	public void setDataExpiracao(String dataExpiracao) {
		this.dataExpiracao = dataExpiracao;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public List<Token> getTokens() {
		return tokens;
	}

	public void setTokens(List<Token> tokens) {
		this.tokens = tokens;
	}

	@Override
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * @return o último token da lista que permite assinar, ou null se nenhum permite
	 */
	public Token getTokenAtivo() {
		if (tokens != null) {
			for (int i = tokens.size() - 1; i >= 0; i--) {
				if (tokens.get(i).isPermiteAssinar()) {
					return tokens.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Gera o hash do objeto utilizando <code>md5</code> e um <code>salt</code>. Os tokens têm hash
	 * próprio.
	 * 
	 * @return hash
	 */
	public String obterNovoHash() {
		// Fields are joined with no separator; a null field becomes the text "null".
		String entrada = idParceiro + secret + dataExpiracao + ativo;
		return SecurityUtils.gerarHashMD5ComSalt(entrada);
	}

	/**
	 * @return true quando o hash recebido confere com os dados do parceiro
	 */
	public boolean isHashValido() {
		return hash != null && hash.equals(obterNovoHash());
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Parceiro && Objects.equals(idParceiro, ((Parceiro) obj).idParceiro);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(idParceiro);
	}

	@Override
	public String toString() {
		return "Parceiro [idParceiro=" + idParceiro + ", dataExpiracao=" + dataExpiracao + ", ativo=" + ativo + "]";
	}
}

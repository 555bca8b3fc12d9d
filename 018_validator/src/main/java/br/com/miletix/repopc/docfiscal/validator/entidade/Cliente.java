package br.com.miletix.repopc.docfiscal.validator.entidade;

import br.com.miletix.repopc.docfiscal.validator.FormatUtils;
import br.com.miletix.repopc.toolkit.security.SecurityUtils;

import java.util.Date;
import java.util.List;

/**
 * Cliente (código na PC) com a indicação de que suas notas exigem autorização dos parceiros.
 */
public class Cliente implements Validavel {

	private int codigo;
	private boolean habilitaValidacao;
	/**
	 * Última sincronização com o Backoffice.
	 */
	private Date dataAtualizacao;
	/**
	 * Data em que a validação foi ligada ou desligada, no formato padrão (FormatUtils).
	 */
	private String dataAlteracaoValidacao;
	private List<Parceiro> parceiros;
	private String hash;

	public int getCodigo() {
		return codigo;
	}

	public void setCodigo(int codigo) {
		this.codigo = codigo;
	}

	public boolean isHabilitaValidacao() {
		return habilitaValidacao;
	}

	public void setHabilitaValidacao(boolean habilitaValidacao) {
		this.habilitaValidacao = habilitaValidacao;
	}

	public Date getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Date dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

	public String getDataAlteracaoValidacao() {
		return dataAlteracaoValidacao;
	}

	public void setDataAlteracaoValidacao(String dataAlteracaoValidacao) {
		this.dataAlteracaoValidacao = dataAlteracaoValidacao;
	}

	public List<Parceiro> getParceiros() {
		return parceiros;
	}

	public void setParceiros(List<Parceiro> parceiros) {
		this.parceiros = parceiros;
	}

	@Override
	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	/**
	 * Gera o hash do objeto utilizando <code>md5</code> e um <code>salt</code>. Os parceiros têm hash
	 * próprio.
	 * 
	 * @return hash
	 */
	public String obterNovoHash() {
		// Fields are joined with no separator; a null field becomes the text "null". The update date
		// enters in the standard format, to the second.
		String entrada = String.valueOf(codigo) + habilitaValidacao + FormatUtils.formatDataPadrao(dataAtualizacao)
				+ dataAlteracaoValidacao;
		return SecurityUtils.gerarHashMD5ComSalt(entrada);
	}

	/**
	 * @return true quando o hash confere com os dados do cliente
	 */
	public boolean isHashValido() {
		return hash != null && hash.equals(obterNovoHash());
	}

	@Override
	public String toString() {
		return "Cliente [codigo=" + codigo + ", habilitaValidacao=" + habilitaValidacao + ", dataAtualizacao="
				+ dataAtualizacao + ", dataAlteracaoValidacao=" + dataAlteracaoValidacao + "]";
	}
}

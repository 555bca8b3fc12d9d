package br.com.miletix.autenticador.domain.model.notificacao;

/**
 * Mutable holder for one notification. Until a setter or NotificacaoBuilder fills it, strings are
 * null and ints are 0. No field is checked or converted here.
 */
public class Notificacao {

	private String sequencia;

	private int codigoRotina;

	/**
	 * Kept as text, not a Date, so this class never parses or validates it. Notificacoes holds the
	 * same field as a Date.
	 */
	private String dataHoraCadastro;

	private String versaoErro;

	/**
	 * Stored as a String beside versaoErro. Nothing here checks that it holds only digits or that
	 * it matches versaoErro.
	 */
	private String versaoErroNumerico;

	private String versaoSolucao;

	/**
	 * Same as versaoErroNumerico: an unchecked String kept beside versaoSolucao.
	 */
	private String versaoSolucaoNumerico;

	/**
	 * A String here, while Notificacoes keeps mensagem as a byte array.
	 */
	private String mensagem;

	private String bloqueiaAberturaRotina;

	private String tipo;

	/**
	 * An int, so an unset value reads as 0 and cannot be told apart from an explicit 0.
	 */
	private int bloquearExecucaoEmDias;

	/**
	 * Also an int, so 0 stands for both "unset" and a real 0.
	 */
	private int sequenciaAnulada;

	private String status;

	/**
	 * @return the sequencia
	 */
	public String getSequencia() {
		return sequencia;
	}

	/**
	 * @param sequencia the sequencia to set
	 */
	public void setSequencia(String sequencia) {
		this.sequencia = sequencia;
	}

	/**
	 * @return the codigoRotina
	 */
	public int getCodigoRotina() {
		return codigoRotina;
	}

	/**
	 * @param codigoRotina the codigoRotina to set
	 */
	public void setCodigoRotina(int codigoRotina) {
		this.codigoRotina = codigoRotina;
	}

	/**
	 * @return the dataHoraCadastro
	 */
	public String getDataHoraCadastro() {
		return dataHoraCadastro;
	}

	/**
	 * @param dataHoraCadastro the dataHoraCadastro to set
	 */
	public void setDataHoraCadastro(String dataHoraCadastro) {
		this.dataHoraCadastro = dataHoraCadastro;
	}

	/**
	 * @return the versaoErro
	 */
	public String getVersaoErro() {
		return versaoErro;
	}

	/**
	 * @param versaoErro the versaoErro to set
	 */
	public void setVersaoErro(String versaoErro) {
		this.versaoErro = versaoErro;
	}

	/**
	 * @return the versaoErroNumerico
	 */
	public String getVersaoErroNumerico() {
		return versaoErroNumerico;
	}

	/**
	 * @param versaoErroNumerico the versaoErroNumerico to set
	 */
	public void setVersaoErroNumerico(String versaoErroNumerico) {
		this.versaoErroNumerico = versaoErroNumerico;
	}

	/**
	 * @return the versaoSolucao
	 */
	public String getVersaoSolucao() {
		return versaoSolucao;
	}

	/**
	 * @param versaoSolucao the versaoSolucao to set
	 */
	public void setVersaoSolucao(String versaoSolucao) {
		this.versaoSolucao = versaoSolucao;
	}

	/**
	 * @return the versaoSolucaoNumerico
	 */
	public String getVersaoSolucaoNumerico() {
		return versaoSolucaoNumerico;
	}

	/**
	 * @param versaoSolucaoNumerico the versaoSolucaoNumerico to set
	 */
	public void setVersaoSolucaoNumerico(String versaoSolucaoNumerico) {
		this.versaoSolucaoNumerico = versaoSolucaoNumerico;
	}

	/**
	 * @return the mensagem
	 */
	public String getMensagem() {
		return mensagem;
	}

	/**
	 * @param mensagem the mensagem to set
	 */
	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	/**
	 * @return the bloqueiaAberturaRotina
	 */
	public String getBloqueiaAberturaRotina() {
		return bloqueiaAberturaRotina;
	}

	/**
	 * @param bloqueiaAberturaRotina the bloqueiaAberturaRotina to set
	 */
	public void setBloqueiaAberturaRotina(String bloqueiaAberturaRotina) {
		this.bloqueiaAberturaRotina = bloqueiaAberturaRotina;
	}

	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	/**
	 * @return the bloquearExecucaoEmDias
	 */
	public int getBloquearExecucaoEmDias() {
		return bloquearExecucaoEmDias;
	}

	/**
	 * @param bloquearExecucaoEmDias the bloquearExecucaoEmDias to set
	 */
	public void setBloquearExecucaoEmDias(int bloquearExecucaoEmDias) {
		this.bloquearExecucaoEmDias = bloquearExecucaoEmDias;
	}

	/**
	 * @return the sequenciaAnulada
	 */
	public int getSequenciaAnulada() {
		return sequenciaAnulada;
	}

	/**
	 * @param sequenciaAnulada the sequenciaAnulada to set
	 */
	public void setSequenciaAnulada(int sequenciaAnulada) {
		this.sequenciaAnulada = sequenciaAnulada;
	}

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Concatenates every field, and null strings print as "null".
	 */
	@Override
	public String toString() {
		return "Notificacao [sequencia=" + sequencia + ", codigoRotina=" + codigoRotina + ", dataHoraCadastro="
				+ dataHoraCadastro + ", versaoErro=" + versaoErro + ", versaoErroNumerico=" + versaoErroNumerico
				+ ", versaoSolucao=" + versaoSolucao + ", versaoSolucaoNumerico=" + versaoSolucaoNumerico + ", mensagem="
				+ mensagem + ", bloqueiaAberturaRotina=" + bloqueiaAberturaRotina + ", tipo=" + tipo
				+ ", bloquearExecucaoEmDias=" + bloquearExecucaoEmDias + ", sequenciaAnulada=" + sequenciaAnulada
				+ ", status=" + status + "]";
	}



}

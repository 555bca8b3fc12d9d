/*
 * Builds a Notificacao step by step. criar() makes a builder that owns one fresh Notificacao, each
 * setter writes one field into it and returns the same builder for chaining, and build() hands
 * that instance back. Fields that are never set keep Java's defaults: null for strings and 0 for
 * ints.
 */
package br.com.miletix.autenticador.domain.model.notificacao;

public class NotificacaoBuilder {

	/**
	 * The single instance that every setter writes to and build() returns; it is created once per
	 * builder.
	 */
	private Notificacao notificacao;

	/**
	 * Private, so criar() is the only way to get a builder.
	 */
	private NotificacaoBuilder() {
		this.notificacao = new Notificacao();
	}

	public static final NotificacaoBuilder criar() {
		return new NotificacaoBuilder();
	}

	/**
	 * Returns the held object itself, so calling build() twice gives the same instance, and
	 * setters called afterwards still change it.
	 */
	public Notificacao build() {
		return this.notificacao;
	}

	public NotificacaoBuilder setSequencia(String sequencia) {
		notificacao.setSequencia(sequencia);
		return this;
	}

	public NotificacaoBuilder setCodigoRotina(int codigoRotina) {
		notificacao.setCodigoRotina(codigoRotina);
		return this;
	}

	public NotificacaoBuilder setDataHoraCadastro(String dataHoraCadastro) {
		notificacao.setDataHoraCadastro(dataHoraCadastro);
		return this;
	}

	public NotificacaoBuilder setVersaoErro(String versaoErro) {
		notificacao.setVersaoErro(versaoErro);
		return this;
	}

	public NotificacaoBuilder setVersaoErroNumerico(String versaoErroNumerico) {
		notificacao.setVersaoErroNumerico(versaoErroNumerico);
		return this;
	}

	public NotificacaoBuilder setVersaoSolucao(String versaoSolucao) {
		notificacao.setVersaoSolucao(versaoSolucao);
		return this;
	}

	public NotificacaoBuilder setVersaoSolucaoNumerico(String versaoSolucaoNumerico) {
		notificacao.setVersaoSolucaoNumerico(versaoSolucaoNumerico);
		return this;
	}

	public NotificacaoBuilder setMensagem(String mensagem) {
		notificacao.setMensagem(mensagem);
		return this;
	}

	public NotificacaoBuilder setBloqueiaAberturaRotina(String bloqueiaAberturaRotina) {
		notificacao.setBloqueiaAberturaRotina(bloqueiaAberturaRotina);
		return this;
	}

	public NotificacaoBuilder setTipo(String tipo) {
		notificacao.setTipo(tipo);
		return this;
	}

	public NotificacaoBuilder setBloquearExecucaoEmDias(int bloquearExecucaoEmDias) {
		notificacao.setBloquearExecucaoEmDias(bloquearExecucaoEmDias);
		return this;
	}

	public NotificacaoBuilder setStatus(String status) {
		notificacao.setStatus(status);
		return this;
	}
	
	public NotificacaoBuilder setSequenciaAnulada(int sequenciaAnulada) {
		notificacao.setSequenciaAnulada(sequenciaAnulada);
		return this;
	}

	


}

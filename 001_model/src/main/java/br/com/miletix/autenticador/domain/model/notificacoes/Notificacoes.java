/*
 * Holds one notification record with typed values: nullable Integer keys, Date timestamps, the
 * message as raw bytes, and a first-execution timestamp. The constructor is package-private, so
 * other code gets instances from the static criar() factory and fills them through setters. No
 * field is checked or defaulted beyond Java's null and 0.
 */
package br.com.miletix.autenticador.domain.model.notificacoes;

import java.util.Date;

public class Notificacoes {

    /**
     * Boxed Integer, unlike the int in Notificacao, so an unset sequencia or codigoRotina reads as
     * null rather than 0; unboxing a null into an int throws NullPointerException.
     */
    private Integer sequencia;
    private Integer codigoRotina;
    /**
     * Stored as a Date rather than the String used by Notificacao, so the caller must convert
     * between the two.
     */
    private Date dataHoraCadastro;
    private String versaoErro;
    private String versaoErroNumerico;
    private String versaoSolucao;
    private String versaoSolucaoNumerico;
    /**
     * The message is kept as bytes and no character encoding is recorded here, so whoever builds a
     * String from it must choose one.
     */
    private byte[] mensagem;
    private String bloqueiaAberturaRotina;
    /**
     * This field has no counterpart in Notificacao and does not appear in toString().
     */
    private Date dataHoraPrimeiraExecucao;
    private String tipo;
    private int bloquearExecucaoEmDias;
    private int sequenciaAnulada;
    private String status;

    /**
     * Package-private, so code outside this package creates instances through criar().
     */
    Notificacoes() {
    }

    public final static Notificacoes criar() {
        return new Notificacoes();
    }

    public Integer getSequencia() {
        return sequencia;
    }

    public void setSequencia(Integer sequencia) {
        this.sequencia = sequencia;
    }

    public Integer getCodigoRotina() {
        return codigoRotina;
    }

    public void setCodigoRotina(Integer codigoRotina) {
        this.codigoRotina = codigoRotina;
    }

    public Date getDataHoraCadastro() {
        return dataHoraCadastro;
    }

    public void setDataHoraCadastro(Date dataHoraCadastro) {
        this.dataHoraCadastro = dataHoraCadastro;
    }

    public String getVersaoErro() {
        return versaoErro;
    }

    public void setVersaoErro(String versaoErro) {
        this.versaoErro = versaoErro;
    }

    public String getVersaoErroNumerico() {
        return versaoErroNumerico;
    }

    public void setVersaoErroNumerico(String versaoErroNumerico) {
        this.versaoErroNumerico = versaoErroNumerico;
    }

    public String getVersaoSolucao() {
        return versaoSolucao;
    }

    public void setVersaoSolucao(String versaoSolucao) {
        this.versaoSolucao = versaoSolucao;
    }

    public String getVersaoSolucaoNumerico() {
        return versaoSolucaoNumerico;
    }

    public void setVersaoSolucaoNumerico(String versaoSolucaoNumerico) {
        this.versaoSolucaoNumerico = versaoSolucaoNumerico;
    }

    public byte[] getMensagem() {
        return mensagem;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getMensagem().
     */
    public void setMensagem(byte[] mensagem) {
        this.mensagem = mensagem;
    }
    
    public String getBloqueiaAberturaRotina() {
        return bloqueiaAberturaRotina;
    }

    public void setBloqueiaAberturaRotina(String bloqueiaAberturaRotina) {
        this.bloqueiaAberturaRotina = bloqueiaAberturaRotina;
    }

    public Date getDataHoraPrimeiraExecucao() {
        return dataHoraPrimeiraExecucao;
    }

    /**
     * Like the other Date setter, this keeps the passed Date object itself, so mutating that
     * object afterwards changes this record.
     */
    public void setDataHoraPrimeiraExecucao(Date dataHoraPrimeiraExecucao) {
        this.dataHoraPrimeiraExecucao = dataHoraPrimeiraExecucao;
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
	 * Labels the output "Notificacao". mensagem is concatenated as a byte[], so it prints as the
	 * array's type-and-hash text, not its content.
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

package br.com.miletix.autenticador.frontoffice.shared.model;

/**
 * Dados de conexão com um banco Oracle do ERP. tipo is PROD, TEST or TESTII; identificacaoConexao
 * is a TNS alias, used instead of host, porta and servico when it is filled.
 */
public class Banco {

	private String host;
	private String porta;
	private String servico;
	private String usuario;
	private String senha;
	private String tipo;
	private String identificacaoConexao;
	private BancoTipoServico tipoServico;
	private boolean utilizaOci;

	public Banco() {
	}

	public Banco(String host, String porta, String servico, String usuario, String senha, String tipo,
			String identificacaoConexao, BancoTipoServico tipoServico, boolean utilizaOci) {
		this.host = host;
		this.porta = porta;
		this.servico = servico;
		this.usuario = usuario;
		this.senha = senha;
		this.tipo = tipo;
		this.identificacaoConexao = identificacaoConexao;
		this.tipoServico = tipoServico;
		this.utilizaOci = utilizaOci;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPorta() {
		return porta;
	}

	public void setPorta(String porta) {
		this.porta = porta;
	}

	public String getServico() {
		return servico;
	}

	public void setServico(String servico) {
		this.servico = servico;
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

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getIdentificacaoConexao() {
		return identificacaoConexao;
	}

	public void setIdentificacaoConexao(String identificacaoConexao) {
		this.identificacaoConexao = identificacaoConexao;
	}

	public BancoTipoServico getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(BancoTipoServico tipoServico) {
		this.tipoServico = tipoServico;
	}

	/**
	 * Named as its callers spell it, so the JSON property is "utilzaOci".
	 */
	public boolean getUtilzaOci() {
		return utilizaOci;
	}

	public void setUtilzaOci(boolean utilizaOci) {
		this.utilizaOci = utilizaOci;
	}

	/**
	 * Logged by the services, so the password is left out.
	 */
	@Override
	public String toString() {
		return "Banco [host=" + host + ", porta=" + porta + ", servico=" + servico + ", usuario=" + usuario
				+ ", tipo=" + tipo + ", identificacaoConexao=" + identificacaoConexao + ", tipoServico="
				+ tipoServico + ", utilizaOci=" + utilizaOci + "]";
	}
}

package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;

/**
 * Operations that the schedulers in this package call on each tick. The periodicidade methods are
 * driven by the DLL and recall periodicity schedulers.
 */
public interface  AtualizacaoRepository{

	public boolean atualizarDadosLicencaClienteWinthor();
	/**
	 * Consulta o server para pegar o status da Dll local no Banco Winthor.
	 * @return
	 */
	public boolean atualizarDllBancoWinthor();

	/**
	 * Faz o processo de atualização da PC e Banco Winthor;
	 * @return
	 */
	public boolean atualizarCompleta();
	public void atualizarPeriodicidadeDLL();
	public boolean isAtualizando();
	public void atualizarPeriodicidadeRecall();
	
	public void atualizarRecall();
	
	public void notificarErrorLicenca();

	public Aplicativo obterAplicativoLocal(DataBaseType dataBaseProd, String key);

	public Boolean atualizarPcAplicativo(Aplicativo app, DataBaseType dataBase) throws Exception;
}

package br.com.miletix.autenticador.frontoffice.domain.banco;

import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;

import java.util.List;

/**
 * salvar deletes the given types before rewriting them and returns false for an empty list.
 * testarConexao returns false instead of throwing. excluir always returns true.
 * atualizarBancoDeDados only changes an existing prod configuration that differs.
 * listarDataBaseTypes returns a live list.
 */
public interface BancoRepository {

	/**
	 * SALVAR/INSERIR as configurações de conexão com o banco de dados.
	 * 
	 * @param bancos
	 */
	boolean salvar(List<Banco> bancos);

	/**
	 * Testar configuração de banco de dados.
	 * 
	 * @param banco
	 * @return boolean
	 */
	boolean testarConexao(Banco banco);

	/**
	 * Configura e gera os datasources de conexão com o banco de dados.
	 * 
	 * @param banco
	 */
	void configurarBancoDeDados(Banco banco);

	/**
	 * Verifica se a configuração de banco de dados é válida e conecta no banco de
	 * produção.
	 * 
	 * @return {@link Boolean}
	 */
	boolean validarConexaoBancoProd();

	/**
	 * Lista as configurações de banco de dados.
	 * 
	 * @return {@link List<Banco>}
	 */
	List<Banco> listarBancos();

	/**
	 * Listar os tipos de Data Bases
	 * 
	 * @return List<DataBaseType>
	 */
	List<DataBaseType> listarDataBaseTypes();

	/**
	 * Método responsável por excluir uma configuração de banco
	 * 
	 * @param banco
	 * @return {@link Boolean}
	 */
	public Boolean excluir(Banco banco);

	/**
	 * Método responsável por verificar se existe uma configuração de banco
	 * registrada no armazenamento do sistema.
	 * 
	 * @return boolean
	 */
	boolean existeConfiguracaoBancoDeDados();

	/**
	 * Buscar banco por tipo
	 * 
	 * @param tipo
	 */
	Banco consultar(String tipo);

	/**
	 * Método responsável por todo o mecanismo de configuração e atualização da
	 * inicialização da configuração do banco de dados de produção.
	 */
	void atualizarBancoDeDados(Banco banco);
}

/*
 * Sends the client's branch list once a day and reports any failure as a client problem. At 05:00
 * the scheduler calls notificarFiliais. It points the data source at production, reads the
 * client's data and the result of the "lista-filiais.sql" query, packs both into a FiliaisCliente,
 * and passes it to ComunicacaoBs. The method is synchronized, so a manual call cannot overlap the
 * scheduled run on this bean.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.domain.model.FiliaisCliente;
import br.com.miletix.autenticador.domain.model.Problema;
import br.com.miletix.autenticador.domain.model.tipos.TipoProblemaCliente;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

@Service
public class FiliaisBs extends BusinessService {
	
	private static final Logger LOGGER = LoggerFactory
			.getLogger(FiliaisBs.class);
	/**
	 * This is a six-field Spring cron expression (second, minute, hour, day, month, weekday), so
	 * it fires at 05:00:00 every day.
	 */
	private static final String EXECUTA_TODOS_OS_DIAS_AS_5_DA_MADRUGADA = "0 0 5 * * ?";
	
	@Autowired
	private ClienteRepository clienteRepository;
	@Autowired
	private ComunicacaoBs comunicacaoBs;
	
	@Scheduled(cron = EXECUTA_TODOS_OS_DIAS_AS_5_DA_MADRUGADA)
	public synchronized void notificarFiliais(){
		FiliaisCliente filiaisCliente = null;
		try {
			// If obter throws, filiaisCliente stays null, and the problem report below falls back
			// to client code 0.
			filiaisCliente = obter();
			comunicacaoBs.notificarFiliais(filiaisCliente);
		}catch(Exception e){
			LOGGER.error("Ocorreum um problema ao notificar as filiais na pc.", e);
			// The problem report takes the client code as an int. It parses the String code from
			// the branch data when that was built, and otherwise uses 0.
			comunicacaoBs.notificarProblema(new Problema(filiaisCliente != null?Integer.parseInt(filiaisCliente.getCodigoCliente()):0, 
					TipoProblemaCliente.pesquisador, "Atualização de dados de filiais", e.getLocalizedMessage()));
		}
		
	}

	private FiliaisCliente obter() {
		DataBaseType prod = DataBaseType.prod;
		// The router is set to prod before both the client query and the branch query, so both
		// read from the same database.
		DataBaseProxyRouter.setDataBaseType(prod);
		Cliente cliente = clienteRepository.consultarDadosCliente(prod);
		List<Map<String, Object>> filiais = listarFiliais();
		return new FiliaisCliente(cliente.getCodigoCliente(), filiais);
	}
	
	private List<Map<String, Object>> listarFiliais() {
		// Each row comes back as a column-name to value map built by DefaultModelMapper, so no
		// typed model is involved.
		return list("lista-filiais.sql", new DefaultModelMapper() );
	}
}

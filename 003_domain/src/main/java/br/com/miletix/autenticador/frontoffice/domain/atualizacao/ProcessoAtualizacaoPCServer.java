/*
 * A Runnable that refreshes the applications once through ComunicacaoBs after a 500 ms pause.
 * Every outcome is only logged at debug level, and nothing is thrown to the thread that runs it.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProcessoAtualizacaoPCServer implements Runnable{

	private static final Logger LOGGER = LoggerFactory.getLogger(ProcessoAtualizacaoPCServer.class);

	@Autowired
	private ComunicacaoBs comunicacaoBs; 

	@Override
	public void run() {
		try {
			// If the thread is interrupted during this pause, control jumps to the outer catch.
			// The update and the step-3 log are then both skipped.
			Thread.sleep(500);
			
			try {
				LOGGER.debug("Atualizacao de Aplicações > 1 - Iniciando o serviço da atualização das aplicações");
				comunicacaoBs.atualizarAplicacoes();
				LOGGER.debug("Atualizacao de Aplicações > 2 - Sevição da atualização das aplicações realizado com sucesso.");
				
			} catch (Exception e) {
				LOGGER.debug("Não foi possível obter periodicidade do serviço. Detalhes: {}", e);
			}
			
	        LOGGER.debug("Atualizacao de Aplicações > 3 - Serviço de atualização finalizado");
			
		} catch (InterruptedException e) {
            LOGGER.debug("Atualizacao de Aplicações > Erro de interrupção.");
		}
	}
}

/*
 * Refreshes the server URLs every 2 minutes. Each run reads the client's data from the production
 * database and passes it to ServerUrlRepository.atualizarUrlService. create() cancels any live
 * schedule, sets the delay to the 2-minute default and schedules the task. Unlike the other
 * schedulers, the first run is due at once.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.conectividade.ServerUrlRepository;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

@Component
/**
 * Atualiza urls da aplicação de tempos em tempos. 
 */
public class SchedulerAtualizarUrlServices {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAtualizarUrlServices.class);

	@Autowired
	private TaskScheduler scheduler;

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	/**
	 * This stays 0 until create() sets it, so getDelay returns 0 before the first create.
	 */
	private long delay;

	/**
	 * 2 minutes is 120,000 ms. The log in create() prints it back as 2 minutes.
	 */
	public static final long delayDefault = TimeUnit.MINUTES.toMillis(2);

	@Autowired
	private ServerUrlRepository serverUrlRepository;
	
	@Autowired
	private ClienteRepository clienteRepository;

	private SchedulerAtualizarUrlServices() {

	}
	
	public void create() {
		LOGGER.info("Scheduler URL Services > Agendador roda em {} minutos.", TimeUnit.MILLISECONDS.toMinutes(delayDefault));
		
		stop();
		delay = delayDefault;
		
		runnable = new Runnable() {
			@Override
			public void run() {
				// The client is read again on every run, so changes to the client data are picked
				// up on the next cycle.
				Cliente cliente = clienteRepository.consultarDadosCliente(DataBaseType.prod);
				serverUrlRepository.atualizarUrlService(cliente);
			}
		};

		start();
	}

	
	private void start() {
		if (runnable != null) {
			Calendar cal = Calendar.getInstance();
			// No offset is added, so the first run is due at the moment of scheduling. Later runs
			// follow 120,000 ms after each one ends.
			cal.setTime(new Date());
			scheduledFuture = this.scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delay);
		}
	}
	
	/**
	 * Para o scheduler.
	 */
	private void stop() {
		if (isRunning()) {
			scheduledFuture.cancel(false);
		}
	}
	
	public boolean isRunning(){
		return scheduledFuture != null && !scheduledFuture.isCancelled();
	}

	public long getDelay() {
		return delay;
	}

}

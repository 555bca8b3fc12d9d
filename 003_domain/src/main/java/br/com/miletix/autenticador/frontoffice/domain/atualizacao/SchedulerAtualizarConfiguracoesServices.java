/*
 * Refreshes the application configuration on a fixed-delay timer. create() cancels any earlier
 * schedule, wraps ConfiguracaoRepository.atualizarConfiguracao in a Runnable, and schedules it.
 * The first run is 5 minutes later, and each later run starts 20 minutes after the previous one
 * ends. isRunning reports whether a schedule is live.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;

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
 * Atualiza as configurações das aplicações.
 *
 *
 */
public class SchedulerAtualizarConfiguracoesServices {
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAtualizarConfiguracoesServices.class);

	@Autowired
	private TaskScheduler scheduler;

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	/**
	 * The interval is 20 minutes, which is 1,200,000 ms. It is fixed, and no method here changes
	 * it.
	 */
	private static final long delayDefault = TimeUnit.MINUTES.toMillis(20);

	@Autowired
	private ConfiguracaoRepository configuracaoRepository;
	
	private SchedulerAtualizarConfiguracoesServices() {

	}
	
	public void create() {
		LOGGER.debug("SchedulerAtualizarConfiguracoesServices: create");
		stop();
		
		runnable = new Runnable() {
			@Override
			public void run() {
				configuracaoRepository.atualizarConfiguracao();
			}
		};

		start();
	}

	
	private void start() {
		if (runnable != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date());
			// Only the first run is offset by 5 minutes. The 20-minute gap starts counting after
			// each run ends.
			cal.add(Calendar.MINUTE, 5);
			scheduledFuture = this.scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delayDefault);
		}
	}
	
	/**
	 * Para o scheduler.
	 */
	private void stop() {
		if (isRunning()) {
			// cancel(false) lets a run already in progress finish, and stops only the runs that
			// come after it.
			scheduledFuture.cancel(false);
		}
	}
	
	public boolean isRunning(){
		return scheduledFuture != null && !scheduledFuture.isCancelled();
	}

}

/*
 * Calls VerificacaoRepository.verificar on a fixed 10-minute cycle. create() cancels any live
 * schedule, builds the Runnable and starts it, so the first check comes 10 minutes after the call.
 * Nothing here starts it on its own, so create() must be called.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.frontoffice.domain.aplicativodll.VerificacaoRepository;

import java.util.Calendar;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

@Component
public class SchedulerAtualizarStatusDLL {

	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAtualizarStatusDLL.class);

	@Autowired
	private TaskScheduler scheduler;

	@Autowired
	private VerificacaoRepository verificacaoRepository;

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	/**
	 * 10 minutes is 600,000 ms. It serves as both the first-run offset and the gap between runs.
	 */
	public static final long delayDefault = TimeUnit.MINUTES.toMillis(10);

	private SchedulerAtualizarStatusDLL() {

	}

	/**
	 * Realiza o init e agenda tarefas futuras.
	 */
	public void create() {
		LOGGER.debug("SchedulerAtualizarStatusDLL: create");
		stop();
		runnable = new Runnable() {
			@Override
			public void run() {
				verificacaoRepository.verificar();
			}
		};
		start();
	}

	/**
	 * Inicia e executa os serviços de acordo com o tempo.
	 */
	private void start() {
		if (runnable != null) {
			// Calendar.getInstance already holds the current time, so adding 600,000 ms gives a
			// first run 10 minutes from now.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.MILLISECOND, (int) delayDefault);
			scheduledFuture = this.scheduler.scheduleWithFixedDelay(runnable, calendar.getTime(), delayDefault);
		}
	}

	/**
	 * Para o scheduler.
	 */
	private void stop() {
		// isRunning is false before the first create or after a cancel. In that case there is
		// nothing to stop.
		if (isRunning()) {
			scheduledFuture.cancel(false);
		}
	}

	public boolean isRunning() {
		return (scheduledFuture != null && !scheduledFuture.isCancelled());
	}

}

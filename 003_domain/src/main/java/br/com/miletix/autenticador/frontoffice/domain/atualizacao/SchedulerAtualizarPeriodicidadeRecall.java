/*
 * Checks recall periodicity every 2 minutes, starting as soon as Spring has built the bean.
 * afterPropertiesSet runs after the scheduler and repository are injected and calls create(2
 * minutes). That cancels any live schedule, wraps
 * AtualizacaoRepository.atualizarPeriodicidadeRecall in a Runnable, and schedules its first run
 * one delay from now, with the same gap after each run ends.
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Gerenciador do agendador, fica como responsavel de ficar verificando as periodicidades de um tempo em tempo
 * 
 *
 */
@Component
public class SchedulerAtualizarPeriodicidadeRecall implements InitializingBean{


	private static final Logger LOGGER = LoggerFactory
			.getLogger(SchedulerAtualizarPeriodicidadeRecall.class);

	@Autowired
	private TaskScheduler scheduler;

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	private long delay;

	/**
	 * 2 minutes is 120,000 ms. It is used for the first-run offset as well as the gap.
	 */
	public static final long delayDefault = TimeUnit.MINUTES.toMillis(2);

	@Autowired
	private AtualizacaoRepository atualizacaoBs;

	private SchedulerAtualizarPeriodicidadeRecall() {

	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// This call is made here, not in the constructor, because the @Autowired fields are only
		// set after construction.
		this.create(delayDefault);
		// TimeUnit converts 120,000 ms back to whole minutes, so the log shows 2.
		LOGGER.info("Scheduler Recall > Agendador roda em {} minutos.", TimeUnit.MILLISECONDS.toMinutes(delayDefault));
	}
	
	public void create(Long delay){
		this.stop();
		// The new delay replaces the old one before start() reads it. Calling create with a
		// different value therefore reschedules at the new pace.
		this.delay = delay;
		runnable = new Runnable() {
			@Override
			public void run() {
				atualizacaoBs.atualizarPeriodicidadeRecall();
			}
		};
		this.start();
	}

	/**
	 * Inicia e executa os serviços de acordo com o tempo.
	 */
	private void start() {
		if (runnable != null) {
			Calendar cal =  Calendar.getInstance();
			cal.setTime(new Date());
			cal.add(Calendar.MILLISECOND, (int)delay);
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
		return (scheduledFuture != null && !scheduledFuture.isCancelled());
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delay) {
		this.delay = delay;
	}
	
}

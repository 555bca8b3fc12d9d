/*
 * Runs AtualizacaoRepository.atualizarPeriodicidadeDLL on a fixed-delay timer. The same delay
 * value is used both as the wait before the first run and as the gap between runs. create() uses
 * the 10-minute default. create(Long) cancels any live schedule, stores the new delay, rebuilds
 * the Runnable and calls start().
 */
package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;

/**
 * Scheduler para tarefas que chequem de tempo em tempo se devem ser executadas.
 *
 *
 */
public class SchedulerAtualizarPeriodicidadeDLL {

	@Autowired
	private TaskScheduler scheduler;

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	private long delay;
	
	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerAtualizarPeriodicidadeDLL.class);

	/**
	 * The default is 10 minutes, which is 600,000 ms. It well fits the int cast in start().
	 */
	public static final long delayDefault = TimeUnit.MINUTES.toMillis(10);

	@Autowired
	private AtualizacaoRepository atualizacaoBs;

	/**
	 * Realiza o init com o tempo padrão e agenda tarefas futuras.
	 */
	public void create(){
		// The debug message logs delayDefault, which is the value just passed to create(Long).
		create(delayDefault);
		LOGGER.debug("Serviço de Atualizacao Periodicidade > SchedulerAtualizarPeriodicidadeDLL criada com ciclo de {} milisegundo.", delayDefault);
	}
	
	/**
	 * A null delay throws a NullPointerException when it is unboxed into the long field. This
	 * happens after stop(), so any earlier schedule is already cancelled by then.
	 */
	public void create(Long delay){
		this.stop();
		this.delay = delay;

		runnable = new Runnable() {
			@Override
			public void run() {
				atualizacaoBs.atualizarPeriodicidadeDLL();
			}
		};

		this.start();
	}

	/**
	 * Inicia e executa os serviços de acordo com o tempo.
	 */
	public void start() {
		if (runnable != null) {
			Calendar cal =  Calendar.getInstance();
			cal.setTime(new Date());
			// The (int) cast keeps the offset exact only up to Integer.MAX_VALUE ms, about 24.8
			// days. For example, a 10-minute delay puts the first run 600,000 ms after now.
			cal.add(Calendar.MILLISECOND, (int)delay);
			scheduledFuture = this.scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delay);
		}
	}

	/**
	 * Para o scheduler.
	 */
	public void stop() {
		if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
			scheduledFuture.cancel(false);
		}
	}

	public boolean isRunning(){
		return (scheduledFuture != null && !scheduledFuture.isCancelled());
	}

	public long getDelay() {
		return delay;
	}

	/**
	 * This only changes the stored value. A live schedule keeps its old interval until
	 * create(Long) or start() runs again.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}
}

package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Scheduler para tarefas que chequem de tempo em tempo se devem ser executadas.
 *
 *
 */
@Component("schedulerAtualizarDllWinthor")
public class SchedulerAtualizarDllWinthor {

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	/**
	 * Stays 0 until create sets it. create must get a non-null value, because the Long is unboxed.
	 */
	private long delay = TimeUnit.MINUTES.toMillis(0);

	@Autowired
	private TaskScheduler scheduler;

	@Autowired
	private AtualizacaoBs atualizacaoBs;

	/**
	 * Realiza o init e agenda tarefas futuras.
	 * @param delay
	 */
	public void create(Long delay){
		this.stop();
		this.delay = delay;

		runnable = new Runnable() {
			@Override
			public void run() {
				atualizacaoBs.atualizarDllBancoWinthor();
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
			// The first run is one full delay after create. For example, 600000 ms gives 10
			// minutes, then 10 minutes after each run ends.
			cal.add(Calendar.MILLISECOND, (int)delay);
			scheduledFuture = this.scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delay);
		}
	}

	/**
	 * Para o scheduler.
	 */
	private void stop() {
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
	 * Only stores the value. The active schedule keeps its period until create is called again.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}
	
}

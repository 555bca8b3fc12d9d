package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Classe de gerenciador de serviço para atualizar o recall do aplicativo de tempos em tempos.
 * 
 *
 */
@Component("schedulerAtualizarRecall")
public class SchedulerAtualizarRecall {

	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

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

		// Must be non-null, because the Long is unboxed into the field.
		this.delay = delay;

		runnable = new Runnable() {
			@Override
			public void run() {

				// An interrupt during the wait skips atualizarRecall for that run only, and the
				// schedule continues.
				try {
					// Every run waits 10 s first, so calls are spaced by delay plus 10 s plus run
					// time. For example, a delay of 60000 gives at least 70 s.
					TimeUnit.SECONDS.sleep(10);
					atualizacaoBs.atualizarRecall();
				} catch (InterruptedException e) {
					//Do nothing
				}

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

	public void setDelay(long delay) {
		this.delay = delay;
	}


}

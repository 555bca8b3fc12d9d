package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.stereotype.Component;

/**
 * Classe gerenciador de serviço que terá finalidade de atualizar a licença do outros aplicativos dentro do winthor
 * de tempos em tempos
 * 
 *
 */
@Component("schedulerAtualizarLicencaWinthor")
public class SchedulerAtualizarLicencaWinthor {
	private ScheduledFuture<?> scheduledFuture;

	private Runnable runnable;

	private long delay = TimeUnit.MINUTES.toMillis(0);

	@Autowired
	private AtualizacaoBs atualizacaoBs;
	
	@Autowired
	private TaskScheduler scheduler;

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
				atualizacaoBs.atualizarDadosLicencaClienteWinthor();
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
			// The first run is one full delay from now, then each run starts delay after the
			// previous one ends. The offset is cast to int.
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
	 * Only stores the value. The running schedule changes only through create.
	 */
	public void setDelay(long delay) {
		this.delay = delay;
	}


}

package br.com.miletix.autenticador.frontoffice.domain.atualizacao;

import br.com.miletix.autenticador.frontoffice.domain.telemetria.TelemetriaRepository;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

/**
 * Fires a fixed cron, not the delay: every day at 02:00:00 (second, minute, hour fields) in the
 * server's default time zone.
 */
@Component("schedulerEnviarDadosTelemetria")
public class SchedulerEnviarDadosTelemetria {

	private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerEnviarDadosTelemetria.class);

    @Autowired
    private TaskScheduler scheduler;

    private ScheduledFuture<?> scheduledFuture;
    private Runnable runnable;
    
    private long delay; // Delay em Milisegundos

    /**
     * Um minuto
     */
    public static final long delayDefault = TimeUnit.MINUTES.toMillis(1);

	private static final String EXECUTA_TODOS_OS_DIAS_2H = "0 0 2 * * ?";
	
	@Autowired private TelemetriaRepository telemetriaRepository;

    
    /**
     * Cria este serviço com o valor de delay default.
     *
     * @see SchedulerEnviarDadosTelemetria#delayDefault
     */
    public void create() {
        create(delayDefault);
        LOGGER.debug("Scheduler de serviço de analise de logs criada com sucesso.", delayDefault);
    }

    /**
     * Cria este servico com o valor de delay informado.
     */
    public void create(Long delay) {
        // Cancels any earlier schedule first, so repeated calls never leave two daily jobs
        // running.
        stop();
        this.delay = delay;
        this.runnable = new Runnable() {
            @Override
            public void run() {
            	telemetriaRepository.enviarDadosTelemetria();
            }
        };
        this.start();
    }

    /**
     * Starta este scheduller com os dados atuais.
     */
    public void start() {
        // Does nothing until create has built the runnable.
        if (runnable != null) {
        	CronTrigger trigger = new CronTrigger(EXECUTA_TODOS_OS_DIAS_2H);
            this.scheduledFuture = scheduler.schedule(runnable, trigger );
        }
    }

    /**
     * Para este servico.
     */
    public void stop() {
        if (this.scheduledFuture != null && !this.scheduledFuture.isCancelled()) {
            // false lets a send already in progress finish instead of interrupting it.
            this.scheduledFuture.cancel(false);
        }
    }

    /**
     * Indica se este servico esta em execucao.
     */
    public boolean isRunning() {
        // True from start until stop; after stop the cancelled future is kept, so this stays false
        // until start runs again.
        return this.scheduledFuture != null && !this.scheduledFuture.isCancelled();
    }

    /**
     * @return the delay
     */
    public long getDelay() {
        return delay;
    }

    /**
     * @param delay the delay to set
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

}

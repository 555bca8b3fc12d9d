/*
 * Periodically calls atualizacaoRepository.notificarErrorLicenca on Spring's TaskScheduler. Spring
 * calls afterPropertiesSet once injection is done, which schedules the task with the 60-minute
 * default. A later call to create cancels the current schedule and installs a new one with its own
 * delay. scheduledFuture holds the only handle to the active schedule, which is what stop and
 * isRunning rely on.
 */
package br.com.miletix.autenticador.frontoffice.domain.licenca;

import br.com.miletix.autenticador.frontoffice.domain.atualizacao.AtualizacaoRepository;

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

@Component
public class SchedulerNotificarErrorLicencas implements InitializingBean {
  private static final Logger LOGGER = LoggerFactory.getLogger(SchedulerNotificarErrorLicencas.class);

  @Autowired
  private TaskScheduler scheduler;
  private ScheduledFuture<?> scheduledFuture;
  private Runnable runnable;
  private long delay;
  /**
   * 60 minutes, which is 3,600,000 milliseconds.
   */
  public static final long delayDefault = TimeUnit.MINUTES.toMillis(60);

  @Autowired
  private AtualizacaoRepository atualizacaoRepository;

  private SchedulerNotificarErrorLicencas() {
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    create(delayDefault);
    LOGGER.info("Scheduler NotificarErrorLicenca > Agendador roda em {} minutos.", TimeUnit.MILLISECONDS.toMinutes(delayDefault));
  }

  /**
   * Cancels any active schedule before creating the new one, so repeated calls keep a single
   * schedule. A null delay fails when it is unboxed into the long field.
   */
  public void create(Long delay) {
    this.stop();
    this.delay = delay;

    runnable = new Runnable() {
      @Override
      public void run() {
        atualizacaoRepository.notificarErrorLicenca();
      }
    };

    this.start();
  }

  private void start() {
    if (runnable != null) {
      // The first run is pushed back by one full delay. With the default, it comes 60 minutes
      // after startup, and each later run starts 60 minutes after the previous one finishes.
      Calendar cal = Calendar.getInstance();
      cal.setTime(new Date());
      cal.add(Calendar.MILLISECOND, (int) delay);
      scheduledFuture = scheduler.scheduleWithFixedDelay(runnable, cal.getTime(), delay);
    }
  }

  private void stop() {
    if (isRunning()) {
      // Passing false lets a run already in progress finish instead of interrupting it.
      scheduledFuture.cancel(false);
    }
  }

  public boolean isRunning() {
    return (scheduledFuture != null && !scheduledFuture.isCancelled());
  }

  public long getDelay() {
    return delay;
  }

  /**
   * Changes only the stored value. The active schedule keeps its old delay until create is called.
   */
  public void setDelay(long delay) {
    this.delay = delay;
  }
}

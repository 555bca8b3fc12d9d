package br.com.miletix.autenticador.frontoffice.domain.schedule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.concurrent.ConcurrentTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;

/**
 * Classe de base que controla o agendamento das acoes.
 * Requer desenvolvimento e configuracao do metodo pela classe filha
 */
@Service
@EnableScheduling
public abstract class Scheduler implements Runnable {

    /**
     * Metodo que inicializar o agendador com os dados de CronTrigger
     * @param cronsTrigger dados da expressao
     * @throws Exception erro em caso de problemas na configuracao do agendador
     */
    @Autowired
    public void init(CronTrigger cronsTrigger) throws Exception {
        // ConcurrentTaskScheduler built with no executor uses a single thread, so a cron fire
        // never overlaps a previous run still in progress.
        ConcurrentTaskScheduler concurrentTaskScheduler = new ConcurrentTaskScheduler();
        // This object is the scheduled task; subclasses supply run(), and the trigger is the
        // CronTrigger bean injected here.
        concurrentTaskScheduler.schedule(this, cronsTrigger);
    }

}

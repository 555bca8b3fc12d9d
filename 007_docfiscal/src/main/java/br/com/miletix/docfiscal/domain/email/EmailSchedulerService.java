/*
 * Runs EmailBs.enviarEmailsPendentes as a repeating task built by DocFiscalScheduler. It keeps the
 * current controller in one field that start and stop share. Starting always stops any running
 * controller first, then creates and starts a new one. This way a restart replaces the task
 * instead of adding a second one.
 */
package br.com.miletix.docfiscal.domain.email;

import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailSchedulerService {

    /**
     * Null until the first iniciarProcessamento. Afterwards it holds the controller most recently
     * created.
     */
    private DocFiscalSchedulerController emailScheduller;

    @Autowired
    private DocFiscalScheduler scheduler;

    @Autowired
    private EmailBs emailBs;

    private static final Logger log = LoggerFactory.getLogger(EmailSchedulerService.class);

    /**
     * Synchronized with iniciarProcessamento, so a stop cannot interleave with a replacement
     * half-way through.
     */
    public synchronized void pararProcessamento() {
        if (emailScheduller != null && emailScheduller.isRunning())
            emailScheduller.stop();
    }

    public boolean emProcessamento() {
        return (emailScheduller != null && emailScheduller.isRunning());
    }

    public synchronized void iniciarProcessamento() {
        // Delay handed to scheduler.create; its unit is set by DocFiscalScheduler.
        Long consultaDelay = 150L;
        // Stopping first keeps a second start from leaving the old controller running unreferenced
        // alongside the new one.
        pararProcessamento();
        emailScheduller = getEmailScheduler(consultaDelay);
        emailScheduller.start();
    }

    private DocFiscalSchedulerController getEmailScheduler(Long consultaDelay) {
        return scheduler.create(new Runnable() {
            @Override
            public void run() {
                // Any Throwable is caught and logged, so a failed run does not throw out of the
                // task.
                try {
                    emailBs.enviarEmailsPendentes();
                } catch (Throwable e) {
                    log.error("Erro ao enviar emails pendentes: ", e);
                }
            }
        }, consultaDelay, "TaskEnvioEmailsPendentes");
    }

}

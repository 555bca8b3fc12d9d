package br.com.miletix.docfiscal.framework.schedule;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controla uma tarefa periodica: start executa a tarefa logo e depois a cada intervalo (contado a
 * partir do fim da execucao anterior), numa thread so dela; stop impede novas execucoes, deixando
 * terminar a que estiver em andamento. Depois de parada, a tarefa pode ser iniciada de novo.
 */
public class DocFiscalSchedulerController {

    private static final Logger logger = LoggerFactory.getLogger(DocFiscalSchedulerController.class);

    private final Runnable tarefa;
    private final long segundos;
    private final String nome;
    private ScheduledExecutorService executor;

    DocFiscalSchedulerController(Runnable tarefa, long segundos, String nome) {
        this.tarefa = tarefa;
        this.segundos = segundos;
        this.nome = nome;
    }

    public synchronized void start() {
        if (isRunning()) {
            return;
        }
        ScheduledThreadPoolExecutor novo = new ScheduledThreadPoolExecutor(1, r -> {
            Thread thread = new Thread(r, nome);
            thread.setDaemon(true);
            return thread;
        });
        // Uma excecao que escape da tarefa cancelaria as execucoes seguintes; ela e registrada e o
        // ciclo continua.
        novo.scheduleWithFixedDelay(() -> {
            try {
                tarefa.run();
            } catch (RuntimeException e) {
                logger.error("Erro na tarefa " + nome, e);
            }
        }, 0, segundos, TimeUnit.SECONDS);
        executor = novo;
    }

    public synchronized void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized boolean isRunning() {
        return executor != null;
    }

}

package br.com.miletix.docfiscal.framework.schedule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DocFiscalSchedulerTest {

    private final DocFiscalScheduler scheduler = new DocFiscalScheduler();

    @Test
    void executaRepeteEPara() throws Exception {
        AtomicInteger execucoes = new AtomicInteger();
        CountDownLatch duas = new CountDownLatch(2);
        DocFiscalSchedulerController tarefa = scheduler.create(() -> {
            execucoes.incrementAndGet();
            duas.countDown();
            // a primeira execucao falha; o ciclo continua
            if (execucoes.get() == 1) {
                throw new IllegalStateException("falha");
            }
        }, 1, "TaskTeste");

        assertFalse(tarefa.isRunning());
        tarefa.start();
        assertTrue(tarefa.isRunning());
        assertTrue(duas.await(5, TimeUnit.SECONDS));

        tarefa.stop();
        assertFalse(tarefa.isRunning());
        int aoParar = execucoes.get();
        Thread.sleep(1500);
        assertEquals(aoParar, execucoes.get());
    }

    @Test
    void tarefaDemoradaNaoAtrasaAsOutras() throws Exception {
        CountDownLatch liberar = new CountDownLatch(1);
        CountDownLatch outraExecutou = new CountDownLatch(1);
        DocFiscalSchedulerController lenta = scheduler.create(() -> {
            try {
                liberar.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 60, "TaskLenta");
        DocFiscalSchedulerController rapida = scheduler.create(outraExecutou::countDown, 60, "TaskRapida");
        lenta.start();
        rapida.start();
        try {
            assertTrue(outraExecutou.await(5, TimeUnit.SECONDS));
        } finally {
            liberar.countDown();
            scheduler.pararTodos();
        }
        assertFalse(lenta.isRunning() || rapida.isRunning());
    }

}

package br.com.miletix.docfiscal.framework.schedule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PreDestroy;

import org.springframework.stereotype.Component;

/**
 * Fabrica das tarefas periodicas do docfiscal. Cada tarefa criada tem o seu proprio controlador e,
 * quando iniciada, a sua propria thread: tarefas que demoram nao atrasam as demais.
 */
@Component
public class DocFiscalScheduler {

    private final List<DocFiscalSchedulerController> controladores = new CopyOnWriteArrayList<>();

    /**
     * @param tarefa   o que executar a cada ciclo
     * @param segundos intervalo, em segundos, entre o fim de uma execucao e o inicio da seguinte
     * @param nome     nome da tarefa (e da sua thread)
     * @return o controlador da tarefa, ainda parado
     */
    public DocFiscalSchedulerController create(Runnable tarefa, long segundos, String nome) {
        DocFiscalSchedulerController controlador = new DocFiscalSchedulerController(tarefa, segundos, nome);
        controladores.add(controlador);
        return controlador;
    }

    /**
     * Para todas as tarefas criadas quando a aplicacao e encerrada.
     */
    @PreDestroy
    public void pararTodos() {
        for (DocFiscalSchedulerController controlador : controladores) {
            controlador.stop();
        }
    }

}

package br.com.miletix.docfiscal.framework.socket;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.ServerSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Servidor TCP de uma porta: le linhas de pedido e responde com o que o ReadListener devolver.
 * Cada servico que o usa (socket principal, socket de e-mail) recebe a sua propria instancia.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SocketService {

    private static final Logger logger = LoggerFactory.getLogger(SocketService.class);

    private ServerSocketRunnable runnable;

    /**
     * Abre a porta e passa a atender. Se ja estiver atendendo, a porta anterior e fechada antes.
     *
     * @throws UncheckedIOException quando a porta nao pode ser aberta
     */
    public synchronized void start(int port, ServerSocketRunnable.ReadListener listener) {
        stop();
        ServerSocket serverSocket;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            throw new UncheckedIOException("Não foi possível abrir a porta " + port, e);
        }
        runnable = new ServerSocketRunnable(serverSocket, listener);
        Thread thread = new Thread(runnable, "socket-" + port);
        thread.setDaemon(true);
        thread.start();
        logger.info("Socket ouvindo a porta {}", port);
    }

    public synchronized void stop() {
        if (runnable != null) {
            try {
                runnable.stop();
            } catch (IOException e) {
                logger.error("Erro ao fechar o socket", e);
            }
            runnable = null;
        }
    }

    public synchronized boolean isRunning() {
        return runnable != null && runnable.isRunning();
    }

}

package br.com.miletix.docfiscal.framework.socket;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aceita as conexoes de um ServerSocket ja aberto. Cada conexao e atendida na sua propria thread:
 * cada linha recebida vai ao ReadListener e a resposta volta como uma linha, ate o cliente fechar
 * a conexao. O texto segue a codificacao padrao da maquina, como no cliente de teste do ERP.
 */
public class ServerSocketRunnable implements Runnable {

    /**
     * Trata uma linha de pedido e devolve a linha de resposta.
     */
    public interface ReadListener {
        String onRead(String data);
    }

    private static final Logger logger = LoggerFactory.getLogger(ServerSocketRunnable.class);

    private final ServerSocket serverSocket;
    private final ReadListener listener;
    private final ExecutorService conexoes = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "socket-conexao");
        thread.setDaemon(true);
        return thread;
    });

    public ServerSocketRunnable(ServerSocket serverSocket, ReadListener listener) {
        this.serverSocket = serverSocket;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            while (!serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                conexoes.execute(() -> atender(socket));
            }
        } catch (IOException e) {
            if (!serverSocket.isClosed()) {
                logger.error("Erro ao aceitar conexão na porta " + serverSocket.getLocalPort(), e);
            }
        } finally {
            conexoes.shutdown();
        }
    }

    private void atender(Socket socket) {
        Charset charset = Charset.defaultCharset();
        try (Socket s = socket;
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), charset));
                PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), charset), true)) {
            String linha;
            while ((linha = in.readLine()) != null) {
                String resposta;
                try {
                    resposta = listener.onRead(linha);
                } catch (RuntimeException e) {
                    logger.error("Erro ao tratar dados do socket: " + linha, e);
                    resposta = e.getMessage();
                }
                out.println(resposta == null ? "" : resposta);
            }
        } catch (IOException e) {
            logger.debug("Conexão do socket encerrada: {}", e.getMessage());
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public boolean isRunning() {
        return !serverSocket.isClosed();
    }

}

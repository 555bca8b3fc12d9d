/*
 * Connects a socket server to the document services. iniciarSockets reads the port from
 * configuration and starts SocketService with a listener that turns each pipe-delimited request
 * into a reply string. The listener checks the field count and answers a fixed code when the first
 * field is "0". Otherwise it asks SocketDataExtractor to build a ServiceInfo through TiposServico
 * and returns what that object's executar produces. pararSockets and emProcessamento delegate to
 * the same SocketService.
 */
package br.com.miletix.docfiscal.domain.nfe.socket;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.framework.socket.ServerSocketRunnable;
import br.com.miletix.docfiscal.framework.socket.SocketService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Classe responsável por gerenciar a instância de socket
 */
@Service
public class DocFiscalSocketService {

    @Autowired
    private SocketService socketService;
    @Autowired
    private ConfiguracaoBs config;
    @Autowired
    private JaxbXmlSerializer serializer;

    private final static Logger logger = LoggerFactory.getLogger(DocFiscalSocketService.class);
    @Autowired
    private SocketDataExtractor extractor;
    /**
     * Failures are answered with fixed codes or an exception message instead of being propagated
     * to the socket layer.
     */
    private final ServerSocketRunnable.ReadListener listener = new ServerSocketRunnable.ReadListener() {
        @Override
        public String onRead(String data) {
            logger.debug("Dados recebidos: {}", data);

            // String.split drops trailing empty fields, so a request ending in empty fields such
            // as "1|x||" counts fewer parts than its pipes suggest and may fail the 14-or-15
            // check.
            String[] serviceData = data.split("\\|");
            if (serviceData.length != 14 && serviceData.length != 15) {
                logger.error("Comandos inválidos: {}", data);

                return "100|99967";
            }

            try {
                // Field 0 is the service code, and "0" is answered here before extraction because
                // TiposServico maps 0 to no service class. "00" is not caught here: it parses to
                // 0, the extractor returns null, and the reply is "100|99968".
                if (serviceData[0].equals("0")) {
                    logger.debug("STATUS DO SERVIDOR: Serviço desabilitado");
                    return "100|99999";
                }

                ServiceInfo si = extractor.extract(data, TiposServico.class);
                if (si != null) {
                    return si.executar();
                } else {
                    logger.error("Comandos inválidos: {}", data);
                    return "100|99968";
                }
            } catch (Exception e) {
                logger.error("Erro ao executar serviço: ", e);
                // Extractor failures, such as a non-numeric service code, arrive wrapped in a
                // RuntimeException, so this reply is that wrapper's message and not a coded
                // answer.
                return e.getMessage();
            }
        }
    };

    /**
     * Método para inicialização do socket
     *
     */
    public void iniciarSockets() {
        // A non-numeric port setting makes parseInt throw, and the server is not started.
        int port = Integer.parseInt(config.getServidorSocketPort());
        socketService.start(port, listener);
    }

    /**
     * Método para parar de ouvir a porta do socket
     *
     */
    public void pararSockets() {
        socketService.stop();
    }

    /**
     * Método para verificar se o socket está em processamento
     *
     * @return Verdadeiro se o socket estiver em processamento
     */
    public boolean emProcessamento() {
        return socketService.isRunning();
    }

}

/*
 * Opens a socket server on the email port from ConfiguracaoBs and answers each message read. The
 * listener asks SocketDataExtractor to turn the text into a ServiceInfo of the email service
 * types. It then runs it and sends back what executar returns. Stopping and the running check
 * delegate to SocketService.
 */
package br.com.miletix.docfiscal.domain.email;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.socket.SocketDataExtractor;
import br.com.miletix.docfiscal.domain.nfe.socket.TiposServicoEmail;
import br.com.miletix.docfiscal.framework.socket.ServerSocketRunnable;
import br.com.miletix.docfiscal.framework.socket.SocketService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EmailSocketService {

	@Autowired
	private SocketService socketService;

	@Autowired
	private ConfiguracaoBs config;

	private static final Logger log = LoggerFactory.getLogger(EmailSocketService.class);
	
	@Autowired
    private SocketDataExtractor extractor;
	
	/**
	 * The listener is one shared instance, and onRead is synchronized on it. So messages are
	 * extracted and executed one at a time, even if several connections read at once.
	 */
	private final ServerSocketRunnable.ReadListener listener = new ServerSocketRunnable.ReadListener() {
		@Override
		public synchronized String onRead(String data) {
			log.debug("Começando leitura de entrada no socket de e-mail.");
			ServiceInfo si = extractor.extract(data, TiposServicoEmail.class);
			log.debug("Terminando leitura de entrada no socktet de e-mail.");
			// When the extractor yields null the reply is an empty string rather than an error.
			if (si != null)
				return si.executar();
			return "";
		}
	};

	public void iniciarEmails() {
		try {
			// A non-numeric port throws NumberFormatException, which the catch below logs. The
			// server is then not started, and the method still returns normally.
			int port = Integer.parseInt(config.getServidorEmailPort());
			socketService.start(port, listener);
		} catch (Exception e) {
			log.error("Erro ao iniciar conexão do email via socket.", e);
		}
	}

	public void pararEmails() {
		socketService.stop();
	}

	public boolean emProcessamento() {
		return socketService.isRunning();
	}

}

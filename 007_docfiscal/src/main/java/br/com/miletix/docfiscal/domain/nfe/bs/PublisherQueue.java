package br.com.miletix.docfiscal.domain.nfe.bs;

import br.com.miletix.docfiscal.domain.JmsController;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;
import com.welmeren.winthor.framework.jms.publisher.DestinationType;
import com.welmeren.winthor.framework.jms.publisher.MessagePublish;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PublisherQueue {

    private static final Logger logger = LoggerFactory.getLogger(PublisherQueue.class);
	
	@Autowired
	private JmsController jmsController;
	
	/**
	 * Builds a new MessagePublish on every call and sends one message to the queue. Any failure,
	 * including getting the JMS connection, is logged and rethrown as an IllegalStateException, so
	 * the caller is told the note was not queued.
	 */
	public void publicarNotaFiscal(long numeroTransacao, DocfiscalEnums.TipoNf tipoNf) {
		
		try {
			logger.info("Conexão JMS: {}", jmsController.jmsConnection());
			MessagePublish<NotaFiscalQueue> notaFiscalEventPublisher = new MessagePublish<>(jmsController.jmsConnection());
			NotaFiscalQueue nota = new NotaFiscalQueue(numeroTransacao, tipoNf.name());
			notaFiscalEventPublisher.send(DestinationType.QUEUE, new NotaFiscalMessage(nota));
		} catch (Exception e) {
            logger.error("Falha ao enviar nota fiscal com transação {} para fila do ActiveMQ: {}", numeroTransacao, e.getMessage(), e);
            throw new IllegalStateException("Falha ao enviar nota fiscal com transação " + numeroTransacao + " para fila do ActiveMQ", e);
		}
		
	}
	
	/**
	 * Binds the NotaFiscalQueue payload type to the PROCESSAMENTO_NOTA topic for each published
	 * message.
	 */
	class NotaFiscalMessage extends ParametrizedMessage<NotaFiscalQueue> {
		
		public NotaFiscalMessage(NotaFiscalQueue notaFiscal) {
			super(notaFiscal, NotaFiscalQueue.class, Events.PROCESSAMENTO_NOTA.getTopic());
		}

	}

}

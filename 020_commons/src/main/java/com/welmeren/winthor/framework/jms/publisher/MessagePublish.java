package com.welmeren.winthor.framework.jms.publisher;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;

import javax.jms.ConnectionFactory;

import org.springframework.jms.core.JmsTemplate;

/**
 * Publica mensagens no broker JMS: o conteúdo vai como texto JSON para a fila ou o tópico que a
 * mensagem nomeia.
 *
 * @param <T> tipo do conteúdo publicado
 */
public class MessagePublish<T> {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final ConnectionFactory connectionFactory;

	public MessagePublish(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * Falhas do broker saem como JmsException; um conteúdo que não vira JSON, como
	 * IllegalArgumentException.
	 */
	public void send(DestinationType tipoDestino, ParametrizedMessage<T> mensagem) {
		String json;
		try {
			json = MAPPER.writerFor(mensagem.getTipo()).writeValueAsString(mensagem.getPayload());
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Não foi possível converter a mensagem em JSON", e);
		}
		JmsTemplate template = new JmsTemplate(connectionFactory);
		template.setPubSubDomain(tipoDestino == DestinationType.TOPIC);
		template.convertAndSend(mensagem.getDestino(), json);
	}
}

package com.welmeren.winthor.framework.jms.publisher;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.welmeren.winthor.framework.jms.message.ParametrizedMessage;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/**
 * Publishes to an embedded ActiveMQ broker (vm transport, no port) and reads the JSON back.
 */
class MessagePublishTest {

	public static class Nota {
		public Long numeroTransacao;
		public String tipoOperacao;

		Nota(Long numeroTransacao, String tipoOperacao) {
			this.numeroTransacao = numeroTransacao;
			this.tipoOperacao = tipoOperacao;
		}
	}

	@Test
	void publicaJsonNaFilaENoTopico() throws Exception {
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://teste?broker.persistent=false&broker.useJmx=false");
		Connection conexao = factory.createConnection();
		try {
			conexao.start();
			Session sessao = conexao.createSession(false, Session.AUTO_ACKNOWLEDGE);
			MessageConsumer fila = sessao.createConsumer(sessao.createQueue("processamento-servidor-nfe"));
			MessageConsumer topico = sessao.createConsumer(sessao.createTopic("processamento-servidor-nfe"));

			MessagePublish<Nota> publicador = new MessagePublish<>(factory);
			publicador.send(DestinationType.QUEUE, new ParametrizedMessage<>(new Nota(123L, "VENDA"), Nota.class, "processamento-servidor-nfe"));
			publicador.send(DestinationType.TOPIC, new ParametrizedMessage<>(new Nota(456L, "DEVOLUCAO"), Nota.class, "processamento-servidor-nfe"));

			assertEquals("{\"numeroTransacao\":123,\"tipoOperacao\":\"VENDA\"}", ((TextMessage) fila.receive(5000)).getText());
			assertEquals("{\"numeroTransacao\":456,\"tipoOperacao\":\"DEVOLUCAO\"}", ((TextMessage) topico.receive(5000)).getText());
		} finally {
			conexao.close();
		}
	}
}

package com.welmeren.winthor.framework.jms.publisher;

/**
 * Tipo do destino da mensagem: uma fila (um consumidor recebe cada mensagem) ou um tópico (todos os
 * assinantes a recebem).
 */
public enum DestinationType {
	QUEUE,
	TOPIC
}

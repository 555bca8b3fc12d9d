package com.welmeren.winthor.framework.jms.message;

/**
 * Mensagem a publicar no broker: o conteúdo, o seu tipo (que orienta a conversão para JSON) e o
 * nome do destino (fila ou tópico) onde ela é entregue.
 *
 * @param <T> tipo do conteúdo
 */
public class ParametrizedMessage<T> {

	private final T payload;
	private final Class<T> tipo;
	private final String destino;

	public ParametrizedMessage(T payload, Class<T> tipo, String destino) {
		this.payload = payload;
		this.tipo = tipo;
		this.destino = destino;
	}

	public T getPayload() {
		return payload;
	}

	public Class<T> getTipo() {
		return tipo;
	}

	public String getDestino() {
		return destino;
	}
}

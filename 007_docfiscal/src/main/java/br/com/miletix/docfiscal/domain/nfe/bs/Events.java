/*
 * Holds the messaging topic name for each event; PublisherQueue uses PROCESSAMENTO_NOTA's topic.
 */
package br.com.miletix.docfiscal.domain.nfe.bs;

public enum Events {
	
	PROCESSAMENTO_NOTA("processamento-servidor-nfe");
	
	private String topic;

	private Events(String topic) {
		this.topic = topic;
	}
	
	public String getTopic() {
		return topic;
	}

}

package br.com.miletix.docfiscal.domain;

/**
 * Endereço do serviço .NET local (DocFiscalServices.properties: EnderecoServidor e PortaServidor).
 */
public class ServidorSocketDotNet {

	private final String host;
	private final int porta;

	public ServidorSocketDotNet(String host, int porta) {
		this.host = host;
		this.porta = porta;
	}

	public String getHost() {
		return host;
	}

	public int getPorta() {
		return porta;
	}
}

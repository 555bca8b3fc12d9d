package br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega;

import java.util.List;

/**
 * Pedido (JSON) do evento de comprovante de entrega do CT-e: os identificadores a processar.
 */
public class IdentificadorEventoComprovanteEntregaCTe {

	private List<String> identificadores;

	public List<String> getIdentificadores() {
		return identificadores;
	}

	public void setIdentificadores(List<String> identificadores) {
		this.identificadores = identificadores;
	}
}

package br.com.miletix.docfiscal.domain.qrcode;

import java.util.List;

/**
 * Pedido e resposta (JSON) do serviço de QR Code: a chave de acesso, o tipo de serviço, a filial e
 * o ambiente; na resposta, o QR Code gerado ou as mensagens dos campos que faltaram.
 */
public class ParametrosQrCode {

	private String chaveAcesso;
	private String tipoServico;
	private String codigoFilial;
	private String ambiente;
	private String qrcode;
	private List<String> mensagens;

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public String getTipoServico() {
		return tipoServico;
	}

	public void setTipoServico(String tipoServico) {
		this.tipoServico = tipoServico;
	}

	public String getCodigoFilial() {
		return codigoFilial;
	}

	public void setCodigoFilial(String codigoFilial) {
		this.codigoFilial = codigoFilial;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}

	public List<String> getMensagens() {
		return mensagens;
	}

	public void setMensagens(List<String> mensagens) {
		this.mensagens = mensagens;
	}
}

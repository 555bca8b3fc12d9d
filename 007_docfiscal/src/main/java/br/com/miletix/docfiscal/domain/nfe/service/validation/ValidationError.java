package br.com.miletix.docfiscal.domain.nfe.service.validation;

/**
 * Erro local de validação: o código da mensagem (ver MensagensErrosLocais), um texto opcional e o
 * código auxiliar (ex.: o código do produto do item com erro; 0 quando não há).
 */
public class ValidationError {

	private final int code;
	private final String mensagem;
	private final long codigoAuxiliar;

	public ValidationError(int code, String mensagem, long codigoAuxiliar) {
		this.code = code;
		this.mensagem = mensagem;
		this.codigoAuxiliar = codigoAuxiliar;
	}

	public int getCode() {
		return code;
	}

	public String getMensagem() {
		return mensagem;
	}

	public long getCodigoAuxiliar() {
		return codigoAuxiliar;
	}

	@Override
	public String toString() {
		return "ValidationError [" + code + (codigoAuxiliar != 0 ? "/" + codigoAuxiliar : "") + "] "
				+ (mensagem == null || mensagem.isEmpty() ? MensagensErrosLocais.getMessageByCode((long) code) : mensagem);
	}
}

package br.com.miletix.autenticador.framework.exception;

import java.util.HashMap;
import java.util.Map;

public class BackofficeException extends RuntimeException {
	private static final String ERROR_MESSAGE = "errorMessage";
	private static final String ERROR_DETAILS = "errorDetails";

	/**
	 * Serial Version UID para serialização.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Detalhes do erro.
	 */
	private String errorDetails = "";

	/**
	 * Mensagem de erro.
	 */
	private String errorMessage = "";

	private final Map<String, String> mapException = new HashMap<String, String>();

	public BackofficeException() {
		super();
	}

	public BackofficeException(Throwable exception) {
		super(exception);
		this.errorMessage = exception.getMessage();
	}

	/**
	 * Construtor da BackofficeException.
	 * 
	 * @param errorMessage
	 *            Mensagem de erro.
	 */
	public BackofficeException(final String errorMessage) {
		super(errorMessage);
		this.errorMessage = errorMessage;
		mapException.put(ERROR_MESSAGE, errorMessage);
	}

	/**
	 * Construtor da BackofficeException.
	 * 
	 * @param errorMessage
	 *            Mensagem de erro.
	 * @param errorDetails
	 *            Detalhes do erro.
	 */
	public BackofficeException(final String errorMessage, final String errorDetails) {
		this(errorMessage);
		this.errorDetails = errorDetails;
		mapException.put(ERROR_DETAILS, errorDetails);
	}

	/**
	 * Recupera os detalhes do erro.
	 * 
	 * @return Detalhes do erro.
	 */
	public String getDetails() {
		return errorDetails;
	}

	public Map<String, String> getMap() {
		return mapException;
	}

	/**
	 * Recupera a mensagem de erro.
	 * 
	 * @return Mensagem de erro.
	 */
	@Override
	public String getMessage() {
		return errorMessage;
	}
}

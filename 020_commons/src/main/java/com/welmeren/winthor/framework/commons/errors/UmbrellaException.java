/*
 * Carries a business error as an unchecked exception with an HTTP-style status code and a list of
 * detail messages. Each constructor that omits the status delegates to its twin with BAD_REQUEST
 * (400). Constructors given neither a list nor a single message store an empty list. getErros
 * returns a read-only view, but a list passed in stays shared with its caller.
 */
package com.welmeren.winthor.framework.commons.errors;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Guarda-chuva para ocorrência de erros controlados por negócio.
 *
 */
public class UmbrellaException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private static final int BAD_REQUEST = 400;

	/**
	 * Null only if a caller passes a null list; getErros would then throw NullPointerException
	 * from unmodifiableList.
	 */
	private final List<String> erros;

	private int statusCode;

	public UmbrellaException() {
		this(BAD_REQUEST);
	}

	/**
	 * The no-argument superclass constructor leaves getMessage returning null.
	 */
	public UmbrellaException(int statusCode) {
		this.erros = Collections.emptyList();
		this.statusCode = statusCode;
	}

	public UmbrellaException(String message, Throwable cause) {
		this(message, cause, BAD_REQUEST);
	}

	public UmbrellaException(String message, Throwable cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
		this.erros = Collections.emptyList();
	}

	public UmbrellaException(String message, Throwable cause, List<String> erros) {
		this(message, cause, erros, BAD_REQUEST);
	}

	public UmbrellaException(String message, Throwable cause, List<String> erros, int statusCode) {
		super(message, cause);
		this.erros = erros;
		this.statusCode = statusCode;
	}

	public UmbrellaException(String message) {
		this(message, BAD_REQUEST);
	}

	public UmbrellaException(String message, int statusCode) {
		super(message);
		this.erros = Collections.emptyList();
		this.statusCode = statusCode;
	}

	public UmbrellaException(String message, List<String> erros) {
		this(message, erros, BAD_REQUEST);
	}

	public UmbrellaException(String message, List<String> erros, int statusCode) {
		super(message);
		this.erros = erros;
		this.statusCode = statusCode;
	}

	public UmbrellaException(String message, String erro) {
		this(message, erro, BAD_REQUEST);
	}

	public UmbrellaException(String message, String erro, int statusCode) {
		super(message);
		// Arrays.asList gives a fixed-size one-element list; a null erro yields a list holding one
		// null, not an empty list.
		this.erros = Arrays.asList(erro);
		this.statusCode = statusCode;
	}

	public UmbrellaException(Throwable cause) {
		this(cause, BAD_REQUEST);
	}

	/**
	 * With a non-null cause, super(cause) sets the message to cause.toString().
	 */
	public UmbrellaException(Throwable cause, int statusCode) {
		super(cause);
		this.erros = Collections.emptyList();
		this.statusCode = statusCode;

	}

	public UmbrellaException(Throwable cause, List<String> erros) {
		this(cause, erros, BAD_REQUEST);
	}

	public UmbrellaException(Throwable cause, List<String> erros, int statusCode) {
		super(cause);
		this.erros = erros;
		this.statusCode = statusCode;
	}

	public List<String> getErros() {
		// The view reflects later changes a caller makes to the list it passed in.
		return Collections.unmodifiableList(erros);
	}

	public int getStatusCode() {
		return statusCode;
	}
}

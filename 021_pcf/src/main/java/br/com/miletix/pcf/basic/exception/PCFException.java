package br.com.miletix.pcf.basic.exception;

import br.com.miletix.pcf.basic.models.ModelError;

/** Erro de negocio: o ModelError e o detalhe que a resposta de erro do servico leva. */
public class PCFException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ModelError modelError;

    private final String details;

    public PCFException(ModelError modelError) {
        this(modelError, null);
    }

    public PCFException(ModelError modelError, String details) {
        super(details != null || modelError == null ? details : modelError.getMessage());
        this.modelError = modelError;
        this.details = details;
    }

    public ModelError getModelError() {
        return modelError;
    }

    public String getDetails() {
        return details;
    }
}

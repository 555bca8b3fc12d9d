/*
 * Base controller whose exception handler turns anything that escapes a subclass's request methods
 * into an HTTP 500 response. The body is a Model with the error attached, so clients get the same
 * return model their calls normally produce.
 */
package br.com.miletix.docfiscal.service;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller padrão para extender os serviços. Define o tratamento de
 * exceções das requisições, devolvendo o erro no modelo de retorno.
 *
 */
public class DocfiscalFrontServiceControler {

    private static final Logger log = LoggerFactory.getLogger(DocfiscalFrontServiceControler.class);

    @ResponseBody
    @ExceptionHandler(Throwable.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public Model businessExceptions(Exception ex) {
        log.error("Erro de requisição.", ex);

        final Model model = Models.newModel();
        // A PCFException supplies its own error kind and details. Any other exception is reported
        // as GENERAL with only its message.
        if (ex instanceof PCFException) {
            PCFException pcfException = (PCFException) ex;
            model.addError(pcfException.getModelError(), pcfException.getDetails());

        } else {
            model.addError(ModelError.GENERAL, ex.getMessage());
        }
        return model;
    }

}

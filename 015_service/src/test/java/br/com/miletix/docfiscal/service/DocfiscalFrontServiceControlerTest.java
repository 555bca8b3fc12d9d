package br.com.miletix.docfiscal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

/** A resposta de erro dos servicos: o Model que o cliente recebe em JSON leva o erro e o detalhe. */
class DocfiscalFrontServiceControlerTest {

    @Test
    void excecaoViraModelComErroEDetalhe() throws Exception {
        DocfiscalFrontServiceControler controler = new DocfiscalFrontServiceControler();
        ObjectMapper mapper = new ObjectMapper();

        Model pcf = mapper.readValue(mapper.writeValueAsString(
                controler.businessExceptions(new PCFException(ModelError.ILLEGAL_ARGUMENT, "codfilial ausente"))), Model.class);
        assertTrue(pcf.hasErrors());
        assertEquals("codfilial ausente", pcf.getErrorDetails());
        assertEquals("ILLEGAL_ARGUMENT", pcf.getModel("error").getStr("code"));
        assertEquals(ModelError.ILLEGAL_ARGUMENT.getMessage(), pcf.getModel("error").getStr("message"));

        Model outra = controler.businessExceptions(new IllegalStateException("falhou"));
        assertEquals("GENERAL", outra.getModel("error").getStr("code"));
        assertEquals("falhou", outra.getErrorDetails());
    }
}

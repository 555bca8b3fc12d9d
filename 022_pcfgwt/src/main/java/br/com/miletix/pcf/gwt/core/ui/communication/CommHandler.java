package br.com.miletix.pcf.gwt.core.ui.communication;

import br.com.miletix.pcf.basic.exception.PCFException;

/**
 * Resposta de uma chamada de {@link Service}: onSuccess com o conteudo devolvido, onException com o erro que o
 * servidor mandou (ou a falha da propria chamada).
 */
public interface CommHandler {

    void onSuccess(CommEvent event);

    void onException(PCFException error);
}

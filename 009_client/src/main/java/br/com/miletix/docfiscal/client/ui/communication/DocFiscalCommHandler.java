/*
 * Base handler for service calls. Subclasses supply only onSuccess, and any service error is shown
 * in a Bootbox alert with the error model's message.
 */
package br.com.miletix.docfiscal.client.ui.communication;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;

public abstract class DocFiscalCommHandler implements CommHandler {

    @Override
    public void onException(PCFException error) {
        Bootbox.alert(error.getModelError().getMessage());
    }
}

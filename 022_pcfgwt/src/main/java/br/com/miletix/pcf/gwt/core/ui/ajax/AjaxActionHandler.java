package br.com.miletix.pcf.gwt.core.ui.ajax;

import br.com.miletix.pcf.basic.models.Model;

/** Resposta de um {@link AjaxAction}: o Model devolvido, ou a falha (PCFException quando o servidor mandou erro). */
public interface AjaxActionHandler {

    void success(Model model);

    void error(Throwable throwable);
}

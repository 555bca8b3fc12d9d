package br.com.miletix.pcf.gwt.ui.bootbox.event;

/** Resposta de um {@code Bootbox.confirm}: true quando o usuario confirma. */
public interface BootboxHandler {

    void execute(Boolean result);
}

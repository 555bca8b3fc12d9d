package br.com.miletix.pcf.basic.models;

/** Erro que um Model leva (ver Model.addError). */
public interface MessageError {

    String getMessage();
}

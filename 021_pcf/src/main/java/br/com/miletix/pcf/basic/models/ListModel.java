package br.com.miletix.pcf.basic.models;

import java.util.ArrayList;

/** Lista de Model: linhas de uma consulta ou um array JSON de objetos. */
public class ListModel extends ArrayList<Model> {

    private static final long serialVersionUID = 1L;

}

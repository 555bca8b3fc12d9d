/*
 * Declares an empty class with no fields or methods.
 */
package br.com.miletix.docfiscal.client.componentes.icheck;

public class Radio {
}

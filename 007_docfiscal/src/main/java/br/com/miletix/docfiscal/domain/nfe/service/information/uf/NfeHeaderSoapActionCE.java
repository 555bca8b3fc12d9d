/*
 * RecepcaoEvento header and action pair, with the same values as the BA and PR tables.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionCE {

	public static final String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";

	public static final String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";

}

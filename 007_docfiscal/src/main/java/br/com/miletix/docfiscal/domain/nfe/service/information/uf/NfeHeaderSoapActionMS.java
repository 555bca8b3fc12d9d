/*
 * Ret-autorização pair whose operation is nfeRetAutorizacao, without the Lote suffix used in BA
 * and SP.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionMS {

	public static final String NFERETAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";

	public static final String NFERETAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao";
	
}

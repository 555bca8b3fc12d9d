/*
 * Inutilização pair whose operation segment ends in 4, not the NF suffix used in BA and PR.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionMG {

	public static final String NFEINUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";

	public static final String NFEINUTILIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacao4";

}

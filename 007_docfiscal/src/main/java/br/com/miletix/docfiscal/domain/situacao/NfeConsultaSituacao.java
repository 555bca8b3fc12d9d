/*
 * Supplies the fixed SOAP namespace, SOAP action and layout version 4.00 for the NF-e protocol
 * status query, while the base class keeps the endpoint URI, state code and branch given to the
 * constructor.
 */
package br.com.miletix.docfiscal.domain.situacao;

import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

class NfeConsultaSituacao extends SefazServiceInformation {	
	
	public NfeConsultaSituacao(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
	}

	@Override
	public String getVersao() {
		return "4.00";
	}
}

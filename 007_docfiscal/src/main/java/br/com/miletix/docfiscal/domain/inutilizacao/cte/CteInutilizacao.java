/*
 * Gives the CT-e number-voiding web service call its SOAP namespace, SOAP action and layout
 * version 3.00, on top of the URI, state code and branch passed to the base class.
 */
package br.com.miletix.docfiscal.domain.inutilizacao.cte;

import br.com.miletix.docfiscal.domain.nfe.service.information.CteSefazServiceInformation;

public class CteInutilizacao extends CteSefazServiceInformation{
	
	public CteInutilizacao(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao";
	}

	@Override	
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao/cteInutilizacaoCT";
	}

	@Override
	public String getVersao() {
		return "3.00";
	}
	
}

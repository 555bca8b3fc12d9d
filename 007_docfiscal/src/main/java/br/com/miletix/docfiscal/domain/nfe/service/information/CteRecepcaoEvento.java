/*
 * Supplies the fixed namespace and action of the CT-e event reception service to the inherited
 * cteCabecMsg builder, which writes version 3.00 into versaoDados.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public class CteRecepcaoEvento extends CteSefazServiceInformation {

	public CteRecepcaoEvento(String uri, Integer estado, String filial) {
		super(uri, estado,filial);
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento/cteRecepcaoEvento";
	}

	public String getVersao() {
		return "3.00";
	}


}

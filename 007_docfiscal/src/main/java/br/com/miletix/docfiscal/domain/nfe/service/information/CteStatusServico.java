/*
 * Gives the CT-e service-status query a fixed namespace and action for the inherited cteCabecMsg
 * builder, with versaoDados 3.00. The second constructor argument is passed on as the UF code.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public class CteStatusServico extends CteSefazServiceInformation {

	public CteStatusServico(String uri, Integer codIbgeUf, String filial) {
		super(uri, codIbgeUf,filial);
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico/cteStatusServicoCT";
	}

	public String getVersao() {
		return "3.00";
	}

}

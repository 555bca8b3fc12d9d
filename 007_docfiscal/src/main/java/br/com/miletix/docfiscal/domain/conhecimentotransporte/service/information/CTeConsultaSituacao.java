/*
 * Describes the CT-e status-query web service: a fixed namespace, SOAP action and data version
 * 3.00, plus the cteCabecMsg header. The header is built from the parent's IBGE state code and
 * this class's namespace and version.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.service.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class CTeConsultaSituacao extends SefazServiceInformation {

	public CTeConsultaSituacao(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeader() {
		// The header comes out as cteCabecMsg with the CteConsulta namespace, the state code in
		// cUF and 3.00 in versaoDados.
		StringBuilder sb = new StringBuilder("<cteCabecMsg xmlns=\"").append(this.getHeaderXmlns()).append("\"><cUF>")
				.append(this.getCodIbgeUf()).append("</cUF><versaoDados>").append(this.getVersao())
				.append("</versaoDados></cteCabecMsg>");
		return sb.toString();
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta/cteConsultaCT";
	}

	@Override
	public String getVersao() {
		return "3.00";
	}

}

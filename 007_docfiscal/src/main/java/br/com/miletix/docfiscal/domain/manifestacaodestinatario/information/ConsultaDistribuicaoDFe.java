/*
 * Describes the SEFAZ distribution-of-fiscal-documents call: it passes uri, state and branch to
 * the superclass and supplies an empty header, the service namespace, the SOAP action and layout
 * version 1.01.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class ConsultaDistribuicaoDFe extends SefazServiceInformation {

	public ConsultaDistribuicaoDFe(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeader() {
		return "";
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeDistribuicaoDFe";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeDistribuicaoDFe/nfeDistDFeInteresse";
	}

	@Override
	public String getVersao() {
		return "1.01";
	}
}

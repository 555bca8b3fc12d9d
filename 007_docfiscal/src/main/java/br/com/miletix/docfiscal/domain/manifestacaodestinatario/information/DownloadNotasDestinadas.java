/*
 * Describes the SEFAZ download call for addressed notes: it passes uri, state and branch to the
 * superclass and supplies namespace, SOAP action and version 1.00, keeping the inherited header.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class DownloadNotasDestinadas extends SefazServiceInformation{

	public DownloadNotasDestinadas(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF";
	}

	@Override
	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF/nfeDownloadNF";
	}

	@Override
	public String getVersao() {
		return "1.00";
	}
}

/*
 * Returns a fixed NfeDownloadNF namespace, the nfeDownloadNF action and version 2.00, independent
 * of UF and contingency. The header comes from the parent.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public class NfeDownloadNf extends SefazServiceInformation {

    public NfeDownloadNf(String uri, Integer estado, String filial) {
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
		return "2.00";
	}

}

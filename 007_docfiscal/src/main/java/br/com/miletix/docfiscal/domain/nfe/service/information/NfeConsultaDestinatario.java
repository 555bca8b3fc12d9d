/*
 * Returns a fixed NFeDistribuicaoDFe namespace, the nfeDistDFeInteresse action and version 2.00
 * whatever the UF. The constructor only forwards its arguments, and the header comes from the
 * parent.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public class NfeConsultaDestinatario extends SefazServiceInformation {

    public NfeConsultaDestinatario(String uri, Integer estado, String filial) {
        super(uri, estado, filial);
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
		return "2.00";
	}

}

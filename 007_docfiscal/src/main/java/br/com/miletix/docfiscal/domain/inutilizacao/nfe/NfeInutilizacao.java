/*
 * Describes the SEFAZ NF-e NFeInutilizacao4 web service endpoint for one state. It supplies the
 * namespace, SOAP action, empty header element and layout version "4.00" that the parent
 * SefazServiceInformation uses. The state is looked up from the inherited codIbgeUf code.
 */
package br.com.miletix.docfiscal.domain.inutilizacao.nfe;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class NfeInutilizacao extends SefazServiceInformation {

	public NfeInutilizacao(String uri, Integer estado, String filial) {
		super(uri, estado, filial);
	}

	@Override
	public String getHeaderXmlns() {
		// Every branch, default included, returns the same NFeInutilizacao4 namespace. If
		// getByCode returns null, switching on it throws NullPointerException.
		TUf uf = TUf.getByCode(this.codIbgeUf);
		switch (uf) {
		case BA:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
		case PR:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
		case SP:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
		case MG:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
		default:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
		}
	}

	@Override
	public String getSoapAction() {
		// Only the SOAP action differs by state: SP uses "NfeInutilizacao4" with a lowercase e, MG
		// ends in the operation name nfeInutilizacao4, and BA, PR and all other states end in
		// nfeInutilizacaoNF.
		TUf uf = TUf.getByCode(this.codIbgeUf);
		switch (uf) {
		case BA:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF";
		case PR:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF";
		case SP:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NfeInutilizacao4/nfeInutilizacaoNF";
		case MG:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacao4";
		default:
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF";
		}
	}

	/**
	 * Builds an nfeCabecMsg element with no children, carrying only the state's namespace as
	 * xmlns.
	 */
	@Override
	public String getHeader() {
		StringBuilder sb = new StringBuilder();

		sb.append("<nfeCabecMsg xmlns=\"");
		sb.append(getHeaderXmlns());
		sb.append("\">");

		sb.append("</nfeCabecMsg>");

		return sb.toString();
	}

	@Override
	public String getVersao() {
		return "4.00";
	}

}

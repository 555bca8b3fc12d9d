/*
 * Models NF-e event reception. The constructor stores the contingency flag, and the namespace and
 * action come from that flag or, otherwise, from the UF. getHeader wraps the namespace in
 * nfeCabecMsg, and the version is 1.00.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeRecepcaoEvento extends SefazServiceInformation {

	public NfeRecepcaoEvento(String uri, Integer estado, String filial, boolean contingenciaSVC) {
		super(uri, estado, filial);
		this.contingenciaSVC = contingenciaSVC; 
	}

	@Override
	public String getHeaderXmlns() {
		if(this.contingenciaSVC) {
			return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		}else {
		
		// Every branch returns the same namespace, so among these two methods only the SOAP action
		// depends on the UF.
		TUf uf = TUf.getByCode(codIbgeUf);
		
		switch (uf) {
		case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		case CE: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
		}
		
		}
	}

	@Override
	public String getSoapAction() {
		
		if(this.contingenciaSVC) {
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento";
		}else {
		
		TUf uf = TUf.getByCode(codIbgeUf);
		
		// BA, PR and CE get the operation nfeRecepcaoEventoNF, while SP, every other state and SVC
		// contingency get nfeRecepcaoEvento. For example, PR outside contingency yields
		// ".../NFeRecepcaoEvento4/nfeRecepcaoEventoNF".
		switch (uf) {
		case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";
		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";
		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento";
		case CE: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento";
		}
		
		}
		
	 	}
	
	

	/**
	 * The header carries only the namespace, so the 1.00 from getVersao is not part of it.
	 */
	@Override
	public String getHeader() {
		String sb =  "<nfeCabecMsg xmlns=\"" + this.getHeaderXmlns() + "\">" +

			"</nfeCabecMsg>";
		return sb;
	}

	@Override
	public String getVersao() {
		return "1.00";
	}

}

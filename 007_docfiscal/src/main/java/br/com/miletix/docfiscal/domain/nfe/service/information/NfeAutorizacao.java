/*
 * Models NF-e batch authorization. The constructor stores the flag in the inherited
 * contingenciaSVC field, and the namespace and SOAP action come from that flag or, outside
 * contingency, from a switch on the UF enum. getHeader wraps the namespace in nfeCabecMsg.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeAutorizacao extends SefazServiceInformation {

	public NfeAutorizacao(String uri, Integer estado, String filial, boolean contingenciaSVC) {
		super(uri, estado, filial);
		this.contingenciaSVC = contingenciaSVC; 
	}

	public String getHeaderXmlns() {
		
		// The UF lookup runs before the contingency check, so it also happens in SVC mode.
		TUf uf = TUf.getByCode(codIbgeUf);
		
		if(this.contingenciaSVC) {
			return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
		}else {
		
		// Every branch returns the same namespace. If getByCode yields null, the switch throws
		// NullPointerException.
		switch (uf) {
		case BA: return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
		case PR: return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
		case SP: return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
		}
		
		}
		
		
	}

	@Override
	public String getSoapAction() {
		
		if(this.contingenciaSVC) {
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";
		}else {
		
		TUf uf = TUf.getByCode(codIbgeUf);
		
		switch (uf) {
		case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";
		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";
		// Only SP differs from the other branches, spelling the path segment "NfeAutorizacao4"
		// instead of "NFeAutorizacao4".
		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NfeAutorizacao4/nfeAutorizacaoLote";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";
		}
		
		}
		
	}
	
	

	/**
	 * The header carries only the namespace, with no cUF or versaoDados, so the 4.00 from
	 * getVersao is not written into it.
	 */
	@Override
	public String getHeader() {
		
		String sb =  "<nfeCabecMsg xmlns=\"" + this.getHeaderXmlns() + "\">" +

			"</nfeCabecMsg>";
		return sb;
	}

	@Override
	public String getVersao() {
		return "4.00";
	}

}

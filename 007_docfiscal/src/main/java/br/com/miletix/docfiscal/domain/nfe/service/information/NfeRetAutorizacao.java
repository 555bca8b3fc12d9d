/*
 * Models retrieval of batch authorization results. The constructor stores the contingency flag,
 * and the namespace and action come from that flag or, otherwise, from the UF. getHeader wraps the
 * namespace in nfeCabecMsg, and the version is 4.00.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeRetAutorizacao extends SefazServiceInformation {

	public NfeRetAutorizacao(String uri, Integer estado, String filial, boolean contingenciaSVC) {
		super(uri, estado, filial);
		this.contingenciaSVC = contingenciaSVC; 
	}

	@Override
	public String getHeaderXmlns() {

		// The lookup runs before the contingency check, so it also happens in SVC mode, yet every
		// branch below returns the same namespace.
		TUf uf = TUf.getByCode(codIbgeUf);
		
		if(this.contingenciaSVC) {
			return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
		}else {
		
		
		switch (uf) {
			case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
			case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
			case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
			case MS: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
			default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
		}
		
		}
	}

	@Override
	public String getSoapAction() {

		if(this.contingenciaSVC) {
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote";
		}else {
		
		TUf uf =  TUf.getByCode(codIbgeUf);
		
		// Three states get their own action strings. PR writes the operation as
		// NFeRetAutorizacaoLote, SP spells the path NfeRetAutorizacao4, and MS uses the operation
		// nfeRetAutorizacao without Lote. BA, every other state and contingency get the default
		// nfeRetAutorizacaoLote.
		switch (uf) {
			case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote";
			case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/NFeRetAutorizacaoLote";
			case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetAutorizacao4/nfeRetAutorizacaoLote";
			case MS: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacao";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote";
		}
		
		}
	}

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

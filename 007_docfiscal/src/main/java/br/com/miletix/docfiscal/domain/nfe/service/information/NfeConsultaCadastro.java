/*
 * Serves the taxpayer-registry query. The namespace and action come from a UF switch whose PR, SP
 * and default branches return identical strings, getVersao reports 2.00, and the header is left to
 * the parent.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeConsultaCadastro  extends SefazServiceInformation {
	
    public NfeConsultaCadastro(String uri, Integer codIbgeUf, String filial) {
		super(uri, codIbgeUf, filial);
	} 

	@Override
	public String getHeaderXmlns() {
		// If getByCode yields null, the switch throws NullPointerException. The stored code
		// therefore needs a TUf match, even though every branch returns the same value.
		TUf uf =  TUf.getByCode(codIbgeUf);
		switch (uf) {
		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
		}
		
	}

	@Override
	public String getSoapAction() {
		TUf uf =  TUf.getByCode(codIbgeUf);
		
		switch (uf) {
		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
		}
		
	}



	@Override
	public String getVersao() {
		return "2.00";
	}


}

/*
 * Serves the NF-e situation query with the same NFeConsultaProtocolo4 namespace, nfeConsultaNF
 * action and version 4.00 as NfeConsultaProtocolo. Unlike that class, it does not override
 * getHeader, so the header comes from the parent.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeConsultaSituacao extends SefazServiceInformation {

    public NfeConsultaSituacao(String uri, Integer estado, String filial, boolean contingenciaSvc) {
        super(uri, estado, filial);
        this.contingenciaSVC = contingenciaSvc;
    }

    @Override
    public String getHeaderXmlns() {
    	
    	// The contingency flag returns before any UF lookup. Outside contingency, BA and every
    	// other TUf get the same namespace, and a null TUf would make the switch throw
    	// NullPointerException.
    	if(this.contingenciaSVC) {
    		return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    	}else {
    	
    	TUf uf = TUf.getByCode(codIbgeUf);
    	
    	switch (uf) {
    	case BA: return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    	default: return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    	}
    		
    	}
    	
    	

    }

    @Override
    public String getSoapAction() {
    	
    	if(this.contingenciaSVC) {
    		return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	}else {
    	
    	TUf uf = TUf.getByCode(codIbgeUf);
    	
    	switch (uf) {
    	case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	}
    	
    	}
    	
    	
    	
    }

	@Override
	public String getVersao() {
		return "4.00";
	}

}

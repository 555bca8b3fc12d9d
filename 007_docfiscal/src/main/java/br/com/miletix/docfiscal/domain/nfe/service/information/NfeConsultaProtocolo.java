/*
 * Models the NF-e protocol query. The constructor stores the contingency flag, and the namespace
 * and action come from that flag or, otherwise, from the UF. getHeader wraps the namespace in a
 * bare nfeCabecMsg element.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;

public class NfeConsultaProtocolo extends SefazServiceInformation {

    public NfeConsultaProtocolo(String uri, Integer estado, String filial, boolean contingenciaSVC) {
        super(uri, estado, filial);
        this.contingenciaSVC = contingenciaSVC;
    }

    public String getHeaderXmlns() {
    	
    	// In SVC contingency the UF is never looked up, so a code with no TUf match only matters
    	// outside contingency.
    	if(this.contingenciaSVC) {
    		return"http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    	}else {
    		TUf uf = TUf.getByCode(codIbgeUf);
    		
    		// BA, PR, SP and the default all return the same namespace, so a state-specific value
    		// would need its own case here.
    		switch (uf) {
    		case BA: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    		case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    		case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    		default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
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
    	case PR: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	case SP: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	default: return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";
    	}
    	
    	}
    	
    	
    }
    

    @Override
    public String getHeader() {
      String sb =
          "<nfeCabecMsg xmlns=\"" + this.getHeaderXmlns() + "\">" +

              "</nfeCabecMsg>";
      return sb;
  }

    @Override
    public String getVersao() {
        return "4.00";
    }

}

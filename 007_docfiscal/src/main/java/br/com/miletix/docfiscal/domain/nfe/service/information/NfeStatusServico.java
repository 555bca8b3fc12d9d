/*
 * Describes the NF-e status-service call: version 4.00, plus a SOAP header namespace and a
 * SOAPAction chosen from the UF code and the SVC contingency flag held by SefazServiceInformation.
 * With contingency on, both values are the fixed NFeStatusServico4 strings. Otherwise BA, PR and
 * SP read their per-UF tables, and every other UF falls back to those same fixed strings.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.information.uf.NfeHeaderSoapActionBA;
import br.com.miletix.docfiscal.domain.nfe.service.information.uf.NfeHeaderSoapActionPR;
import br.com.miletix.docfiscal.domain.nfe.service.information.uf.NfeHeaderSoapActionSP;

public class NfeStatusServico extends SefazServiceInformation {

	public NfeStatusServico(String uri, Integer codIbgeUf, String filial, boolean contingenciaSVC) {
		super(uri, codIbgeUf, filial);
		
		// Set after super() because the base constructor takes no contingency argument; the base
		// field starts as false.
		this.contingenciaSVC = contingenciaSVC;
	}

	@Override
	public String getVersao() {

		return "4.00";
	}

	@Override
	public String getHeaderXmlns() {

		if(this.contingenciaSVC) {
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";
		}
		
		TUf uf = TUf.getByCode(this.codIbgeUf);
		
		switch (uf) {
		
			case BA:
				
				return NfeHeaderSoapActionBA.NFESTATUSSERVICO_HEADER;
				
			case PR:
				
				return NfeHeaderSoapActionPR.NFESTATUSSERVICO_HEADER;
				
			case SP:
				
				return NfeHeaderSoapActionSP.NFESTATUSSERVICO_HEADER;

			default:
				
				return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";
		}
		
	}
	
	@Override
	public String getSoapAction() {

		TUf uf = TUf.getByCode(this.codIbgeUf);
		
		if(this.contingenciaSVC) {
			return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF";
		}
		
		// For BA and PR the table value equals the default string; SP's differs only in case
		// (NfeStatusServico4 in the path).
		switch (uf) {
		
			case BA:
				
				return NfeHeaderSoapActionBA.NFESTATUSSERVICO_SOAP_ACTION;
				
			case PR:
				
				return NfeHeaderSoapActionPR.NFESTATUSSERVICO_SOAP_ACTION;
				
			case SP:
				
				return NfeHeaderSoapActionSP.NFESTATUSSERVICO_SOAP_ACTION;

			default:
				
				return "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF";
				
		}
		
	}

	/**
	 * Unlike the base header, this one carries only the namespace and has no cUF or versaoDados
	 * elements.
	 */
	public String getHeader() {
	
		StringBuilder sb = new StringBuilder();
		
		sb
			.append("<nfeCabecMsg xmlns=\"")
			.append(this.getHeaderXmlns())
			.append("\"></nfeCabecMsg>");
		
		return sb.toString();
	}
	
}

/*
 * PR's table of SOAP header namespaces and SOAPAction URIs, with one pair per web service and the
 * same constant names as the BA table. Each value here matches BA's except the ret-autorização
 * action, and each action is its header namespace followed by a slash and an operation name.
 * NfeStatusServico reads the status pair for PR, where both strings equal its default values.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionPR {

	public static final String NFECONSULTADESTINATARIO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest";

	public static final String NFECONSULTADESTINATARIO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest/nfeConsultaNFDest";

	public static final String NFECONSULTA_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";

	public static final String NFECONSULTA_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";

	public static final String NFEINUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";

	public static final String NFEINUTILIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF";

	public static final String NFERECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2";

	public static final String NFERECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2/nfeRecepcaoLote2";

	public static final String NFEAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";

	public static final String NFEAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";

	public static final String NFERETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2";

	public static final String NFERETRECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2/nfeRetRecepcao2";

	public static final String NFERETAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";

	/**
	 * The operation segment is capitalised (NFeRetAutorizacaoLote), the only value in this table
	 * that differs from the BA table, where it is nfeRetAutorizacaoLote.
	 */
	public static final String NFERETAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/NFeRetAutorizacaoLote";

	public static final String NFESTATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";

	public static final String NFESTATUSSERVICO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF";

	public static final String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";

	public static final String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";

	/**
	 * Same download values as BA, though the action is declared before the header.
	 */
	public static final String NFEDOWNLOADNF_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF/nfeDownloadNF";
	public static final String NFEDOWNLOADNF_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF";
	
	public static final String NFECONSULTACADASTROCONTRIBUINTE_HEADER 		 = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
	public static final String NFECONSULTACADASTROCONTRIBUINTE_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
	
}

/*
 * Constant table of BA SOAP header namespaces and SOAPAction URIs, with one _HEADER/_SOAP_ACTION
 * pair per web service. The header value fills the xmlns of nfeCabecMsg, and the action is sent as
 * SOAPAction. In this table each action is exactly its header namespace followed by a slash and
 * the operation name, for example NFeStatusServico4 plus /nfeStatusServicoNF.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionBA {

	public static final String NFECONSULTADESTINATARIO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest";

	public static final String NFECONSULTADESTINATARIO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest/nfeConsultaNFDest";

	public static final String NFECONSULTA_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";

	public static final String NFECONSULTA_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";

	public static final String NFEINUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";

	public static final String NFEINUTILIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4/nfeInutilizacaoNF";

	/**
	 * The recepção and ret-recepção pairs use version-2 namespaces with Nfe casing, alongside the
	 * version-4 NFe-cased autorização pairs.
	 */
	public static final String NFERECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2";

	public static final String NFERECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2/nfeRecepcaoLote2";

	public static final String NFEAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";

	public static final String NFEAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4/nfeAutorizacaoLote";

	public static final String NFERETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2";

	public static final String NFERETRECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2/nfeRetRecepcao2";

	public static final String NFERETAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";

	public static final String NFERETAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4/nfeRetAutorizacaoLote";

	/**
	 * NfeStatusServico reads this pair for BA; both values equal its default strings, so BA gives
	 * the same status header and action as an unlisted UF.
	 */
	public static final String NFESTATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";

	public static final String NFESTATUSSERVICO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4/nfeStatusServicoNF";

	public static final String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";

	public static final String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEventoNF";

	/**
	 * The download pair declares the action before the header; declaration order does not change
	 * the values.
	 */
	public static final String NFEDOWNLOADNF_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF/nfeDownloadNF";
	public static final String NFEDOWNLOADNF_HEADER      = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF";
	
	/**
	 * Cadastro lookup uses the CadConsultaCadastro4 namespace rather than an nfe-prefixed one,
	 * with consultaCadastro as the operation.
	 */
	public static final String NFECONSULTACADASTROCONTRIBUINTE_HEADER 		 = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
	public static final String NFECONSULTACADASTROCONTRIBUINTE_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
	
}

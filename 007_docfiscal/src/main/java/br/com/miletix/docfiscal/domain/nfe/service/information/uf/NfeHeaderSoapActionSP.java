/*
 * SP's table of SOAP header namespaces and SOAPAction URIs under the same constant names as BA and
 * PR. Unlike those tables, several actions do not begin with their own header string: the service
 * segment differs in case (NFe against Nfe). The two values of a pair therefore cannot be built
 * from each other and must be kept as written.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information.uf;

public interface NfeHeaderSoapActionSP {

	public static final String NFECONSULTADESTINATARIO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest";

	public static final String NFECONSULTADESTINATARIO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest/nfeConsultaNFDest";

	public static final String NFECONSULTA_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";

	public static final String NFECONSULTA_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4/nfeConsultaNF";

	public static final String NFEINUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";

	/**
	 * The header says NFeInutilizacao4 while the action path says NfeInutilizacao4: same letters,
	 * different case.
	 */
	public static final String NFEINUTILIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeInutilizacao4/nfeInutilizacaoNF";

	/**
	 * Here the version-2 recepção header uses NFe casing while its action uses Nfe; BA and PR use
	 * Nfe for both.
	 */
	public static final String NFERECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcao2";

	public static final String NFERECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2/nfeRecepcaoLote2";

	public static final String NFEAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";

	public static final String NFEAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeAutorizacao4/nfeAutorizacaoLote";

	public static final String NFERETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetRecepcao2";

	public static final String NFERETRECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2/nfeRetRecepcao2";

	public static final String NFERETAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";

	public static final String NFERETAUTORIZACAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetAutorizacao4/nfeRetAutorizacaoLote";

	public static final String NFESTATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";

	/**
	 * NfeStatusServico reads this for SP; the Nfe casing makes SP the one UF whose status action
	 * differs from the default string.
	 */
	public static final String NFESTATUSSERVICO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeStatusServico4/nfeStatusServicoNF";

	public static final String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";

	/**
	 * The operation is nfeRecepcaoEvento, without the NF suffix found in the BA, PR and CE tables.
	 */
	public static final String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4/nfeRecepcaoEvento";

	/**
	 * The header uses NFeDownloadNF, while the action path below uses NfeDownloadNF.
	 */
	public static final String NFEDOWNLOADNF_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeDownloadNF";
	public static final String NFEDOWNLOADNF_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF/nfeDownloadNF";
	
	public static final String NFECONSULTACADASTROCONTRIBUINTE_HEADER 		 = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
	public static final String NFECONSULTACADASTROCONTRIBUINTE_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
	
}

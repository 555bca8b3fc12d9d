/*
 * Collects NF-e SOAP constants in HEADER/SOAP_ACTION pairs, where the header is a WSDL namespace
 * and the action is that namespace plus "/" and an operation name. Several pairs repeat literals
 * that the service classes return, such as the authorization, protocol-query and download values.
 * Changing a value in one place leaves the other as it was.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public interface NfeHeaderSoapAction {

    /**
     * This pair, like the download and registry pairs below, writes the action in full instead of
     * concatenating it. Editing the header therefore does not change the action.
     */
    public static final String CONSULTASTATUS_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeStatusServico2/nfeStatusServicoNF2";
    public static final String CONSULTASTATUS_HEADER = "";

    public static final String NFECONSULTADISTRIBUICAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeDistribuicaoDFe";
    public static final String NFECONSULTADISTRIBUICAO_SOAP_ACTION =
            NFECONSULTADISTRIBUICAO_HEADER + "/nfeDistDFeInteresse";

    public static final String NFECONSULTA_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeConsultaProtocolo4";
    public static final String NFECONSULTA_SOAP_ACTION = NFECONSULTA_HEADER + "/nfeConsultaNF";

    public static final String NFEINUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeInutilizacao4";
    public static final String NFEINUTILIZACAO_SOAP_ACTION = NFEINUTILIZACAO_HEADER + "/nfeInutilizacaoNF";

    /**
     * The Recepcao and RetRecepcao pairs use version-2 names, while the authorization, status,
     * inutilization and event pairs use version-4 names.
     */
    public static final String NFERECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRecepcao2";
    public static final String NFERECEPCAO_SOAP_ACTION = NFERECEPCAO_HEADER + "/nfeRecepcaoLote2";

    public static final String NFEAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeAutorizacao4";
    public static final String NFEAUTORIZACAO_SOAP_ACTION = NFEAUTORIZACAO_HEADER + "/nfeAutorizacaoLote";

    public static final String NFERETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeRetRecepcao2";
    public static final String NFERETRECEPCAO_SOAP_ACTION = NFERETRECEPCAO_HEADER + "/nfeRetRecepcao2";

    public static final String NFERETAUTORIZACAO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRetAutorizacao4";
    public static final String NFERETAUTORIZACAO_SOAP_ACTION = NFERETAUTORIZACAO_HEADER + "/nfeRetAutorizacaoLote";

    public static final String NFESTATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4";
    public static final String NFESTATUSSERVICO_SOAP_ACTION = NFESTATUSSERVICO_HEADER + "/nfeStatusServicoNF";

    public static final String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NFeRecepcaoEvento4";
    public static final String RECEPCAOEVENTO_SOAP_ACTION = RECEPCAOEVENTO_HEADER + "/nfeRecepcaoEvento";
    
    /**
     * The action is declared before its header here. Both are plain literals, so declaration order
     * has no effect on their values.
     */
    public static final String NFEDOWNLOADNF_SOAP_ACTION = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF/nfeDownloadNF";
    public static final String NFEDOWNLOADNF_HEADER  = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeDownloadNF";
    
    /**
     * These match the namespace and action that NfeConsultaCadastro returns for every UF.
     */
    public static final String NFECONSULTACADASTROCONTRIBUINTE_HEADER  = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4";
    public static final String NFECONSULTACADASTROCONTRIBUINTE_SOAP_ACTION  = "http://www.portalfiscal.inf.br/nfe/wsdl/CadConsultaCadastro4/consultaCadastro";
    

}

/*
 * Holds CT-e SOAP constants in pairs: each HEADER is a WSDL namespace URI, and each SOAP_ACTION is
 * that namespace plus "/" and an operation name. A service class can use the HEADER as the xmlns
 * of its header element and the SOAP_ACTION as the request action.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public interface CteHeaderSoapAction {


    /**
     * Interface fields are implicitly public static final, so the explicit modifiers change
     * nothing. Each action is built from its header constant at compile time, so editing a header
     * also changes its action.
     */
    public static final String CTE_RECEPCAO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcao";
    public static final String CTE_RECEPCAO_SOAP_ACTION = CTE_RECEPCAO_HEADER + "/cteRecepcaoLote";

    public static final String CTE_RETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao";
    public static final String CTE_RETRECEPCAO_SOAP_ACTION = CTE_RETRECEPCAO_HEADER + "/cteRetRecepcao";

    public static final String CTE_CONSULTA_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta";
    public static final String CTE_CONSULTA_SOAP_ACTION = CTE_CONSULTA_HEADER + "/cteConsultaCT";

    /**
     * Unlike the other pairs, this action is written in full rather than built from its header. It
     * holds the same text as CTE_STATUSSERVICO_SOAP_ACTION below, and editing one does not update
     * the other.
     */
    public static final String CTE_CONSULTASTATUS_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico/cteStatusServicoCT";
    public static final String CTE_CONSULTASTATUS_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico";


    public static final String CTE_CONSULTADESTINATARIO_HEADER = "http://www.portalfiscal.inf.br/nfe/wsdl/NfeConsultaDest";
    public static final String CTE_CONSULTADESTINATARIO_SOAP_ACTION = CTE_CONSULTADESTINATARIO_HEADER + "/nfeConsultaNFDest";

    public static final String CTE_INUTILIZACAO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteInutilizacao";
    public static final String CTE_INUTILIZACAO_SOAP_ACTION = CTE_INUTILIZACAO_HEADER + "/cteInutilizacaoCT";

    public static final String CTE_STATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico";
    public static final String CTE_STATUSSERVICO_SOAP_ACTION = CTE_STATUSSERVICO_HEADER + "/cteStatusServicoCT";

    public static final String CTE_RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento";
    public static final String CTE_RECEPCAOEVENTO_SOAP_ACTION = CTE_RECEPCAOEVENTO_HEADER + "/cteRecepcaoEvento";
    
    public static final String CTE_CONSULTA_CADASTRO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CadConsultaCadastro";
    public static final String CTE_CONSULTA_CADASTRO_SOAP_ACTION = CTE_CONSULTA_CADASTRO_HEADER + "/consultaCadastro";
}

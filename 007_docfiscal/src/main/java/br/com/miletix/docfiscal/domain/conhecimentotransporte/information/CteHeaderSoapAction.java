/*
 * Holds the WSDL namespace and SOAP action URIs for five CT-e web services: reception, reception
 * result, service status, query and event reception. Each service has one HEADER and one
 * SOAP_ACTION constant, and the information classes return them from getHeaderXmlns and
 * getSoapAction.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.information;

public interface CteHeaderSoapAction {
    /**
     * Interface fields are implicitly public static final. In the first four pairs the action is
     * the header namespace plus "/" and the operation name, for example CteConsulta followed by
     * /cteConsultaCT.
     */
    String RECEPCAO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcao";
    String RECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcao/cteRecepcaoLote";
    String RETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao";
    String RETRECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteRetRecepcao/cteRetRecepcao";
    String STATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico";
    String STATUSSERVICO_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteStatusServico/cteStatusServicoCT";
    String CONSULTA_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta";
    String CONSULTA_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta/cteConsultaCT";

    String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento";
    String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/cte/wsdl/CteRecepcaoEvento/cteRecepcaoEvento";
}

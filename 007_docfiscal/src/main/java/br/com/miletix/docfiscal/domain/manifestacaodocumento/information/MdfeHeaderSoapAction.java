/*
 * Constants for each MDF-e web service: a header namespace and a SOAP action, where the action is
 * that namespace followed by "/" and the operation name.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.information;

public interface MdfeHeaderSoapAction {

    /**
     * The status-service operation is mdfeStatusServicoMDF.
     */
    String STATUSSERVICO_HEADER = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeStatusServico";
    String STATUSSERVICO_SOAP_ACTION = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeStatusServico/mdfeStatusServicoMDF";

    /**
     * MdfeConsulta returns these same two strings as literals rather than reading these constants.
     */
    String CONSULTA_HEADER = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta";
    String CONSULTA_SOAP_ACTION = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeConsulta/mdfeConsultaMDF";

    String RETRECEPCAO_HEADER = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRetRecepcao";
    String RETRECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRetRecepcao/mdfeRetRecepcao";

    String RECEPCAO_HEADER = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcao";
    String RECEPCAO_SOAP_ACTION = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcao/mdfeRecepcaoLote";

    /**
     * For this service the SOAP action comes before the header namespace, the reverse of the other
     * pairs.
     */
    String RECEPCAOEVENTO_SOAP_ACTION = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento/mdfeRecepcaoEvento";
    String RECEPCAOEVENTO_HEADER = "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento";
}

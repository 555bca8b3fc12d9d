/*
 * Endpoint data for the MDF-e event reception service: the fixed namespace, SOAP action, version
 * and mdfeCabecMsg header. EventoPagamentoOperacaoMdfeConverter.create reads getVersao from it, so
 * "3.00" becomes the version of the event it builds.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class MdfeRecepcaoEvento extends SefazServiceInformation {

    /**
     * Kept here as well as in the superclass because getHeader writes it into cUF.
     */
    private Integer estado;

    public MdfeRecepcaoEvento(String uri, Integer estado, String filial){
        super(uri, estado, filial);
        this.estado = estado;
    }

    /**
     * Example: estado 35 gives mdfeCabecMsg with the MDFeRecepcaoEvento namespace, cUF 35 and
     * versaoDados 3.00.
     */
    @Override
    public String getHeader() {
        StringBuilder sb = new StringBuilder("<mdfeCabecMsg xmlns=\"")
                .append(getHeaderXmlns())
                .append("\"><cUF>")
                .append(estado)
                .append("</cUF><versaoDados>")
                .append(getVersao())
                .append("</versaoDados></mdfeCabecMsg>");
        return sb.toString();
    }

    @Override
    public String getHeaderXmlns() {
        return "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento";
    }

    @Override
    public String getSoapAction() {
        return "http://www.portalfiscal.inf.br/mdfe/wsdl/MDFeRecepcaoEvento/mdfeRecepcaoEvento";
    }

    /**
     * Also used as the event and event-detail version by the payment-operation converter.
     */
    @Override
    public String getVersao() {
        return "3.00";
    }
}

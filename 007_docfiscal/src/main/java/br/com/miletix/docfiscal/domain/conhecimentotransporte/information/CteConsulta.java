/*
 * Describes the CT-e query endpoint: the constructor passes URI, state code and branch to
 * SefazServiceInformation and keeps the state code for getHeader. getHeader builds the SOAP header
 * from the getHeaderXmlns namespace, that code as cUF and the fixed version "3.00".
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.CteHeaderSoapAction;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class CteConsulta extends SefazServiceInformation {
    private Integer estado;

    public CteConsulta(String uri, Integer estado, String filial) {
        super(uri, estado, filial);
        this.estado = estado;
    }

    public String getHeader() {
        // With estado 35 this yields <cteCabecMsg
        // xmlns="..."><cUF>35</cUF><versaoDados>3.00</versaoDados></cteCabecMsg>, and a null
        // estado prints as "null".
        StringBuilder sb = new StringBuilder("<cteCabecMsg xmlns=\"").
                append(getHeaderXmlns()).
                append("\"><cUF>").
                append(estado).
                append("</cUF><versaoDados>").
                append(getVersao()).
                append("</versaoDados></cteCabecMsg>");
        return sb.toString();
    }

    public String getHeaderXmlns() {
        return CteHeaderSoapAction.CTE_CONSULTA_HEADER;
    }

    public String getSoapAction() {
        return CteHeaderSoapAction.CTE_CONSULTA_SOAP_ACTION;
    }

    public String getVersao() {
        return "3.00";
    }
}

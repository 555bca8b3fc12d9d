/*
 * Describes the endpoint that returns the result of an earlier CT-e batch reception. Its URI,
 * state code and branch go to SefazServiceInformation, while the state code is also kept locally
 * for the cUF header field. Header namespace and SOAP action come from the reception result
 * constants, and the layout version is fixed at "3.00".
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.information;

import br.com.miletix.docfiscal.domain.nfe.service.information.CteHeaderSoapAction;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;

public class CteRetRecepcao extends SefazServiceInformation {
    private Integer estado;

    public CteRetRecepcao(String uri, Integer estado, String filial) {
        super(uri, estado, filial);
        this.estado = estado;
    }

    /**
     * A null estado is appended as the text "null" because StringBuilder.append(Object) uses
     * String.valueOf.
     */
    public String getHeader() {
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
        return CteHeaderSoapAction.CTE_RETRECEPCAO_HEADER;
    }

    public String getSoapAction() {
        return CteHeaderSoapAction.CTE_RETRECEPCAO_SOAP_ACTION;
    }

    public String getVersao() {
        return "3.00";
    }
}

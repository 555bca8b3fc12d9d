/*
 * Builds the cteCabecMsg SOAP header for CT-e services, taking the namespace, UF code and version
 * from methods that subclasses supply.
 */
package br.com.miletix.docfiscal.domain.nfe.service.information;

public abstract class CteSefazServiceInformation extends SefazServiceInformation {


    public CteSefazServiceInformation(String uri, Integer estado, String filial) {
        super(uri, estado, filial);
    }

    /**
     * If getHeaderXmlns returns X, getCodIbgeUf returns 35 and getVersao returns "3.00", the
     * result is <cteCabecMsg xmlns="X"><cUF>35</cUF><versaoDados>3.00</versaoDados></cteCabecMsg>.
     */
    @Override
    public String getHeader() {

        String url = this.getHeaderXmlns();

        StringBuilder sb = new StringBuilder();

        sb.append("<cteCabecMsg xmlns=\"").append(url).append("\">");
        sb.append("<cUF>");
        sb.append(this.getCodIbgeUf());
        sb.append("</cUF>");
        sb.append("<versaoDados>");
        sb.append(this.getVersao());
        sb.append("</versaoDados>");
        sb.append("</cteCabecMsg>");

        return sb.toString();
    }

}

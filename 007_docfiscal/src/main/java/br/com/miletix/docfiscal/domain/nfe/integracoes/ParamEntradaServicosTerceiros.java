/*
 * Carries the four inputs of a third-party NF-e callback: note key, status code, movement type and
 * distribution XML. The authorization and cancellation services read every field and reject the
 * request when a required value is missing.
 */
package br.com.miletix.docfiscal.domain.nfe.integracoes;

/**
 * Classe que representa os parametros de entrada dos servicos executados em terceiros.
 *
 */

public class ParamEntradaServicosTerceiros {

    private String chavenfe;
    private String codigoStatus;
    private String tipoMovimento;
    private String xml;

    public String getChavenfe() {
        return chavenfe;
    }

    public void setChavenfe(String chavenfe) {
        this.chavenfe = chavenfe;
    }

    public String getCodigoStatus() {
        return codigoStatus;
    }

    public void setCodigoStatus(String codigoStatus) {
        this.codigoStatus = codigoStatus;
    }

    public String getTipoMovimento() {
        return tipoMovimento;
    }

    public void setTipoMovimento(String tipoMovimento) {
        this.tipoMovimento = tipoMovimento;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    @Override
    public String toString() {
        // The whole XML is embedded, so the text grows with the document.
        String temp = "[chavenfe: " + chavenfe + " /codigoStatus: " + codigoStatus + " /tipoMovimento: " + tipoMovimento
                + " /XML distribuição: " + xml + "]";
        return temp;
    }

}

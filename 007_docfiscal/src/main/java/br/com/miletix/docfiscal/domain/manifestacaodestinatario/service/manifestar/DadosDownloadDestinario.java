/*
 * Mutable holder for one batch's request data: a remessa id, the ambiente and filial codes, the
 * emitente CNPJ and state, and a list of NF-e keys. Every field is a String or a list that starts
 * as null and is set through plain setters with no validation. The list setter stores the caller's
 * reference, so later changes the caller makes to that list show through the getter.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import java.util.List;

public class DadosDownloadDestinario {

    private String idRemessa;
    private String codigoAmbiente;
    private String codigoFilial;
    private String cnpjEmitente;
    private String estadoEmitente;

    /**
     * Null until set; an empty list is stored as given.
     */
    private List<String> chavesNFe;

    public String getIdRemessa() {
        return idRemessa;
    }

    public void setIdRemessa(String idRemessa) {
        this.idRemessa = idRemessa;
    }

    public String getCodigoAmbiente() {
        return codigoAmbiente;
    }

    public void setCodigoAmbiente(String codigoAmbiente) {
        this.codigoAmbiente = codigoAmbiente;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }

    public String getCnpjEmitente() {
        return cnpjEmitente;
    }

    public void setCnpjEmitente(String cnpjEmitente) {
        this.cnpjEmitente = cnpjEmitente;
    }

    public List<String> getChavesNFe() {
        return chavesNFe;
    }

    public void setChavesNFe(List<String> chavesNFe) {
        this.chavesNFe = chavesNFe;
    }

    public String getEstadoEmitente() {
        return estadoEmitente;
    }

    public void setEstadoEmitente(String estadoEmitente) {
        this.estadoEmitente = estadoEmitente;
    }
}

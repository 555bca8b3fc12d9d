/*
 * Mutable holder for one manifestation request: a remessa id, the ambiente and filial codes, the
 * emitente CNPJ, a numeric event type and the list of NF-e keys it applies to. Setters assign
 * without checks. The list is kept by reference, not copied.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import java.util.List;

public class DadosManifestacaoDestinario {

    private String idRemessa;
    private String codigoAmbiente;
    private String codigoFilial;
    private String cnpjEmitente;
    /**
     * Primitive int, so it reads 0 until setTipoEvento is called; there is no null state for "not
     * set".
     */
    private int tipoEvento;

    /**
     * Null until set; duplicates and order are whatever the caller supplied.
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

    public int getTipoEvento() {
        return tipoEvento;
    }

    public void setTipoEvento(int tipoEvento) {
        this.tipoEvento = tipoEvento;
    }

    public List<String> getChavesNFe() {
        return chavesNFe;
    }

    public void setChavesNFe(List<String> chavesNFe) {
        this.chavesNFe = chavesNFe;
    }

}

/*
 * Plain mutable holder for the criteria of a taxpayer lookup: document number, state registration,
 * state and branch code. The fields are package-private, so code in this package can also read
 * them directly.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

public class FiltroContribuinte {
    String cnpjcpf;
    String ie;
    String uf;
    String codigoFilial;

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public String getCnpjcpf() {
        return cnpjcpf;
    }

    public void setCnpjcpf(String cnpjcpf) {
        this.cnpjcpf = cnpjcpf;
    }

    public String getIe() {
        return ie;
    }

    public void setIe(String ie) {
        this.ie = ie;
    }

    public String getCodigoFilial() {
        return codigoFilial;
    }

    public void setCodigoFilial(String codigoFilial) {
        this.codigoFilial = codigoFilial;
    }
}

/*
 * Three document kinds, each mapped to a one-digit string code: NFE "0", CANCELAMENTO "1", CCE
 * "2".
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

public enum TipoDocumentoManifestacao {
    NFE("0"),
    CANCELAMENTO("1"),
    CCE("2");

    private String codigo;

    TipoDocumentoManifestacao(final String codigo) {
        this.codigo = codigo;
    }

    public String getCodigo() {
        return codigo;
    }
}

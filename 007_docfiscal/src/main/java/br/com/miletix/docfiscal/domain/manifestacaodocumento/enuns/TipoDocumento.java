/*
 * Names the document kinds and pairs each name with a fixed numeric code, with lookups by name or
 * by code.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns;

public enum TipoDocumento {

    NFE(1),
    NF(2),
    CTE(3),
    CT(4),
    MDFE(5);

    private final int tipo;

    TipoDocumento(int tipo) {
        this.tipo = tipo;
    }

    public String value() {
        return name();
    }

    /**
     * Matches the name case-insensitively; valueOf throws IllegalArgumentException for an unknown
     * name.
     */
    public static TipoDocumento fromValue(String v) {
        return valueOf(v.toUpperCase());
    }

    public Integer getTipo() {
        return tipo;
    }

    /**
     * Linear scan over the values; returns null when no constant has the code.
     */
    public static TipoDocumento getByCode(int code) {
        for (TipoDocumento tipoDocumento : TipoDocumento.values()) {
            if (tipoDocumento.getTipo().equals(code)) {
                return tipoDocumento;
            }
        }
        return null;
    }

    /**
     * Compares the code as text, e.g. MDFE matches "5" but not "05".
     */
    public boolean tipoEquals(String str){
        return getTipo().toString().equals(str);
    }
}

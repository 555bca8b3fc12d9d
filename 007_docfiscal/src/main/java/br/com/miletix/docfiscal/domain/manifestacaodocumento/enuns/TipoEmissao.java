/*
 * Lists the emission modes, each with a numeric code, and offers lookup by name or by code and the
 * code as a string.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns;

public enum TipoEmissao {

    /**
     * Its code, -1, is the only negative code, so getByCode(-1) returns INVALIDO rather than null.
     */
    INVALIDO(-1),
    NORMAL(1),
    FORMULARIO_SEGURANCA(2),
    SCAN(3),
    EPEC(4),
    FSDA(5),
    SVCAN(6),
    SVCRS(7);

    private final int codigo;

    TipoEmissao(int tipo) {
        this.codigo = tipo;
    }

    public String value() {
        return name();
    }

    /**
     * Name lookup is case-insensitive; valueOf throws IllegalArgumentException for an unknown
     * name.
     */
    public static TipoEmissao fromValue(String v) {
        return valueOf(v.toUpperCase());
    }

    public Integer getTipo() {
        return codigo;
    }

    /**
     * Returns the code as decimal text, e.g. SVCRS gives "7" and INVALIDO gives "-1".
     */
    public String getCodigoStr() {
        return new Integer(codigo).toString();
    }

    /**
     * Returns null for a code that matches no constant.
     */
    public static TipoEmissao getByCode(int code) {
        for (TipoEmissao tipoEmissao : TipoEmissao.values()) {
            if (tipoEmissao.getTipo().equals(code)) {
                return tipoEmissao;
            }
        }
        return null;
    }
}

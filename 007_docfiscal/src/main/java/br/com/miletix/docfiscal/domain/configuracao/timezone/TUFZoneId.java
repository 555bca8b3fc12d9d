/*
 * Maps each state code to a time zone region name of the form accepted by java.time ZoneId.of.
 * Offsets and daylight-saving rules then come from the time zone database instead of fixed
 * numbers. Several states share one region name, for example BA, AL and CE all map to
 * America/Fortaleza.
 */
package br.com.miletix.docfiscal.domain.configuracao.timezone;

public enum TUFZoneId {

    BA("BA", "America/Fortaleza"),
    AL("AL", "America/Fortaleza"),
    AP("AP", "America/Fortaleza"),
    PA("PA", "America/Belem"),
    PE("PE", "America/Recife"),
    SE("SE", "America/Fortaleza"),
    SC("SC", "America/Sao_Paulo"),
    SP("SP", "America/Sao_Paulo"),
    RN("RN", "America/Fortaleza"),
    AC("AC", "America/Rio_Branco"),
    PB("PB", "America/Fortaleza"),
    AM("AM", "America/Boa_Vista"),
    GO("GO", "America/Sao_Paulo"),
    MG("MG", "America/Sao_Paulo"),
    PI("PI", "America/Fortaleza"),
    MS("MS", "America/Campo_Grande"),
    RR("RR", "America/Boa_Vista"),
    PR("PR", "America/Sao_Paulo"),
    ES("ES", "America/Sao_Paulo"),
    RJ("RJ", "America/Sao_Paulo"),
    TO("TO", "America/Fortaleza"),
    RO("RO", "America/Boa_Vista"),
    MT("MT", "America/Campo_Grande"),
    RS("RS", "America/Sao_Paulo"),
    DF("DF", "America/Sao_Paulo"),
    CE("CE", "America/Fortaleza"),
    MA("MA", "America/Fortaleza");

    /**
     * Holds the same text as the constant's name, but getByUf matches on name() and not on this
     * field.
     */
    private String uf;
    private String zoneId;

    TUFZoneId(String uf, String zoneId) {
        this.uf = uf;
        this.zoneId = zoneId;
    }

    public String getUf() {
        return uf;
    }

    public String getZoneId() {
        return zoneId;
    }

    /**
     * Scans the constants case-sensitively; a null or unknown code returns null, so callers must
     * check the result before calling getZoneId.
     */
    public static TUFZoneId getByUf(String uf) {

        for (TUFZoneId tuf : TUFZoneId.values()) {
            if (tuf.name().equals(uf)) {
                return tuf;
            }
        }
        return null;
    }

}

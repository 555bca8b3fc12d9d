package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contem as informações das versões dos componentes da linha de produtos.
 *
 */
public class ProductLineVersion {

    /**
     * Versão do Back Office LS.
     */
    private String boVersion;
    /**
     * Versão do Application Server LS.
     */
    private String appSrvVersion;
    /**
     * Versão da Frame Work LS.
     */
    private String fwVersion;
    /**
     * Versão do Script do banco LS.
     */
    private String dbScriptVersion;
    /**
     * Versão do License Server LS.
     */
    private String lsVersion;
    /**
     * Build do License Server LS.
     */
    private String lsBuild;

    /**
     * Every version field starts as an empty string rather than null, so string methods work on a
     * fresh instance; the setters still accept null and undo this.
     */
    public ProductLineVersion() {
        this.setBoVersion("");
        this.setAppSrvVersion("");
        this.setFwVersion("");
        this.setDbScriptVersion("");
        this.setLsBuild("");
        this.setLsVersion("");
    }

    public String getBoVersion() {
        return boVersion;
    }

    public void setBoVersion(String boVersion) {
        this.boVersion = boVersion;
    }

    public String getAppSrvVersion() {
        return appSrvVersion;
    }

    public void setAppSrvVersion(String appSrvVersion) {
        this.appSrvVersion = appSrvVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getDbScriptVersion() {
        return dbScriptVersion;
    }

    public void setDbScriptVersion(String dbScriptVersion) {
        this.dbScriptVersion = dbScriptVersion;
    }

    public String getLsVersion() {
        return lsVersion;
    }

    public void setLsVersion(String lsVersion) {
        this.lsVersion = lsVersion;
    }

    public String getLsBuild() {
        return lsBuild;
    }

    /**
     * lsBuild is kept apart from lsVersion; both are free text with no format check.
     */
    public void setLsBuild(String lsBuild) {
        this.lsBuild = lsBuild;
    }

}

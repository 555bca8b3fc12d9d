package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contém as informações do cliente.
 *
 */
public class Client {

    /**
     * Numero identificador do cliente na ERP. (DADOS GRG)
     */
    private String welmerenCode;
    /**
     * Código do cliente Site.
     */
    private String siteCustomerCode;
    /**
     * Apelido.
     */
    private String alias;

    /**
     * No-argument constructor leaves welmerenCode, siteCustomerCode and alias null; every reader must
     * handle null until the matching setter has run.
     */
    public Client() {
    }

    public String getWelmerenCode() {
        return welmerenCode;
    }

    public void setWelmerenCode(String welmerenCode) {
        this.welmerenCode = welmerenCode;
    }

    public String getSiteCustomerCode() {
        return siteCustomerCode;
    }

    public void setSiteCustomerCode(String siteCustomerCode) {
        this.siteCustomerCode = siteCustomerCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

}

/*
 * Groups one license-server log entry as mutable fields with getters and setters: product line,
 * client, company, user, three Equipment slots and the log record. Only the company is set at
 * construction, and every other field stays null until its setter runs.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

public class LogLicenseServer {

    private ProductLine productLine;
    private Client client;
    private Companie companie;
    private User user;
    /**
     * Three slots of the same Equipment type, for application server, DBMS and workstation; each
     * setter fills only its own slot.
     */
    private Equipment appServer;
    private Equipment dbms;
    private Equipment workstation;
    private Log log;

    /**
     * Goes through setCompanie instead of the field, so any logic in that setter also applies on
     * construction.
     */
    public LogLicenseServer(Companie companie) {
        setCompanie(companie);
    }

    public ProductLine getProductLine() {
        return productLine;
    }

    public void setProductLine(ProductLine productLine) {
        this.productLine = productLine;
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    public Companie getCompanie() {
        return companie;
    }

    public void setCompanie(Companie companie) {
        this.companie = companie;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Equipment getAppServer() {
        return appServer;
    }

    public void setAppServer(Equipment appServer) {
        this.appServer = appServer;
    }

    public Equipment getDbms() {
        return dbms;
    }

    public void setDbms(Equipment dbms) {
        this.dbms = dbms;
    }

    public Equipment getWorkstation() {
        return workstation;
    }

    public void setWorkstation(Equipment workstation) {
        this.workstation = workstation;
    }

    public Log getLog() {
        return log;
    }

    public void setLog(Log log) {
        this.log = log;
    }

}

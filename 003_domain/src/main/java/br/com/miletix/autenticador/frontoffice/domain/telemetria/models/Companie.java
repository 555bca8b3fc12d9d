package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contém as informações da empresa (filial) do log.
 *
 */
public class Companie {

    /**
     * Código da filial.
     */
    private String id;
    /**
     * Razão social.
     */
    private String name;
    /**
     * Nome fantasia.
     */
    private String alias;
    /**
     * CNPJ.
     */
    private String federalId;
    /**
     * CNAE.
     */
    private String cnae;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getFederalId() {
        return federalId;
    }

    public void setFederalId(String federalId) {
        this.federalId = federalId;
    }

    public String getCnae() {
        return cnae;
    }

    public void setCnae(String cnae) {
        this.cnae = cnae;
    }

}

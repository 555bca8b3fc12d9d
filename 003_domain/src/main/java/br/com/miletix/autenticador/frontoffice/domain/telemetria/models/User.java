package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

/**
 * Contém as informações do usuário que executou a rotina.
 *
 */
public class User {

    /**
     * Matrícula.
     */
    private String id;
    /**
     * Nome.
     */
    private String name;
    /**
     * E-mail.
     */
    private String mail;
    /**
     * Documento de identidade (RG).
     */
    private String idIdentity;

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

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getIdIdentity() {
        return idIdentity;
    }

    public void setIdIdentity(String idIdentity) {
        this.idIdentity = idIdentity;
    }

}

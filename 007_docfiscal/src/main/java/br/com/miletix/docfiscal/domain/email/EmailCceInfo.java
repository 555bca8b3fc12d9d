/*
 * Turns one parsed request record into a CCE email job. extrair stores the key, recipient address
 * and send type from the record, and executar passes the key and address to EmailBs.sendEmail
 * under TipoEmail.CCE. It returns that call's string as the reply.
 */
package br.com.miletix.docfiscal.domain.email;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * With prototype scope, each time the container supplies this bean it builds a new instance, so
 * the fields one record fills are not shared with another.
 */
@Component
@Scope("prototype")
public class EmailCceInfo extends ServiceInfo {
    
    private String chaveCce;
    private String tipoEnvio;
    private String email;
    
    @Autowired
    private EmailBs service;
    
    @Override
    public void extrair(String[] data) {
        super.extrair(data);
        // Indexes 5 to 7 are read after the superclass has handled the same array. An array with
        // fewer than eight entries throws ArrayIndexOutOfBoundsException here.
        this.chaveCce = data[5];
        this.email = data[6];
        this.tipoEnvio = data[7];
    }
    
    @Override
    public String executar() {
        // extrair must run first; otherwise a null key and address are passed on.
        return service.sendEmail(TipoEmail.CCE, chaveCce, email);
    }

    /**
     * @return the chaveNfe
     */
    public String getChaveNfe() {
        return chaveCce;
    }

    /**
     * @param chaveNfe the chaveNfe to set
     */
    public void setChaveNfe(String chaveNfe) {
        this.chaveCce = chaveNfe;
    }

    /**
     * @return the tipoEnvio
     */
    public String getTipoEnvio() {
        return tipoEnvio;
    }

    /**
     * @param tipoEnvio the tipoEnvio to set
     */
    public void setTipoEnvio(String tipoEnvio) {
        this.tipoEnvio = tipoEnvio;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return email;
    }

    /**
     * @param email the email to set
     */
    public void setEmail(String email) {
        this.email = email;
    }
}

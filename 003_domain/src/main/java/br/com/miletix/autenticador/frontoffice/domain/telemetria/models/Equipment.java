/*
 * Holds the hardware and software description of one machine as plain mutable fields, each with a
 * getter and setter. Two setters also write a second field. setIdioma forces idiom to a fixed
 * code, and setOperationSystem copies its argument into operationalSystem, so the last call made
 * decides those shared values. Integer fields start at 0 and string fields at null until set.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

import com.fasterxml.jackson.annotation.JsonAnySetter;

/**
 * Contém as informações dos equipamentos de cada log.
 *
 */
public class Equipment {

    /**
     * Endereço ip.
     */
    private String ipAddress;
    /**
     * Tipo Sistema Operacional (Versão e Patch).
     */
    private String operationalSystem;
    /**
     * Quantidade de memoria RAM.
     */
    private int memory;
    /**
     * Tipo do processador. Mata o proximo.
     */
    private int processor;
    /**
     * Quantidade do processador. Mata o anterior.
     */
    private int core;
    /**
     * Velocidade do processador.
     */
    private int clock;
    /**
     * Modelo do processador.
     */
    private String processorModel;
    /**
     * Idioma do interface.
     */
    private String idiom;
    /**
     * Nome do Navegador da Web.
     */
    private String browse;
    /**
     * Versão do Navegador da Web.
     */
    private String browseVersion;
    /**
     * Versão da aplicação.
     */
    private String version;
    /**
     * Ambiente da aplicação.
     */
    private String environment;

    /**
     * Idioma do interface em string.
     */
    private String idioma;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getOperationalSystem() {
        return operationalSystem;
    }

    public void setOperationalSystem(String operationalSystem) {
        this.operationalSystem = operationalSystem;
    }

    /**
     * memory is an int, so an unset value reads as 0 rather than null; the same holds for
     * processor, core and clock.
     */
    public int getMemory() {
        return memory;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }

    public int getProcessor() {
        return processor;
    }

    public void setProcessor(int processor) {
        this.processor = processor;
    }

    public int getCore() {
        return core;
    }

    public void setCore(int core) {
        this.core = core;
    }

    public int getClock() {
        return clock;
    }

    public void setClock(int clock) {
        this.clock = clock;
    }

    public String getProcessorModel() {
        return processorModel;
    }

    public void setProcessorModel(String processorModel) {
        this.processorModel = processorModel;
    }

    public String getIdiom() {
        return idiom;
    }

    public void setIdiom(String idiom) {
        this.idiom = idiom;
    }

    public String getBrowse() {
        return browse;
    }

    public void setBrowse(String browse) {
        this.browse = browse;
    }

    public String getBrowseVersion() {
        return browseVersion;
    }

    public void setBrowseVersion(String browseVersion) {
        this.browseVersion = browseVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getIdioma() {
        return idioma;
    }

    /**
     * Besides storing the text, this overwrites idiom with the fixed code "416" whatever the
     * argument is. A later setIdiom call replaces that code, while calling setIdioma after
     * setIdiom discards the idiom set earlier.
     */
    @JsonAnySetter
    public void setIdioma(String idioma) {
        this.setIdiom("416");
        this.idioma = idioma;
    }

    /**
     * Nome do Sistema Operacional.
     */
    private String operationSystem;

    /**
     * operationSystem and operationalSystem are separate fields, and only setOperationSystem keeps
     * them equal.
     */
    public String getOperationSystem() {
        return operationSystem;
    }

    @JsonAnySetter
    public void setOperationSystem(String operationSystem) {
        // Copies the name into operationalSystem too, so both getters return the same value until
        // setOperationalSystem is called on its own.
        this.setOperationalSystem(operationSystem);
        this.operationSystem = operationSystem;
    }

}

package br.com.miletix.autenticador.frontoffice.framework.utils;

/**
 * <b>URL.java</b>
 * <p/>
 * Enum responsável por concentrar as URLs de consumo de serviços.
 */
public enum URL {
    /**
     * Endereço de acesso ao Webservice do PCSERVER.
     */
    ADDRESS_PCSERVER(ConfigurationReader.getDomain() + ":" + ConfigurationReader.getPort() + "/pcserver/"),

    /**
     * Endereço de acesso ao Webservice do DocFiscal.
     */
    ADDRESS_DOCFISCAL(ConfigurationReader.getDomain() + ":" + ConfigurationReader.getPort() + "/docfiscal/"),

    /**
     * Endereço primário de acesso ao Webservice do BackOffice.
     */
    ADDRESS_PRIMARY_BACKOFFICE("http://autenticar.empresa.example/autenticador/"),

    /**
     * Endereco secundário de acesso ao Webservice do BackOffice.
     */
    ADDRESS_SECONDARY_BACKOFFICE("http://servicos.empresa.example/autenticador/"),

    /**
     * Endereco de acesso ao Webservice do PROXY.
     */
    ADDRESS_AUT_PROXY("http://servicos.empresa.example/aut-proxy/"),

    /**
     * Endereço de envio dos dados de telemetria
     */
    ADDRESS_TELEMETRIA("http://servicos.empresa.example/");

    /**
     * URL base do serviço.
     */
    private String url;

    /**
     * Construtor.
     *
     * @param url Endereço
     */
    URL(final String url) {
        // The PCSERVER and DocFiscal addresses are built once, when this enum is first
        // initialized, from ConfigurationReader; later edits to config.properties take effect only
        // in a new JVM.
        this.url = url;
    }

    /**
     * Obtém a url base acrescida de "services".
     *
     * @return String contendo a URL.
     */
    public String getValue() {
        return this.url.concat("services");
    }

    @Override
    public String toString() {
        return url;
    }
}

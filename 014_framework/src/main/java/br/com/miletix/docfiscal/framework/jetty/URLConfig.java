package br.com.miletix.docfiscal.framework.jetty;

/**
 * Enderecos do servidor que hospeda o docfiscal e as aplicacoes vizinhas (autenticador e
 * PCServer). Lidos das propriedades de sistema do servidor hospedeiro: {@code pcserver.domain}
 * (padrao 127.0.0.1) e {@code pcserver.porta} (padrao 8888).
 */
public class URLConfig {

    private static final String DOMINIO_PADRAO = "127.0.0.1";
    private static final String PORTA_PADRAO = "8888";

    private URLConfig() {
    }

    public static String getPort() {
        return System.getProperty("pcserver.porta", PORTA_PADRAO);
    }

    public static String getAutenticadorRoot() {
        return getRoot() + "/autenticador";
    }

    public static String getPCServerRoot() {
        return getRoot() + "/pcserver";
    }

    private static String getRoot() {
        return "http://" + System.getProperty("pcserver.domain", DOMINIO_PADRAO) + ":" + getPort();
    }

}

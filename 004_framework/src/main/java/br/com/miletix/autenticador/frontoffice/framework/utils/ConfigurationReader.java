package br.com.miletix.autenticador.frontoffice.framework.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <b>ConfigurationReader.java</b>
 * <p/>
 * Classe responsável pela leitura do arquivo de configuração 'config.properties' localizado no diretório 'C:/miletix/'.
 */
public class ConfigurationReader {

    //region Variáveis globais

    /**
     * Porta de acesso ao PCSERVER
     */
    private static String port;

    /**
     * Domínio do endereço para consumir os serviços
     */
    private static String domain;

    /**
     * Local do keystore
     */
    private static String keystoreFile;

    /**
     * Senha do keystore
     */
    private static String keyStorePassword;

    /**
     * Porta padrão do PCSERVER
     */
    private static final String DEFAULT_PORT = "8888";

    /**
     * Domínio padrão
     */
    private static final String DEFAULT_DOMAIN = "127.0.0.1";

    /**
     * Logger para registrar logs
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationReader.class);

    //endregion

    //region Métodos

    /**
     * Método responsável por retornar a porta de acesso ao PCSERVER
     *
     * @return Número da porta de acesso.
     */
    public static String getPort() {
        // Values are cached in static fields, so the file is read once per JVM; a failure other
        // than a missing file leaves port null and the next call reads the file again.
        if (port == null) {
            loadProperties();
        }
        LOGGER.info("Porta configurada: {}", port);
        return port;
    }

    /**
     * Método responsável por retornar o domínio para acesso ao PCSERVER
     *
     * @return Domínio de acesso.
     */
    public static String getDomain() {
        if (domain == null) {
            loadProperties();
        }
        String value = domain == null ? DEFAULT_DOMAIN : domain;
        LOGGER.info("Domínio configurado: {}", value);
        return isSecurityConection() ? "https://".concat(value) : "http://".concat(value);
    }

    /**
     * Método responsável por carregar os dados de acesso ao PCSERVER do diretório 'C:/miletix/'.
     */
    private static void loadProperties() {

        InputStream inputStream = null;
        String pathname = "C:/miletix/config.properties";

        try {

            Properties properties = new Properties();

            inputStream = new FileInputStream(new File(pathname));
            properties.load(inputStream);

            // With an empty file the keystore fields stay null, so connections are plain http.
            if (properties.isEmpty()) {
                port = DEFAULT_PORT;
                domain = DEFAULT_DOMAIN;
            } else {

                // Each key falls back to its default on its own; a key present with an empty value
                // is kept as the empty string.
                port = properties.getProperty("pcserver.porta");

                if (port == null) {
                    port = DEFAULT_PORT;
                }

                domain = properties.getProperty("pcserver.domain");

                if (domain == null) {
                    domain = DEFAULT_DOMAIN;
                }

                keystoreFile = properties.getProperty("pcserver.keystoreFile");
                keyStorePassword = properties.getProperty("pcserver.keyStorePassword");
            }

        } catch (FileNotFoundException e) {
            // Only the port gets a default here; domain and the keystore fields keep their
            // previous values.
            LOGGER.warn("Não foi encontrado o arquivo {} que contém o número da porta configuravél, por isso o serviço será iniciado na porta padrão.", pathname);
            port = DEFAULT_PORT;
        } catch (Exception e) {
            LOGGER.warn("Problema ocorrido ao tentar carregar a porta.", e);
        } finally {
            LOGGER.info("Porta: {} carregada!", port);
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Método responsável por verificar se a conexão será segura (https)
     */
    private static boolean isSecurityConection() {

        boolean canEnableConnectionSecurity = false;

        // https needs all three: a non-empty keystore path, an existing file at that path and a
        // non-empty password.
        if (keystoreFile != null && !keystoreFile.equals("")) {
            File fileKeyStore = new File(keystoreFile);
            if (fileKeyStore.exists()) {
                canEnableConnectionSecurity = keyStorePassword != null && !keyStorePassword.equals("");
            }
        }

        return canEnableConnectionSecurity;
    }

    //endregion
}

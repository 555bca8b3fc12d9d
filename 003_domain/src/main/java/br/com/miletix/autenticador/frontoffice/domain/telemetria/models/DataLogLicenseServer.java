package br.com.miletix.autenticador.frontoffice.domain.telemetria.models;

import java.util.ArrayList;
import java.util.List;

public class DataLogLicenseServer {

    /**
     * Starts empty so add works without setLogs; setLogs(null) would make later add calls throw
     * NullPointerException.
     */
    private List<LogLicenseServer> logs = new ArrayList<>();

    public List<LogLicenseServer> getLogs() {
        return logs;
    }

    public void setLogs(List<LogLicenseServer> logs) {
        this.logs = logs;
    }

    /**
     * Adiciona um novo log a lista.
     *
     * @param logLicenseServer - log a ser adicionado
     */
    public void add(LogLicenseServer logLicenseServer) {
        this.logs.add(logLicenseServer);
    }

}

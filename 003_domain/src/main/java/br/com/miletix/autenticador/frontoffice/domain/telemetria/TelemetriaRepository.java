/*
 * Single entry point for the daily telemetry run, implemented by TelemetriaBs.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria;

public interface TelemetriaRepository {

    void enviarDadosTelemetria();
}

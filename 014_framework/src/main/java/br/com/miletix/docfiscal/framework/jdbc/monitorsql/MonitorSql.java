/*
 * Holds one SQL statement with its key, its start time taken when the object is created, and how
 * many times it has been reported as slow.
 */
package br.com.miletix.docfiscal.framework.jdbc.monitorsql;

import java.util.Date;

public class MonitorSql {

    private String key;
    private String sql;
    private Date inicioExecucao = new Date();
    private int qtdeVerificacao = 0;

    public String getKey() {
        return key;
    }
    public void setKey(String key) {
        this.key = key;
    }
    public Date getInicioExecucao() {
        return inicioExecucao;
    }

    public String getSql() {
        return sql;
    }
    public void setSql(String sql) {
        this.sql = sql;
    }

    public int getQtdeVerificacao() {
        return qtdeVerificacao;
    }
    public boolean isExecutouMaisQueEsperado() {
        // Because obterIntervaloSegundos truncates, 10999 ms gives 10, which does not count as
        // slow. A statement is slow from 11000 ms on.
        return obterIntervaloSegundos() > 10;
    }
    public void incrementarQtdeVerificacao() {
        this.qtdeVerificacao++;
    }

    public long obterIntervaloSegundos() {
        long periodo = new Date().getTime() - getInicioExecucao().getTime();
        return periodo / 1000;
    }


}

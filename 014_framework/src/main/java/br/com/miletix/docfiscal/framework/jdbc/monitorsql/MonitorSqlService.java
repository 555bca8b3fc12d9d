/*
 * Tracks running SQL statements by a generated key. Callers register a statement with
 * iniciarMonitor before running it and pass the key to pararMonitor afterwards, which logs it at
 * debug if it took more than 10 seconds. iniciar starts a scheduled task that runs
 * processarValidacao. That method warns about statements still running past the limit and drops
 * each one after four warnings. Every access to the map is synchronized on the service instance.
 */
package br.com.miletix.docfiscal.framework.jdbc.monitorsql;

import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.math.RandomUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MonitorSqlService {

    /**
     * Created on the first iniciar call and then reused. parar only stops it, so a later iniciar
     * restarts the same controller.
     */
    private DocFiscalSchedulerController monitorSqlScheduler;
    @Autowired
    private DocFiscalScheduler docFiscalScheduler;
    private HashMap<String, MonitorSql> listaKeySql = new HashMap<String, MonitorSql>();

    private static final Logger logger = LoggerFactory.getLogger(MonitorSqlService.class);

    public DocFiscalSchedulerController obterScheduler() {
        // Any Throwable is caught and logged so a failed pass does not leave the task. The 10 and
        // the task name are handed to docFiscalScheduler.create, which gives them their meaning.
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                try {
                    processarValidacao();
                } catch (Throwable e) {
                    logger.error("Erro ao processar distribição XML", e);
                }
            }
        }, 10 , "TaskMonitorSql");
    }

    public void parar() {
        if(ValidatorUtils.notNull(monitorSqlScheduler)) {
            monitorSqlScheduler.stop();
        }
    }

    public void iniciar() {
        if(monitorSqlScheduler == null) {
            monitorSqlScheduler = obterScheduler();
        }

        if(!monitorSqlScheduler.isRunning()) {
            monitorSqlScheduler.start();
        }
    }

    /**
     * The key is a random int followed by the 12-hour time with milliseconds and the AM/PM marker,
     * e.g. "123456789" + "031502123PM". A duplicate key replaces the earlier entry in the map.
     */
    public synchronized String iniciarMonitor(String sql) {
        SimpleDateFormat format = new SimpleDateFormat("hhmmssSSSa");
        String dataHora = format.format(new Date());
        String keySql = Integer.toString(RandomUtils.nextInt()) + dataHora;

        MonitorSql monitor = new MonitorSql();
        monitor.setKey(keySql);
        monitor.setSql(sql);

        listaKeySql.put(keySql, monitor);

        return keySql;
    }

    /**
     * Unknown or already removed keys are ignored, so a key can be stopped twice without effect.
     */
    public synchronized void pararMonitor(String keySql) {
        MonitorSql monitor = listaKeySql.get(keySql);
        if(monitor != null) {
            if(monitor.isExecutouMaisQueEsperado()) {
                logger.debug("*** O SQL abaixo demorou {} segundos. Avalie! \n{}\n", monitor.obterIntervaloSegundos(), monitor.getSql());
            }

            listaKeySql.remove(keySql);
        }
    }

    /**
     * A slow statement is warned about on four passes (its count goes from 0 to 4). On the fifth
     * pass it is removed through pararMonitor, which logs its final duration. The lock is
     * reentrant, so that inner call is allowed.
     */
    private synchronized void processarValidacao() {
        List<String> keysRemover = new ArrayList<>();
        for(MonitorSql monitor : listaKeySql.values()) {
            if(monitor.isExecutouMaisQueEsperado()) {
                // warns up to 4 times before dropping the monitor
                if(monitor.getQtdeVerificacao() < 4) {
                    monitor.incrementarQtdeVerificacao();
                    logger.debug("*** O SQL abaixo está demorando mais que 10 segundos e deverá ser avaliado: \n{}", monitor.getSql());
                } else {
                    keysRemover.add(monitor.getKey());
                }
            }
        }

        // Keys are removed after the loop because removing from the HashMap while iterating its
        // values would throw ConcurrentModificationException.
        for(String key : keysRemover) {
            pararMonitor(key);
        }
    }

}

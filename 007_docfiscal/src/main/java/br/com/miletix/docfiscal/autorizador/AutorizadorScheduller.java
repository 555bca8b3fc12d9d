/*
 * Runs a periodic task that, once the authorization component has its data access configured,
 * loads and stores partners from the PC. If that succeeds and the sync interval in the access
 * settings has changed, the task restarts itself. If it fails and partner data is not updated
 * within 2, it emails the team. iniciar builds the task lazily from the current interval and
 * starts it after handing over the data sources. parar stops and drops the task, so the next
 * iniciar builds a new one.
 */
package br.com.miletix.docfiscal.autorizador;

import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.framework.jdbc.Dao;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.repopc.docfiscal.validator.AutorizacaoBs;
import br.com.miletix.repopc.docfiscal.validator.entidade.Acesso;
import br.com.miletix.repopc.docfiscal.validator.service.IntegracaoService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Thread pai que orquestra os Bs de autorizacao
 *
 */
@Component
public class AutorizadorScheduller {
    /**
     * Null until the first iniciar and again after parar; when set, it was built from the value in
     * intervaloAtualizacao.
     */
    private DocFiscalSchedulerController autorizadorBsScheduller;
    @Autowired
    private AutorizacaoBs autorizacaoBs;
    @Autowired
    private IntegracaoService integracaoService;
    @Autowired
    private DocFiscalScheduler scheduler;
    @Autowired
    private Dao dao;
    @Autowired
    private EmailBs emailBs;
    /**
     * Read from the access settings only when the task is built, then compared on each run to
     * detect a changed setting.
     */
    private int intervaloAtualizacao = 0;
    private static final Logger logger = LoggerFactory.getLogger(AutorizadorScheduller.class);

    public void iniciar() {
        if (autorizadorBsScheduller == null) {
            Acesso acesso = integracaoService.getAcesso();
            intervaloAtualizacao = acesso.getSyncDaley();
            autorizadorBsScheduller = buildAutorizadorScheduller();
        }

        // Data sources are set before every start, restarts included, so each start passes the
        // sources the Dao returns at that moment.
        if (!autorizadorBsScheduller.isRunning()) {
            autorizacaoBs.setDataSources(dao.getOracleDataSourceController().getDataSource(),
                    dao.getDerbyDataSourceController());
            autorizadorBsScheduller.start();
        }
    }

    public void parar() {
        // Only a running task is stopped and cleared; one built but not running is kept and reused
        // by the next iniciar.
        if (autorizadorBsScheduller != null && autorizadorBsScheduller.isRunning()) {
            autorizadorBsScheduller.stop();
            autorizadorBsScheduller = null;
        }
    }

    private DocFiscalSchedulerController buildAutorizadorScheduller() {
        logger.debug("Criando task de verificacao do autorizador");
        return scheduler.create(new Runnable() {
            public void run() {
                if (autorizacaoBs.isDaoConfigurado()) {
                    boolean sincronizou = false;
                    try {
                        autorizacaoBs.carregarEGravarParceirosDaPC();
                        sincronizou = true;
                    } catch (Exception ex) {
                        logger.error("Ocorreu um erro ao obter parceiros:", ex);
                        sincronizou = false;
                    }

                    if (sincronizou) {
                        // For example, if the interval goes from 5 to 10, the period passed to the
                        // scheduler goes from 300 to 600.
                        if (intervaloAtualizacao != integracaoService.getAcesso().getSyncDaley()) {
                            parar();
                            iniciar();
                        }
                    } else {
                        // The email is sent on every failing run while this check stays false.
                        if (!autorizacaoBs.isDadosParceirosAtualizados(2)) {
                            String titulo = "RepoPC - Não foi possivel sincronizar";
                            String texto = String.format("O cliente de código %s não consegue sincronizar com a PC a 2 ou mais dias.\nAvalie se existe possibilidade de erros no BackOffice ou o que acontece cliente.\nDados de acesso:\n %s",
                                    autorizacaoBs.getCodCliPC(), autorizacaoBs.obterDadosAcessoPC());
                            emailBs.emailTeam(titulo, texto, null);
                        }
                    }
                }
            }
        }, intervaloAtualizacao * (long) 60, "VerificacaoAutorizador");
    }
}

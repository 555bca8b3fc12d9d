/*
 * Runs the docfiscal background tools as five periodic tasks created through DocFiscalScheduler:
 * one bundled task running a sequence of fiscal maintenance jobs, and four single-purpose ones for
 * PEPS linking, querying addressed NF-e, automatic recipient manifestation with download, and
 * restarting rejected notes at daily closing. Each task body wraps its steps in try/catch on
 * Throwable and logs the error, so a failing job neither ends the run nor reaches the scheduler.
 * iniciar lazily creates each controller once, keeps it in a field and starts it if not running;
 * parar stops the controllers that exist but keeps them, so a later iniciar restarts the same
 * instances.
 */
package br.com.miletix.docfiscal.tools;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultarNfesDestinadasNaoObtidasPelaSefazBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultarNfesDestinadasService;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.ManifestarDestinatarioAutomatica;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.docfiscal.tools.ctesemretornosvc.bs.CteSemRetornoSvcBs;
import br.com.miletix.docfiscal.tools.estoque.bs.ValidacaoEstoqueBs;
import br.com.miletix.docfiscal.tools.log.bs.DelecaoLogBs;
import br.com.miletix.docfiscal.tools.nfesemparcela.bs.NfeSemParcelaBs;
import br.com.miletix.docfiscal.tools.nfsemretornosvc.bs.NotaSemRetornoSvcBs;
import br.com.miletix.docfiscal.tools.notavinculada.bs.VincularNotaEntradaBs;
import br.com.miletix.docfiscal.tools.parceiros.bs.DadosParceirosBs;
import br.com.miletix.docfiscal.tools.peps.bs.ProcessarVinculacaoPepsBs;
import br.com.miletix.docfiscal.tools.reiniciarnotas.bs.FechamentoDiarioBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.CTeDistribuicaoXmlBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.NfeDistribuicaoXmlBs;
import br.com.miletix.docfiscal.tools.xmldistribuicao.bs.NfeInutilizacaoDistribuicaoXmlBs;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProcessaToolService {

    /**
     * Controller for the bundled task built by obterSchedulerPorHora; null until the first iniciar
     * and kept after parar.
     */
    private DocFiscalSchedulerController schedulerHora;

    /**
     * Controller for the PEPS linking task, created on the first iniciar.
     */
    private DocFiscalSchedulerController schedulerMinutoVinculacaoPeps;

    /**
     * Controller for the addressed-NF-e query task; its period is fixed at creation from the
     * branch count read at that moment.
     */
    private DocFiscalSchedulerController schedulerMinutoconsultarNfesDest;

    /**
     * Controller for the automatic manifestation and download task.
     */
    private DocFiscalSchedulerController schedulerMinutomManifestarAutomaticoNfesDest;

    /**
     * Controller for the task that restarts rejected notes at daily closing.
     */
    private DocFiscalSchedulerController schedulerReenvioNotasRejeitadasFechamentoDiario;

    @Autowired private NfeDistribuicaoXmlBs nfeDistribXmlBs;
    @Autowired private CTeDistribuicaoXmlBs cteDistribXmlBs;
    @Autowired private ValidacaoEstoqueBs validaEstoqueBs;
    @Autowired private VincularNotaEntradaBs vincularNotaEntradaBs;
    @Autowired private NotaSemRetornoSvcBs notaSemRetornoSvcBs;
    @Autowired private CteSemRetornoSvcBs ctSemRetornoSvcBs;
    @Autowired private ConsultarNfesDestinadasService consultarNfesDestinadasService;
    @Autowired private NfeInutilizacaoDistribuicaoXmlBs nfeInutilizacaoDistribXmlBs;
    @Autowired private ProcessarVinculacaoPepsBs processarVinculacaoPepsBs;
    @Autowired private NfeSemParcelaBs nfeSemParcelaBs;
    @Autowired private DadosParceirosBs dadoParceirosBs;
    @Autowired private DelecaoLogBs delecaoLogBs;
    @Autowired private ManifestarDestinatarioAutomatica manifestarDestinatarioAutomatica;
    @Autowired private FechamentoDiarioBs fechamentoDiarioBs;

    /**
     * Factory for all five controllers; each create call receives the Runnable body, a period
     * value and a task name.
     */
    @Autowired private DocFiscalScheduler docFiscalScheduler;

    @Autowired private ConsultarNfesDestinadasNaoObtidasPelaSefazBs consultarNfesDestinadasNaoObtidasPelaSefazBs;
    @Autowired private ConfiguracaoBs configuracaoBs;

    private static final Logger logger = LoggerFactory.getLogger(ProcessaToolService.class);

    /**
     * Bundled task with period 60L * 60 = 3600 under name TaskFerramentasHora. Steps run in a
     * fixed order, each block in its own try, so an exception skips only the rest of that block: a
     * failure in nfeDistribXmlBs.processar skips the CTe and inutilização calls for that run,
     * while the linking block and later ones still run.
     */
    private DocFiscalSchedulerController obterSchedulerPorHora() {
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {

                // Processamento Robotico NFe Destinadas Não Obtidas Pela SEFAZ
                try {
                    logger.debug("Inicio consultarNfesDestinadasNaoObtidasPelaSefaz");
                    consultarNfesDestinadasNaoObtidasPelaSefazBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao consultarNfesDestinadasNaoObtidasPelaSefaz.", e);
                }

                try {
                    // The flag is read on every run, so switching it takes effect at the next run
                    // without restarting the task.
                    if (nfeSemParcelaBs.getServidorSchedulerDanfeSemParcela()) {
                        logger.debug("Scheduler de Danfe sem parcelas no campo fatura ativa!");
                        nfeSemParcelaBs.processar();
                    }
                } catch (Throwable e) {
                    logger.error("Erro ao processar Danfe sem parcelas no campo fatura", e);
                }

                try {
                    validaEstoqueBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao processar validação de estoque", e);
                }

                try {
                    // One flag gates all three distribution calls, which run NFe, then CTe, then
                    // inutilização.
                    if (nfeDistribXmlBs.getServidorSchedulerXmlDistribuicao()) {
                        logger.debug("Scheduler de XML de distribuição faltantes (NFe e CTe) ativa!");
                        nfeDistribXmlBs.processar();
                        cteDistribXmlBs.processar();
                        nfeInutilizacaoDistribXmlBs.processar();
                    }
                } catch (Throwable e) {
                    logger.error("Erro ao processar distribuição Xml", e);
                }
                try {
                    // processarAs9h is reached only when processar returns without throwing.
                    if (vincularNotaEntradaBs.getServidorSchedulerVincularNotaEntrada()) {
                        logger.debug("Scheduler de Vincular notas de Entrada ativa!");
                        vincularNotaEntradaBs.processar();
                        vincularNotaEntradaBs.processarAs9h();
                    }
                } catch (Throwable e) {
                    logger.error("Erro ao processar nota fiscal vinculada", e);
                }

                try {
                    // Both SVC calls share one try, so a failure for NF-e skips the CT-e call in
                    // that run.
                    notaSemRetornoSvcBs.processar();
                    ctSemRetornoSvcBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao processar documentos sem retorno SVC", e);
                }
                try {
                    dadoParceirosBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao processar dados dos parceiros indevidos!", e);
                }
                try {
                    delecaoLogBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao executar a deleção dos logs da consulta de cadastro!", e);
                }
            }
        }, 60L * 60, "TaskFerramentasHora");
    }

    /**
     * Period 60L * 30 = 1800. The start and end debug lines bracket the call, and the end line is
     * still logged after a failure because the catch swallows the error.
     */
    private DocFiscalSchedulerController processarVinculacaoPeps30Minutos() {
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                logger.debug("Inicio processarVinculacaoPepsBs");
                try {
                    processarVinculacaoPepsBs.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao processar vinculação por PEPS", e);
                }
                logger.debug("Fim processarVinculacaoPepsBs");
            }
        }, 60L * 30, "TaskFerramentasMinuto");
    }

    private DocFiscalSchedulerController consultarNfesDestinadasService6minutos() {

        // Base period 60 * 6 = 360, read together with the number of branches flagged for
        // automatic manifestation; this runs once, when the controller is built.
        Long delaypadrao = 60l * 6l;
        Long delay = delaypadrao;
        int qtdFiliais = configuracaoBs.quantidadeFiliaisManiestarAutomatico();
        logger.debug("consultarNfesDestinadasService6minuto qtd filiais marcadas para consulta automatica: {}", qtdFiliais);

        // Only more than one branch scales the period: 3 branches give 360 * 3 = 1080, while 0 or
        // 1 keep 360. iniciar does not rebuild an existing controller, so a later change in the
        // count is not picked up.
        if (qtdFiliais > 1) {
            delay = delaypadrao * qtdFiliais;
            logger.debug("consultarNfesDestinadasService6minuto delay: {}", delay);
        }

        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                logger.debug("Inicio consultarNfesDestinadasService6minuto");
                try {
                    consultarNfesDestinadasService.processar();
                } catch (Throwable e) {
                    logger.error("Erro ao processar consulta automática de notas manifestadas.", e);
                }
                logger.debug("Fim consultarNfesDestinadasService6minuto");
            }
        }, delay, "TaskFerramentasMinuto");

    }

    /**
     * Manifestation and download sit in separate try blocks so the download still runs after a
     * manifestation failure; period 60L * 5 = 300.
     */
    private DocFiscalSchedulerController consultarNfesManifestacaoAutomatica5minutos() {
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                logger.debug("Inicio NfesManifestacaoAutomatica5minutos");
                try {
                    manifestarDestinatarioAutomatica.manifestarEventoAutomatico();
                } catch (Throwable e) {
                    logger.error("Erro ao processar manifestação automática de notas manifestadas.", e);
                }
                try {
                    manifestarDestinatarioAutomatica.downloadEventoAutomatico();
                } catch (Throwable e) {
                    logger.error("Erro ao processar download automático de notas manifestadas.", e);
                }
                logger.debug("Fim NfesManifestacaoAutomatica5minutos");
            }
        }, 60L * 5, "TaskFerramentasMinuto");
    }

    /**
     * Same period, 300, as the manifestation task, with its own controller and Runnable.
     */
    private DocFiscalSchedulerController reiniciarNotasPendentesFechamentoDiario5minutos() {
        return docFiscalScheduler.create(new Runnable() {
            @Override
            public void run() {
                logger.debug("Inicio reiniciarNotasPendentesFechamentoDiario5minutos");
                try {
                   fechamentoDiarioBs.reiniciarNotasRejeitadas();
                } catch (Throwable e) {
                    logger.error("Erro ao reenviar notas pendentes no horário de fechamento diário.", e);
                }
                logger.debug("Fim reiniciarNotasPendentesFechamentoDiario5minutos");
            }
        }, 60L * 5, "TaskFerramentasMinuto");
    }

    /**
     * Stops each existing controller; the notNull checks make a call before iniciar do nothing.
     * References are not cleared, so a later iniciar restarts these same controllers with their
     * periods as first computed.
     */
    public void parar() {
        if (ValidatorUtils.notNull(schedulerHora)) {
            schedulerHora.stop();
        }
        if (ValidatorUtils.notNull(schedulerMinutoVinculacaoPeps)) {
            schedulerMinutoVinculacaoPeps.stop();
        }
        if (ValidatorUtils.notNull(schedulerMinutoconsultarNfesDest)) {
            schedulerMinutoconsultarNfesDest.stop();
        }
        if (ValidatorUtils.notNull(schedulerMinutomManifestarAutomaticoNfesDest)) {
            schedulerMinutomManifestarAutomaticoNfesDest.stop();
        }
        if (ValidatorUtils.notNull(schedulerReenvioNotasRejeitadasFechamentoDiario)) {
            schedulerReenvioNotasRejeitadasFechamentoDiario.stop();
        }
    }

    /**
     * Repeated calls create no duplicates: each controller is built only when its field is null
     * and started only when isRunning reports false. Building the addressed-NF-e controller
     * queries configuracaoBs, so an exception there ends this method before the manifestation and
     * closing tasks are created or started.
     */
    public void iniciar() {
        if (schedulerHora == null) {
            schedulerHora = obterSchedulerPorHora();
        }
        if (!schedulerHora.isRunning()) {
            schedulerHora.start();
        }
        if (schedulerMinutoVinculacaoPeps == null) {
            schedulerMinutoVinculacaoPeps = processarVinculacaoPeps30Minutos();
        }
        if (!schedulerMinutoVinculacaoPeps.isRunning()) {
            schedulerMinutoVinculacaoPeps.start();
        }
        if (schedulerMinutoconsultarNfesDest == null) {
            schedulerMinutoconsultarNfesDest = consultarNfesDestinadasService6minutos();
        }
        if (!schedulerMinutoconsultarNfesDest.isRunning()) {
            schedulerMinutoconsultarNfesDest.start();
        }
        if (schedulerMinutomManifestarAutomaticoNfesDest == null) {
            schedulerMinutomManifestarAutomaticoNfesDest = consultarNfesManifestacaoAutomatica5minutos();
        }
        if (!schedulerMinutomManifestarAutomaticoNfesDest.isRunning()) {
            schedulerMinutomManifestarAutomaticoNfesDest.start();
        }
        if (schedulerReenvioNotasRejeitadasFechamentoDiario == null) {
            schedulerReenvioNotasRejeitadasFechamentoDiario = reiniciarNotasPendentesFechamentoDiario5minutos();
        }
        if (!schedulerReenvioNotasRejeitadasFechamentoDiario.isRunning()) {
            schedulerReenvioNotasRejeitadasFechamentoDiario.start();
        }
    }
}

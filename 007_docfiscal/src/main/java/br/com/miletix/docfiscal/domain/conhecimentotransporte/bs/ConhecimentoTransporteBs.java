/*
 * Runs the CT-e (electronic transport document) emission cycle. Two scheduled tasks repeatedly
 * take pending transport documents from Oracle, build, sign and send a submission batch to SEFAZ,
 * and later query the receipts of batches already accepted. processarCte enriches each pending row
 * with many queries and groups rows by UF, environment and branch. It then numbers them through a
 * stored procedure, converts them to JAXB TCTe objects, validates them locally and sends the
 * signed XML, switching to SVC contingency when the normal service is unreachable and SVC answers.
 * numTransacoes links each access key to its ERP transaction, and most status writes pick an entry
 * or exit table depending on whether the CT-e is an annulment. Both scheduled entry points are
 * synchronized on the bean, so a send and a receipt query never overlap, and both stop early,
 * switching services off, when this host is not the default server.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.converter.ConhecimentoTransporteConverter;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.FinalidadeCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.information.CteRecepcao;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.validator.ConhecimentoTransporteValidator;
import br.com.miletix.docfiscal.domain.ct.cons.statserv.TRetConsStatServ;
import br.com.miletix.docfiscal.domain.ct.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEnviCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TRetEnviCTe;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.enuns.TipoDocumento;
import br.com.miletix.docfiscal.domain.mensagemadicional.MensagemAdicionalBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.ErroDeConexaoException;
import br.com.miletix.docfiscal.domain.nfe.service.LoteValidation;
import br.com.miletix.docfiscal.domain.nfe.service.SimplePair;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCte;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.domain.status.StatusBs;
import br.com.miletix.docfiscal.domain.util.qrcode.QrcodeBs;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.framework.util.NumberUtilsCustom;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import oracle.jdbc.OracleTypes;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Service
public class ConhecimentoTransporteBs extends BusinessService {

	/**
	 * Builds the shared JAXBContext from the package of the submission ObjectFactory; every
	 * marshal and unmarshal in the class uses it, except the status-reply parser, which builds its
	 * own.
	 */
	public ConhecimentoTransporteBs() {
		ObjectFactory factory = new ObjectFactory();
		try {
			// If the context cannot be built, the error is logged and bean creation fails.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(ConhecimentoTransporteBs.class);

	@Autowired
	private DocFiscalScheduler scheduler;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private CertificadoBs certificadoBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private StatusBs statusBs;

	@Autowired
	private LogProcessamentoCteBs logProcessamentoBs;

	@Autowired
	private ReciboConhecimentoTransporteBs consultaBs;

	@Autowired
	private ConhecimentoTransporteValidator validator;

	@Autowired
	private MensagemAdicionalBs mensagemAdicionalBs;

	@Autowired
	private ConfiguracaoTimeZone configTimeZone;

	@Autowired
	private NfeBs nfeBs;

	@Autowired
	private QrcodeBs qrcodeBs;

	/**
	 * Shared JAXB context for the submission schema; marshallers and unmarshallers are created
	 * from it on each call rather than kept, since only the context is documented by JAXB as
	 * thread-safe.
	 */
	private JAXBContext context;

	/**
	 * Handles of the two running tasks; both stay null until iniciarOuParar first starts them,
	 * which is why parar checks for null before asking whether they run.
	 */
	private DocFiscalSchedulerController envioScheduler;
	private DocFiscalSchedulerController consultaScheduler;

	/**
	 * Maps an access key with its emission-type digit masked to the ERP transaction number as
	 * text. preencherLote and adicionarTagsContingencia fill it; status updates, validation and
	 * XML saving read it. A CT-e with no entry yields null, and the callers that pass that to
	 * Long.parseLong then throw NumberFormatException.
	 */
	private HashMap<String, String> numTransacoes = new HashMap<String, String>();
	/**
	 * Moment this bean first entered contingency. It is set once and reused as dhCont for every
	 * later contingency CT-e, and it is cleared only when a batch is sent in normal mode.
	 */
	private Date dhEntradaEmContingencia;

	/**
	 * Always stops any running tasks first, so a second call after a configuration change restarts
	 * them instead of starting duplicates. They start again only when both the CT-e service flag
	 * and the general service flag are on.
	 */
	public void iniciarOuParar() {
		this.parar();
		if (this.getServidorConfiguracaoServicosAtivosCte() && getServidorGeralServicosAtivos()) {
			envioScheduler = getEnvioScheduler();
			envioScheduler.start();

			consultaScheduler = getConsultaScheduler();
			consultaScheduler.start();
		}
	}

	public void parar() {
		if (envioScheduler != null && envioScheduler.isRunning()) {
			envioScheduler.stop();
		}
		if (consultaScheduler != null && consultaScheduler.isRunning()) {
			consultaScheduler.stop();
		}
	}

	/**
	 * Task that queries receipts of accepted batches. Every exception is caught and logged, so a
	 * failed run ends only that run and the scheduler keeps going. The finally block requests a
	 * collection after each run, whether it failed or not.
	 */
	private DocFiscalSchedulerController getConsultaScheduler() {
		return this.scheduler.create(new Runnable() {

			@Override
			public void run() {
				try {
					ConhecimentoTransporteBs.log.debug("Consultando lotes CT-e");

					consultarLote();

					ConhecimentoTransporteBs.log.debug("Consulta de CT-e realizada");
				} catch (Exception e) {
					ConhecimentoTransporteBs.log.error("Erro ao consultar lote CT-e: ", e);
					return;
				} finally {
					System.gc();
					System.runFinalization();
				}
			}

		}, getServidorGeralIntervaloEnvio(), "TaskConsultaLoteConhecimentoTransporte");
	}

	/**
	 * Task that builds and sends batches. It handles failures the same way as the receipt task and
	 * uses the general send interval read from configuracaoBs.
	 */
	private DocFiscalSchedulerController getEnvioScheduler() {
		return this.scheduler.create(new Runnable() {

			@Override
			public void run() {
				try {
					ConhecimentoTransporteBs.log.debug("Enviando lotes CT-e");

					processarCte();

					ConhecimentoTransporteBs.log.debug("Processo de envio concluído");
				} catch (Exception e) {
					ConhecimentoTransporteBs.log.error("Erro ao processar CT-e: ", e);
					return;
				} finally {
					System.gc();
					System.runFinalization();
				}
			}
		}, configuracaoBs.getServidorGeralIntervaloEnvio(), "TaskProcessaConhecimentoTransporte");
	}

	/**
	 * Only the default server queries receipts; on any other host services are switched off and
	 * the run ends. A failure while listing the pending CT-es is logged at debug level and also
	 * ends the run.
	 */
	private synchronized void consultarLote() {
		if (!this.configuracaoBs.isServidorNfePadrao()) {
			log.warn(
					"Existem mais de um servidor Docfiscal instalado na rede. \n" + "O servidor padrão está no host {}.",
					configuracaoBs.meuIp());
			configuracaoBs.ativarServicos(false);
			return;
		}

		ListModel listModel = null;
		try {
			listModel = getCteAguardandoRetorno();
			log.debug("CTs a consultar na SEFAZ: {}", listModel.size());
		} catch (Exception e) {
			log.debug("Erro ao obter as notas do conhecimento de transporte", e);
			return;
		}

		// Grouping runs before the empty check, and for an empty list the map is simply empty.
		// Each receipt is then queried once with its whole group, and the parameters come from a
		// single member of that group.
		Map<String, Set<Model>> mapaAgrupadoPorRecibo = criarMapaAgrupadoPorRecibo(listModel);

		if (!CollectionUtils.isEmpty(listModel)) {
			log.debug("1.3.187");
			for (Map.Entry<String, Set<Model>> modelRecibo : mapaAgrupadoPorRecibo.entrySet()) {
				Set<Model> listaNotaFiscalPorRecibo = modelRecibo.getValue();
				Model modelParametros = obterModelParametrosCtRecibo(listaNotaFiscalPorRecibo);
				log.debug("[CTe] Consultando lote " + modelRecibo.getKey());
				consultaBs.consultarRecibo(modelParametros, TUf.fromValue(modelParametros.getStr("siglaUf")),
						listaNotaFiscalPorRecibo);
			}
		}
	}

	/**
	 * Reads the parameters from the first element the set's iterator returns, then stops at the
	 * break. All members share reciboCte, so that key is the same whichever element comes first.
	 * ambiente arrives as a number and is converted, e.g. 2.0 becomes "2". An empty set returns an
	 * empty Model.
	 */
	private Model obterModelParametrosCtRecibo(Set<Model> listaCtsPorRecibo) {
		Model model = new Model();
		for (Iterator iterator = listaCtsPorRecibo.iterator(); iterator.hasNext();) {
			Model ct = (Model) iterator.next();
			model.add("codigo", ct.getStr("codigo"));
			model.add("ambiente", String.valueOf(ct.getDou("ambiente").intValue()));
			model.add("siglaUf", ct.getStr("siglaUf"));
			model.add("reciboCte", ct.getStr("reciboCte"));
			model.add("tipo", DocfiscalEnums.TipoNf.get(ct.getStr("tipo")).getCodigo());
			break;
		}
		return model;
	}

	/**
	 * Builds a map from receipt to its set of rows. Example: rows r1 and r2 with receipt A and r3
	 * with receipt B give {A: {r1, r2}, B: {r3}}. For a receipt already seen, the existing set is
	 * extended and the fresh set made at the top of the loop is dropped. Rows with a null receipt
	 * share the null key, which HashMap allows.
	 */
	private Map<String, Set<Model>> criarMapaAgrupadoPorRecibo(ListModel listModel) {
		Map<String, Set<Model>> mapaAgrupadoPorRecibo = new HashMap<String, Set<Model>>();
		for (Model modelAAgrupar : listModel) {
			Set<Model> listaRecibo = new HashSet<Model>();
			String reciboCte = modelAAgrupar.getStr("reciboCte");

			if (mapaAgrupadoPorRecibo.containsKey(reciboCte)) {
				listaRecibo = mapaAgrupadoPorRecibo.get(reciboCte);
				listaRecibo.add(modelAAgrupar);
			} else {
				listaRecibo.add(modelAAgrupar);
			}
			mapaAgrupadoPorRecibo.put(reciboCte, listaRecibo);
		}
		return mapaAgrupadoPorRecibo;
	}

	private ListModel getCteAguardandoRetorno() {
		return listOracle("listar-cte-aguardando-retorno.sql");
	}

	/**
	 * Returns true when the count query reports at least one row (qt > 0) for the transaction and
	 * movement. preencherLote calls it after numbering to decide whether the CT-e stays in the
	 * batch.
	 */
	public Boolean consumiuNumCte(String numTransacao, String movimento) {
		Model model = new Model();
		model.add("numtransacao", numTransacao);
		model.add("movimento", movimento);
		log.debug("consultando consumo de numero de nota cte {}", model);
		return findOracle("consumiu-num-nota-cte.sql", model).getInt("qt") > 0;
	}

	/**
	 * Send cycle: list the pending rows, enrich them, group them by (UF, environment, branch),
	 * then for each group build, number, mark and locally validate a batch before sending it. When
	 * a group's batch comes back null or with no CT-e, the method returns, so any remaining groups
	 * wait for the next scheduled run.
	 */
	public synchronized void processarCte() {
		if (!this.configuracaoBs.isServidorNfePadrao()) {
			log.warn(
					"Existem mais de um servidor Docfiscal instalado na rede. \n" + "O servidor padrão está no host {}.",
					configuracaoBs.meuIp());
			configuracaoBs.ativarServicos(false);
			return;
		}

		ListModel listaConhecimentos = listarConhecimentoTransporte();
		log.debug("Conhecimentos de frete a ser enviados: {}", listaConhecimentos.size());

		if (ValidatorUtils.notEmpty(listaConhecimentos)) {
			log.debug("1.3.187");
			ListModel loteCtsEnviar = acrescentarDadosConhecimento(listaConhecimentos);

			log.info("Preparando para enviar: {} CT-es", loteCtsEnviar.size());
			Map<SimplePair, ListModel> cabecalhos = agruparCabecalhos(loteCtsEnviar);
			for (Map.Entry<SimplePair, ListModel> pair : cabecalhos.entrySet()) {
				ListModel list = pair.getValue();

				TEnviCTe lote = null;
				String ambiente = pair.getKey().getAmbiente();

				// When the branch may not emit in this environment, each row of the group gets a
				// local error and is removed from the list before the batch is built. The removals
				// are done after the loop because that loop is still walking the same list.
				if (!this.configuracaoBs.validarPermissaoEmissaoDocumentoEmProducao(ambiente)) {
					Set<String> transacoesARemover = new HashSet<String>();
					for (Model model : list) {
						String numeroTransacao = FormatUtils.formatDouble(model.getStr("numtransvenda"), 0);
						DocfiscalEnums.TipoCt tipoCt = DocfiscalEnums.TipoCt.get(model.getStr("tipo"));

						removerErrosLocais(Models.newModel().add("numeroTransacao", numeroTransacao));
						registraErrosLocais(numeroTransacao, null, tipoCt,
								DocfiscalEnums.TipoSituacaoCte.EMISSAO_DOCUMENTO_PRODUCAO_INDEVIDAMENTE);

						transacoesARemover.add(numeroTransacao);
					}
					if (!CollectionUtils.isEmpty(transacoesARemover)) {
						for (String transacao : transacoesARemover) {
							removerTransacoesNotasReprovadas(transacao, list);
						}
					}
				}

				// preencherLote returns null only for an empty list. Otherwise it returns a batch,
				// possibly with no CT-e, that holds only the rows that were numbered and whose
				// number was confirmed.
				lote = preencherLote(list);

				if (lote == null) {
					log.error("######## ERRO: preencherLote() retornou um lote nulo ######## ");
					return;
				}

				// The batch number comes from the sequence query, padded to 15 digits. The version
				// is fixed at 3.00, the same layout value that atualizarStatus writes.
				lote.setIdLote(obterProximoNumeroLote());
				lote.setVersao("3.00");

				// Every CT-e is marked in-processing before validation. If that fails, the whole
				// batch is reset for a later send, but processing still continues with the same
				// batch.
				try {
					mudarStatusParaEmProcessamento(lote);
				} catch (RuntimeException ex) {
					log.error(
							"######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA EM PROCESSAMENTO, REINICIANDO STATUS DAS NOTAS ########",
							ex);
					reiniciarNotasNoLoteParaNovoEnvio(lote);
					gerarLogProcessamento(lote.getCTe(), "Erro ao mudar status da nota fiscal para em processamento");
				}
				// Validation removes failing CT-es from lote.getCTe() in place, and the JAXB list
				// is live, so ctes below holds only the CT-es that passed.
				try {
					removeCtesComErroDoLote(lote, validadorCte());
				} catch (Exception ex) {
					log.error("######## ERRO INESPERADO AO TENTAR VALIDAR CTE's DO LOTE, REINICIANDO STATUS ########",
							ex);
					reiniciarNotasNoLoteParaNovoEnvio(lote);
					gerarLogProcessamento(lote.getCTe(), "Erro ao tentar validar CT-e do lote.");
				}

				List<br.com.miletix.docfiscal.domain.ct.envi.TCTe> ctes = lote.getCTe();
				if (CollectionUtils.isEmpty(ctes)) {
					log.info("Lote vazio, aguardando novas CT-e");
					return;
				}

				// The do-while repeats only when prepararContigencia chooses to retry in SVC
				// contingency. The model is refilled at the top of each pass because
				// consultarStatusSVC overwrites its estado with the contingency type.
				boolean enviarNovamente = false;
				Model model = Models.newModel();
				do {
					enviarNovamente = false;
					TUf estado = TUf.fromValue(pair.getKey().getEstado());
					String filial = pair.getKey().getFilial();

					model.add("estado", estado.name());
					model.add("ambiente", ambiente);
					model.add("filial", filial);
					model.add("servico", DocfiscalEnums.TipoServico.CTE.getCodigo());
					try {

						// In contingency the CT-es get a new tpEmis, check digit and QR code
						// before marshalling, while FSDA and EPEC ones are taken out of the batch
						// instead.
						if (configuracaoBs.getServidorCTeEmContingencia(filial)) {
							adicionarTagsContingencia(ctes, estado, filial);
						} else {
							gerarLogProcessamento(lote.getCTe(), "Nota fiscal será enviada em modo normal.");
							dhEntradaEmContingencia = null;
						}

						try {
							String recepcaoUri = urlRecepcao(model, ambiente);
							if (!ValidatorUtils.notNull(recepcaoUri)) {
								throw new PCFException(ModelError.ERROR_NOT_EXPECTED,
										"Os web services não foram cadastrados na tela de configuração.");
							}

							// The order matters: the batch is marshalled, then signed with the
							// branch's certificate, then sent. enviarLote also logs the reply and
							// moves accepted CT-es to awaiting-return.
							CteRecepcao cteRecepcao = new CteRecepcao(recepcaoUri, estado.getIbgeCode(), filial);
							StringResult result = new StringResult();
							Marshaller marshaller = null;
							marshaller = tranformarEmXml(lote, result, marshaller);
							String docsAssinados = assinar(filial, result);
							enviarLote(cteRecepcao, marshaller, docsAssinados, lote);
						} catch (ErroDeConexaoException e) {
							log.error("Erro de conexão ao enviar cte", e);
							throw new ErroDeConexaoException(e);
						} catch (Exception e) {
							log.error("Erro ao enviar cte", e);
							reiniciarNotasNoLoteParaNovoEnvio(lote);
						}
					} catch (ErroDeConexaoException e) {
						boolean servidorSefazAtivo = consultarStatus(model);
						if (!servidorSefazAtivo) {
							enviarNovamente = prepararContigencia(lote, ctes, enviarNovamente, model, e,
									servidorSefazAtivo);
						} else {
							if (configuracaoBs.getServidorCTeEmContingencia(filial)) {
								log.info("Erro de conexão com o SVC.", e);
								reiniciarNotasNoLoteParaNovoEnvio(lote);
								for (TCTe cte : ctes) {
									gerarLogProcessamento(cte, "Erro de conexão com o SVC.");
									gerarLogProcessamento(cte, "Erro ao consultar notas em contingência");
									gerarLogProcessamento(cte,
											"O envio para o servidor de contingência falhou mas o servidor normal ainda está ativo.");
									gerarLogProcessamento(cte, "A nota será reenviada ambiente normal");
								}
								configuracaoBs.setServidorCTeEmContingencia(filial, false);
							} else {
								reiniciarNotasNoLoteParaNovoEnvio(lote);
							}
						}
					} catch (Exception ex) {
						log.error(
								"######## ERRO INESPERADO AO TENTAR ENVIAR, REINICIANDO STATUS DAS NOTAS ########", ex);
						reiniciarNotasNoLoteParaNovoEnvio(lote);
						gerarLogProcessamento(lote.getCTe(), "Erro no envio das notas fiscais");
					}
				} while (enviarNovamente);
			}
		}
	}

	/**
	 * In contingency the lookup key is the state's configured contingency type (SVCRS or SVCSP)
	 * instead of the UF. The method returns whatever getRecepcaoUri gives, and processarCte treats
	 * null as web services not registered.
	 */
	private String urlRecepcao(Model model, String ambiente) {
		String recepcaoUri = null;
		if (configuracaoBs.getServidorCTeEmContingencia(model.getStr("filial"))) {
			Model modelUri = configuracaoBs
					.obterTipoContingenciaPorEstado(Models.newModel().add("estado", model.getStr("estado")));

			recepcaoUri = configuracaoBs.getRecepcaoUri(modelUri.getStr("tipocontingenciacte"), ambiente,
					DocfiscalEnums.TipoServico.CTE);
		} else
			recepcaoUri = configuracaoBs.getRecepcaoUri(model.getStr("estado"), ambiente,
					DocfiscalEnums.TipoServico.CTE);
		return recepcaoUri;
	}

	/**
	 * Rewrites each CT-e for SVC contingency, or removes it when it already carries FSDA or EPEC.
	 * Those get a justification and dhCont, are reset to situation 0 and leave the batch through
	 * the iterator; the JAXB list is live, so the batch shrinks too. The rest get the SVC tpEmis
	 * code, a new cDV, a fresh QR code, log entries and persisted contingency data.
	 */
	private void adicionarTagsContingencia(List<TCTe> ctes, TUf estado, String filial) {
		if (dhEntradaEmContingencia == null) {
			dhEntradaEmContingencia = new Date();
		}

		TCTe cte = null;
		for (Iterator<TCTe> it = ctes.iterator(); it.hasNext();) {
			cte = it.next();
			// Looked up for each CT-e even though estado is the same for the whole batch; the
			// result chooses between SVCRS and SVCSP. A type matching neither leaves tpEmis
			// unchanged.
			Model modelSvc = configuracaoBs
					.obterTipoContingenciaPorEstado(Models.newModel().add("estado", estado.name()));

			TCTe.InfCte infCte = cte.getInfCte();
			TCTe.InfCte.Ide ide = infCte.getIde();
			if (ide.getTpEmis().equals(String.valueOf(TipoEmissaoCte.FSDA.getCodigo()))
					|| ide.getTpEmis().equals(String.valueOf(TipoEmissaoCte.EPEC.getCodigo()))) {

				ide.setXJust("SEFAZ DE ORIGEM INDISPONIVEL");

				ide.setDhCont(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA).format(dhEntradaEmContingencia));

				reiniciarCteParaNovoEnvio(cte);
				it.remove();
				continue;
			}

			// The mapping is removed before the rewrite and put back later under the key read from
			// the Id afterwards, so it follows any change the converter makes to the Id outside
			// the masked digit.
			String numTransacao = numTransacoes
					.remove(obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(infCte.getId())));

			if (modelSvc.getStr("tipocontingenciacte").equals("SVCRS")) {
				ide.setTpEmis(String.valueOf(TipoEmissaoCte.SVCRS.getCodigo()));
			} else if (modelSvc.getStr("tipocontingenciacte").equals("SVCSP")) {
				ide.setTpEmis(String.valueOf(TipoEmissaoCte.SVCSP.getCodigo()));
			}

			String msgContingencia = "Documento será enviado em contingência " + modelSvc.getStr("tipocontingenciacte");
			logProcessamentoBs.gerarLogProcessamento(numTransacao, msgContingencia);

			// gerarChaveCompleta's result becomes the cDV. The Id is read again afterwards for the
			// stored key and for the log.
			String cdv = ConhecimentoTransporteConverter.gerarChaveCompleta(infCte);
			String chaveCompleta = StringUtilsCustom.removeNonNumber(infCte.getId());
			ide.setCDV(cdv);
			logProcessamentoBs.gerarLogProcessamento(numTransacao, "Documento " + cte.getInfCte().getId());
			gerarLogProcessamento(cte, msgContingencia);

			numTransacoes.put(obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(chaveCompleta)),
					numTransacao);

			// The QR code must be regenerated because obterQrcode decides contingency from tpEmis,
			// which has just changed.
			gerarGrupoQrCode(filial, cte);

			// movimento carries tpCTe, which atualizarDadosContingencia maps through TipoNf.get to
			// choose the exit or entry table.
			Model contingenciaModel = Models.newModel();
			contingenciaModel.add("numTransacao", numTransacao);
			contingenciaModel.add("tipoEmissao", ide.getTpEmis());
			contingenciaModel.add("justificativacontingencia", ide.getXJust());
			contingenciaModel.add("dhContingencia", dhEntradaEmContingencia);
			contingenciaModel.add("chaveNfe", chaveCompleta);
			contingenciaModel.add("movimento", ide.getTpCTe());
			atualizarDadosContingencia(contingenciaModel);
		}
	}

	/**
	 * Builds the check that removeCtesComErroDoLote runs on each CT-e. It clears the transaction's
	 * previous local errors, then runs the validator. A failing CT-e gets its errors recorded and
	 * returns false, so it is dropped from the batch.
	 */
	private LoteValidation validadorCte() {
		return new LoteValidation() {
			@Override
			public boolean validateCte(TCTe ct) {
				gerarLogProcessamento(ct, "Iniciando a validação local");

				String chave = ct.getInfCte().getId();
				String numeroTransacao = numTransacoes
						.get(obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(chave)));

				removerErrosLocais(Models.newModel().add("numeroTransacao", numeroTransacao));

				List<ValidationError> erros = valida(ct);

				if (!CollectionUtils.isEmpty(erros)) {
					registraErrosLocais(ct, erros);
					gerarLogProcessamento(ct, "CT-e reprovada localmente");
					gerarLogProcessamento(ct, "CT-e removida do lote");
					return false;
				}
				gerarLogProcessamento(ct, "Enviando CT-e para Sefaz");
				return true;
			}
		};
	}

	/**
	 * Package-private builder for status-query parameters. The branch goes in under codigoFilial,
	 * which is the key consultarStatusCte reads.
	 */
	Model paramsConsStatus(String siglaUf, String ambiente, String filial) {
		Model paramConsulta = Models.newModel();
		paramConsulta.add("servico", DocfiscalEnums.TipoServico.CTE.getCodigo());
		paramConsulta.add("ambiente", ambiente);
		paramConsulta.add("estado", siglaUf);
		paramConsulta.add("codigoFilial", filial);
		return paramConsulta;
	}

	/**
	 * Returns true only when the reply code equals SERVICO_EM_OPERACAO. Code 999, or any exception
	 * from the URI lookup or the query, gives false. As a side effect it stores the status URI in
	 * the caller's model under uri.
	 */
	public boolean consultarStatus(Model model) {
		try {
			model.add("uri", configuracaoBs.getConsultaStatusUri(model));
			Model paramConsulta = paramsConsStatus(model.getStr("estado"), model.getStr("ambiente"),
					model.getStr("filial"));
			paramConsulta.add("uri", model.getStr("uri"));
			log.info("Dados para consulta do status: {}.", paramConsulta);
			Model status = consultarStatusCte(paramConsulta);
			log.info("Retorno da consulta do status: {}.", status);
			if ("999".equals(status.getStr("code"))) {
				throw new RuntimeException("Não foi possível consultar o status");
			}
			return DocfiscalEnums.TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(status.getStr("code"));
		} catch (Exception e) {
			return false;
		}

	}

	private Model consultarStatusCte(Model model) {
		TUf uf = TUf.fromValue(model.getStr("estado"));
		DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(model.getStr("ambiente"));

		return statusBs.statusServicoCte(uf, DocfiscalEnums.TipoServico.CTE, ambiente, model.getStr("codigoFilial"),
				model.getStr("uri"));
	}

	/**
	 * Unlike consultarStatus, exceptions propagate to the caller. It changes the caller's model:
	 * estado becomes the contingency type, used to find the status URI, while the query itself
	 * uses that contingency row's sigla. Both in-operation and being-deactivated count as active.
	 */
	public boolean consultarStatusSVC(Model model) {
		Model tpContingencia = configuracaoBs.obterTipoContingenciaPorEstado(model);
		model.add("estado", tpContingencia.getStr("tipocontingenciacte"));
		model.add("uri", configuracaoBs.getConsultaStatusUri(model));
		Model paramConsulta = paramsConsStatus(tpContingencia.getStr("sigla"), model.getStr("ambiente"),
				model.getStr("filial"));
		paramConsulta.add("uri", model.getStr("uri"));
		log.info("Dados para consulta do status: {}.", paramConsulta);
		Model status = consultarStatusCte(paramConsulta);
		log.info("Retorno da consulta do status: {}.", status);
		if ("999".equals(status.getStr("code"))) {
			throw new RuntimeException("Não foi possível consultar o status");
		}
		return DocfiscalEnums.TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(status.getStr("code"))
				|| DocfiscalEnums.TipoSituacaoNfe.SERVICO_EM_DESATIVACAO.toString().equals(status.getStr("code"));
	}

	/**
	 * Decides whether to retry in SVC contingency after a connection error; an exception from the
	 * SVC check counts as SVC inactive. A retry needs automatic SVC sending enabled and SVC
	 * active; then the branch is flagged in contingency and true is returned. Otherwise the flag
	 * is cleared, the batch is reset, four log lines record which condition failed, and the
	 * incoming enviarNovamente is returned.
	 */
	private boolean prepararContigencia(TEnviCTe lote, List<TCTe> ctes, boolean enviarNovamente, Model model,
			ErroDeConexaoException e, boolean servidorSefazAtivo) {
		boolean envioAutomaticoContingenciaSvcAtivo = configuracaoBs.envioAutomaticoContingenciaSvcAtivo();
		boolean servidorContingenciaSvcAtivo = false;
		try {
			servidorContingenciaSvcAtivo = consultarStatusSVC(model);
		} catch (Exception consultarStatusException) {
			log.error("Erro aon consultar status da contingencia SVC", consultarStatusException);
			servidorContingenciaSvcAtivo = false;
		}
		log.error("Erro de conexão nas notas", e);
		if (envioAutomaticoContingenciaSvcAtivo && servidorContingenciaSvcAtivo) {
			configuracaoBs.setServidorCTeEmContingencia(model.getStr("filial"), true);

			gerarLogProcessamento(ctes, "Servidor do Sefaz normal não está ativo, tentando enviar em contingência.");
			log.info("Servidor do Sefaz normal não está ativo, tentando enviar em contingência.");

			enviarNovamente = true;
			if (dhEntradaEmContingencia == null)
				dhEntradaEmContingencia = new Date();
		} else {
			configuracaoBs.setServidorCTeEmContingencia(model.getStr("filial"), false);
			reiniciarNotasNoLoteParaNovoEnvio(lote);
			gerarLogProcessamento(lote.getCTe(), "Não é possível enviar notas em contingência");
			// This method is reached only from the branch where the status check returned false,
			// so servidorSefazAtivo is false here and this line reads "não".
			gerarLogProcessamento(lote.getCTe(), "Servidor SEFAZ " + (servidorSefazAtivo ? "" : "não") + " está ativo");
			gerarLogProcessamento(lote.getCTe(), "Envio automático de contingência SVC "
					+ (envioAutomaticoContingenciaSvcAtivo ? "" : "não") + " está ativo");
			gerarLogProcessamento(lote.getCTe(), "Servidor de contingência SVC "
					+ (servidorContingenciaSvcAtivo ? "" : "não") + " está ativo");
			log.info("Não é possível enviar notas em contingência");
		}
		return enviarNovamente;
	}

	private void gerarLogProcessamento(List<TCTe> cTes, String mensagem) {
		for (TCTe cte : cTes) {
			gerarLogProcessamento(cte, mensagem);
		}
	}

	/**
	 * The iterator's remove is used so CT-es can be dropped while walking the batch's own list.
	 */
	private void removeCtesComErroDoLote(TEnviCTe lote, LoteValidation loteValidation) {
		List<TCTe> ctes = lote.getCTe();
		for (Iterator<TCTe> iterator = ctes.iterator(); iterator.hasNext();) {
			TCTe cte = iterator.next();
			if (!loteValidation.validateCte(cte))
				iterator.remove();
		}
	}

	/**
	 * Returns an empty list when the CT-e is valid. On failure the validator's errors are copied
	 * before reset() runs, so the returned list does not depend on the validator's later state.
	 * reset() runs only on this path.
	 */
	private List<ValidationError> valida(TCTe cte) {
		if (validator.isValid(cte)) {
			return new ArrayList<ValidationError>();
		}
		List<ValidationError> erros = new ArrayList<ValidationError>(validator.getErros());
		validator.reset();
		return erros;
	}

	/**
	 * The log key is the CT-e's nCT number, taken from the document itself rather than from
	 * numTransacoes, so it works even for CT-es with no mapping.
	 */
	public void gerarLogProcessamento(TCTe cte, String mensagem) {
		TCTe.InfCte.Ide identificacao = cte.getInfCte().getIde();
		String numeroTransacao = identificacao.getNCT();

		logProcessamentoBs.gerarLogProcessamento(numeroTransacao, mensagem);
	}

	/**
	 * For each CT-e it finds the transaction through numTransacoes and chooses movement E for
	 * ANULACAO_VALORES and S otherwise. It then records a send attempt and writes situation 1001
	 * with the key and the QR code stripped of its CDATA wrapper. gerarGrupoQrCode must already
	 * have run, because infCTeSupl is read without a null check.
	 */
	private void mudarStatusParaEmProcessamento(TEnviCTe lote) {
		for (TCTe cte : lote.getCTe()) {

			String chave = cte.getInfCte().getId();
			String numeroTransacao = numTransacoes.get(obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(chave)));

			String situacao = "1001";
			String tpCTe = cte.getInfCte().getIde().getTpCTe();

			String qrCode = XmlUtils.removeMarcacaoCDATA(cte.getInfCTeSupl().getQrCodCTe());

			DocfiscalEnums.TipoCt tpMovimento = DocfiscalEnums.TipoCt
					.get((tpCTe.equals(FinalidadeCte.ANULACAO_VALORES.getCodigoStr()) ? "E" : "S"));
			atualizarTentativaEnvioParaRejeicao(tpMovimento, numeroTransacao);

			atualizarStatus(numeroTransacao, chave, situacao, tpMovimento, qrCode);
		}
	}

	/**
	 * Turns a group's rows into TCTe objects. For each row it gets number and series from the
	 * stored procedure and computes emission and contingency times for the emitter's UF. It then
	 * converts the row, stores the cCT, confirms the number was consumed, adds the QR group and
	 * registers the key. Rows failing any step are removed after the loop, since the for-each is
	 * still walking that list.
	 */
	private TEnviCTe preencherLote(ListModel list) {
		if (!CollectionUtils.isEmpty(list)) {
			TEnviCTe lote = new TEnviCTe();
			List<br.com.miletix.docfiscal.domain.ct.envi.TCTe> listaCt = lote.getCTe();
			Set<String> transacoesARemover = new HashSet<String>();
			for (Model model : list) {
				String numeroTransacao = FormatUtils.formatDouble(model.getStr("numtransvenda"), 0);
				String movimento = model.getStr("tipo");
				String filial = model.getStr("filial");
				boolean codNumericoAleatorio = gerarCodigoNumericoAleatorio(filial);

				// These errors are attached by acrescentarDadosConhecimento when the
				// additional-message lookup fails. They are logged here, but the row is still
				// processed.
				if (model.hasErrors()) {
					logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
							"Erro ao buscar mensagem adicional: " + model.getErrorDetails());
				}

				logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
						"Processando pelo servidor de ip: " + obterIp());
				logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Buscando as informações do CT");

				DocfiscalEnums.TipoCt tipoCt = DocfiscalEnums.TipoCt.get(model.getStr("tipo"));
				try {
					Model proxNumeroSerie = obterProximoNumeroCte(model);
					log.debug("Numero e série gerados para CT-e " + proxNumeroSerie.toString()
							+ "para a transacao " + numeroTransacao);

					Long resultado = NumberUtilsCustom.toLong(proxNumeroSerie.getStr("resultado"));
					String mensagem = proxNumeroSerie.getStr("mensagem");
					// A number is usable only when the procedure's result is zero or negative;
					// obterProximoNumeroCte already blanks the number when the result is above
					// zero. Example: result 3 goes to the else branch and is rejected as
					// NOTA_REPROVADA_LOCAL_SERIE_SEM_UF_COLETA.
					if (!CollectionUtils.isEmpty(proxNumeroSerie) && resultado <= 0) {
						String numeroNota = proxNumeroSerie.getStr("numero");
						String numeroSerie = proxNumeroSerie.getStr("serie");

						proxNumeroSerie.add("numeroNota", numeroNota);
						proxNumeroSerie.add("serie", numeroSerie);

						try {
							String dhEmi = configTimeZone
									.getDhEmiTimeZone(
											new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE)
													.format(model.getModel("identificacao").getDate("dataHoraEmissao")),
											model.getModel("emitente").getStr("siglaUf"));
							model.getModel("identificacao").add("novaDataHoraEmissao", dhEmi);

							// The contingency time uses the stored dthoraContingencia when present
							// and the current time otherwise.
							Date dataCont = ValidatorUtils
									.notNull(model.getModel("identificacao").getDate("dthoraContingencia"))
											? model.getModel("identificacao").getDate("dthoraContingencia")
											: new Date();
							String dhCont = configTimeZone.getDhEmiTimeZone(
									new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(dataCont),
									model.getModel("emitente").getStr("siglaUf"));
							model.getModel("identificacao").add("novaDataHoraEmissaoCont", dhCont);
							log.debug("Data de emissao horario de verão: " + dhEmi);
						} catch (Exception e) {
							log.error("Erro ao gerar novo dhEmi com o horário de verão", e);
							model.getModel("identificacao").add("novaDataHoraEmissao", FormatUtils.formatDate(
									model.getModel("identificacao").getDate("dataHoraEmissao"), "yyyy-MM-dd'T'HH:mm:ss"));
						}

						TCTe cte = ConhecimentoTransporteConverter.convert(model, proxNumeroSerie,
								codNumericoAleatorio, obterIp());

						// The cCT in the key is saved before the consumption check, so it is
						// stored even for rows that are removed just below.
						gravarCodigoNumericoChave(model.getLong("numtransvenda"), model.getStr("tipo"), cte.getInfCte().getIde().getCCT());

						// When the number was not consumed, the CT-e is left out of the batch and
						// its transaction is queued for removal, without recording a local error.
						if (!consumiuNumCte(String.valueOf(numeroTransacao), movimento)) {
							numeroNota = null;
							numeroSerie = null;

							proxNumeroSerie.add("numeroNota", numeroNota);
							proxNumeroSerie.add("serie", numeroSerie);

							logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
									"Não foi possível consumir novo numerador, verifique o log.");
							transacoesARemover.add(numeroTransacao);
							continue;
						}
						logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Número e série atribuídos");

						gerarGrupoQrCode(filial, cte);
						listaCt.add(cte);
						String chave = StringUtilsCustom.removeNonNumber(cte.getInfCte().getId());
						// Only CT-es that made it into the batch are registered here; later status
						// updates find them by this masked key.
						numTransacoes.put(obterChaveDeAcessoSemTipoDeEmissao(chave), numeroTransacao);
					} else {
						removerErrosLocais(Models.newModel().add("numeroTransacao", numeroTransacao));
						registraErrosLocais(numeroTransacao, null, tipoCt,
								DocfiscalEnums.TipoSituacaoCte.NOTA_REPROVADA_LOCAL_SERIE_SEM_UF_COLETA);

						transacoesARemover.add(numeroTransacao);

						logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
								"Não foi possível consumir novo numerador");
						logProcessamentoBs.gerarLogProcessamento(numeroTransacao, " -> " + mensagem);

						log.error("Ocorreu um erro ao obter próximo numerador: {}", mensagem);
					}
				} catch (Exception e) {
					removerErrosLocais(Models.newModel().add("numeroTransacao", numeroTransacao));
					registraErrosLocais(numeroTransacao, null, tipoCt,
							DocfiscalEnums.TipoSituacaoCte.NOTA_REPROVADA_LOCAL_MONTAR_LOTE);

					transacoesARemover.add(numeroTransacao);
					log.error("Exceção ao montar o lote:", e);
				}
			}
			if (!CollectionUtils.isEmpty(transacoesARemover)) {
				for (String numTransacao : transacoesARemover) {
					removerTransacoesNotasReprovadas(numTransacao, list);
				}
			}
			log.debug(lote.getCTe().size() + " notas no  lote apos criação");
			return lote;
		}
		return null;
	}

	/**
	 * The QR text is wrapped in CDATA here. mudarStatusParaEmProcessamento strips the wrapper
	 * before saving the text, and the outgoing XML later goes through
	 * removerCaractereInvalidoQrcode.
	 */
	private void gerarGrupoQrCode(String codigoFilial, TCTe cte) {
		String qrCode = obterQrcode(codigoFilial, cte);

		TCTe.InfCTeSupl infCTeSupl = new TCTe.InfCTeSupl();
		infCTeSupl.setQrCodCTe("<![CDATA[" + qrCode + "]]>");

		cte.setInfCTeSupl(infCTeSupl);
	}

	/**
	 * Builds the QR parameters from the CT-e itself. The access key is the Id without its CTe
	 * prefix, and contingency is true when tpEmis is 4 or 5. The UF comes from the numeric cUF,
	 * and the address is the configured QR URI for that UF and environment.
	 */
	private String obterQrcode(String codigoFilial, TCTe cte) {
		Model parametros = Models.newModel();
		parametros.add("chaveAcesso", cte.getInfCte().getId().replace("CTe", ""));

		boolean isContingencia = "4".equals(cte.getInfCte().getIde().getTpEmis())
				|| "5".equals(cte.getInfCte().getIde().getTpEmis());

		parametros.add("contingencia", isContingencia);
		parametros.add("tipoAmbiente", cte.getInfCte().getIde().getTpAmb());
		parametros.add("codigoFilial", codigoFilial);
		parametros.add("tipoServico", DocfiscalEnums.TipoServico.CTE);

		String uf = TUf.getByCode(Integer.parseInt(cte.getInfCte().getIde().getCUF())).value();

		String qrcodeUri = configuracaoBs.getQrcodeUri(uf, parametros.getStr("tipoAmbiente"), DocfiscalEnums.TipoServico.CTE);
		parametros.add("endereco", qrcodeUri);

		String qrCode = qrcodeBs.gerarQRCode(parametros);
		return qrCode;
	}

	/**
	 * Throws NumberFormatException when the CT-e has no entry in numTransacoes, because parseLong
	 * then receives null.
	 */
	private Long getNumTransacao(TCTe cte) {
		return Long.parseLong(
				numTransacoes.get(obterChaveDeAcessoSemTipoDeEmissao(StringUtilsCustom.removeNonNumber(cte.getInfCte().getId()))));
	}

	/**
	 * Only the literal text CTe is removed, so any other non-digit stays, unlike the
	 * removeNonNumber calls used elsewhere.
	 */
	private String getNumerosChaveCt(TCTe cte) {
		return cte.getInfCte().getId().replaceAll("CTe", "");
	}

	/**
	 * Records a validation failure. It counts the cCT as rejected and sets NOTA_REPROVADA_LOCAL on
	 * the transaction, then inserts one error row per distinct code, keeping the first error of
	 * each. Example: codes 5, 5 and 7 give two inserts, for 5 and 7. A failed insert is logged at
	 * debug level and the next code is tried.
	 */
	private void registraErrosLocais(TCTe ct, List<ValidationError> erros) {
		TotalCte.adicionarCteReprovada(ct.getInfCte().getIde().getCCT());

		String tpCTe = ct.getInfCte().getIde().getTpCTe();
		DocfiscalEnums.TipoCt tpMovimento = DocfiscalEnums.TipoCt
				.get((tpCTe.equals(FinalidadeCte.ANULACAO_VALORES.getCodigoStr()) ? "E" : "S"));

		gerarLogProcessamento(ct, "CT-e com erros locais");
		atualizarStatus(getNumTransacao(ct).toString(), getNumerosChaveCt(ct),
				DocfiscalEnums.TipoSituacaoCte.NOTA_REPROVADA_LOCAL.toString(), tpMovimento, null);

		HashMap<Integer, ValidationError> insertedErrors = new HashMap<Integer, ValidationError>();
		for (ValidationError erro : erros) {
			int cod = erro.getCode();
			long codAux = erro.getCodigoAuxiliar();
			if (insertedErrors.containsKey(cod)) {
				continue;
			}
			insertedErrors.put(cod, erro);

			Model params = Models.newModel();
			params.add("numTransacao", getNumTransacao(ct));
			params.add("codMensagem", cod);
			params.add("codAuxiliar", codAux);

			try {
				changeAllOracle("registrar-erro-cte.sql", params);
			} catch (Exception e) {
				log.debug("Erro ao registrar erro local: {}", e.getMessage());
			}
		}
	}

	/**
	 * Logs the local rejection and writes the given situation with no QR code;
	 * registraErrosLocais(String, ...) calls it before inserting the error row.
	 */
	public void adicionaComErrosLocais(String numTransacao, String numerosChaveNf, String situacaoCte,
			DocfiscalEnums.TipoCt tipoCt) {
		logProcessamentoBs.gerarLogProcessamento(numTransacao, "Cte reprovada localmente ");
		atualizarStatus(numTransacao, numerosChaveNf, situacaoCte, tipoCt, null);
	}

	/**
	 * Inserts every error, duplicates included, and lets database failures propagate to the
	 * caller.
	 */
	private void adicionarErrosLocais(String numeroTransacao, List<ValidationError> erros) {
		for (ValidationError validationError : erros) {
			int cod = validationError.getCode();
			long codAux = validationError.getCodigoAuxiliar();
			changeAllOracle("registrar-erro-cte.sql",
					Models.newModel().add("numTransacao", numeroTransacao).add("codMensagem", cod).add("codAuxiliar", codAux));
		}
	}

	/**
	 * Marks each CT-e of the re-read batch as sent, with the SEFAZ reply code. The receipt is kept
	 * only when cStat equals LOTE_RECEBIDO; any other code leaves it empty, and an accepted reply
	 * without infRec stores 0. The table is chosen by annulment versus other purposes, the key is
	 * counted as processed, and the signed XML is saved.
	 */
	private void alteraStatusParaAguardandoRetorno(TRetEnviCTe retornoSefaz, TEnviCTe lote) {
		String recibo = "";

		if (retornoSefaz.getCStat().equals(DocfiscalEnums.TipoSituacaoCte.LOTE_RECEBIDO.toString())) {
			try {
				recibo = retornoSefaz.getInfRec().getNRec();
				log.debug("Atualizar CTe com lote recebido inicio");
			} catch (Exception e) {
				log.debug("Recibo não encontrado, setando recibo para 0", e);
				recibo = "0";
			}
		}

		String idLote = lote.getIdLote();
		String status = retornoSefaz.getCStat();

		List<br.com.miletix.docfiscal.domain.ct.envi.TCTe> listaCte = lote.getCTe();
		for (br.com.miletix.docfiscal.domain.ct.envi.TCTe cte : listaCte) {
			String chaveCte = StringUtilsCustom.removeNonNumber(cte.getInfCte().getId());
			TCTe.InfCte.Ide ide = cte.getInfCte().getIde();
			String serie = ide.getSerie();
			String numero = ide.getNCT();
			// The CT-e must be in numTransacoes. The batch here was unmarshalled from the signed
			// XML, but the lookup still works because the key is built from the Id text.
			Long numTransacao = Long.parseLong(numTransacoes.get(obterChaveDeAcessoSemTipoDeEmissao(chaveCte)));

			Model model = Models.newModel();
			model.add("situacaoCte", status);
			model.add("chaveCte", chaveCte);
			model.add("tipoEmissao", ide.getTpEmis());
			model.add("numeroLote", idLote);
			model.add("reciboCte", recibo);
			model.add("numeroNota", numero);
			model.add("enviada", "S");
			model.add("numeroTransacao", numTransacao);
			model.add("serie", serie);
			log.debug("Atualizando status da CTe " + model);

			String tpCTe = cte.getInfCte().getIde().getTpCTe();
			boolean isMovimentoEntrada = tpCTe.equals(FinalidadeCte.ANULACAO_VALORES.getCodigoStr());

			if (isMovimentoEntrada) {
				changeAllOracle("atualizar-status-envio-entrada.sql", model);
			} else {
				changeAllOracle("atualizar-status-envio-saida.sql", model);
			}
			TotalCte.adicionarCteProcessada(chaveCte);
			salvarXmlAssinado(cte, numTransacao, isMovimentoEntrada ? "E" : "S");

		}
	}

	/**
	 * Marshals the CT-e again, adds the signature namespace and drops the standalone header, then
	 * passes the XML to nfeBs together with the movement and the transaction.
	 */
	private void salvarXmlAssinado(TCTe cte, Long numTransacao, String movimento) {
		Model xmlAssinado = Models.newModel();
		xmlAssinado.add("movimento", movimento);
		xmlAssinado.add("numTransacao", numTransacao);

		String xml = getXmlString(cte);

		xml = XmlUtils.insertNamespaceAssinatura(xml);
		xml = XmlUtils.removeXmlHeaderStandalone(xml);
		xmlAssinado.add("xmlassinado", xml);

		nfeBs.salvarXml(xmlAssinado);
	}

	/**
	 * Pads the next batch number to 15 digits, e.g. 42 becomes 000000000000042. With no value from
	 * the query, the batch number is 1, unpadded.
	 */
	private String obterProximoNumeroLote() {
		ModelWrapper model = new ModelWrapper(findOracle("obter-proximo-numero-lote.sql"));
		return ValidatorUtils.isNull(model.getStr("proximoLoteCte")) ? "1"
				: StringUtilsCustom.lpadTo(String.valueOf(model.getStr("proximoLoteCte")), 15, '0');
	}

	/**
	 * Wraps the signed batch in the cteDadosMsg element with the service's namespace header, posts
	 * it, strips the result wrapper tags and then parses the reply.
	 */
	private TRetEnviCTe enviar(String xml, CteRecepcao cteRecepcao) {
		xml = XmlUtils.insertCteDadosMsgTag(xml, cteRecepcao.getHeaderXmlns());
		xml = XmlUtils.removerCaractereInvalidoQrcode(xml);
		StringResult result = new StringResult();
		sefazRequest.execute(cteRecepcao, xml, result);
		String xmlResult = XmlUtils.remove2ResultTag(result.toString());
		log.info(xmlResult);
		return transformarEmTRetEnviCTe(xmlResult);
	}

	/**
	 * Accepts either a JAXBElement wrapper or a bare root object. JAXB and encoding failures
	 * become PCFException, which enviarLote handles as a non-connection error.
	 */
	@SuppressWarnings("unchecked")
	private TRetEnviCTe transformarEmTRetEnviCTe(String xmlResult) {
		try {
			Object object = context.createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));
			if (object instanceof JAXBElement) {
				JAXBElement<TRetEnviCTe> element = (JAXBElement<TRetEnviCTe>) object;
				return element.getValue();
			}
			return (TRetEnviCTe) object;
		} catch (JAXBException e) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		}
	}

	/**
	 * Builds a new JAXBContext for the status-reply package on every call; failures are rethrown
	 * unchecked.
	 */
	@SuppressWarnings("unchecked")
	public TRetConsStatServ transformarEmTRetConsStatServ(String xmlResult) {
		try {
			Object object = JAXBContext.newInstance(TRetConsStatServ.class.getPackage().getName()).createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));
			if (object instanceof JAXBElement) {
				JAXBElement<TRetConsStatServ> element = (JAXBElement<TRetConsStatServ>) object;
				return element.getValue();
			}
			return (TRetConsStatServ) object;
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marshals the reply back with the batch's marshaller, so as an unformatted fragment, only in
	 * order to log it.
	 */
	private void registrarRetorno(Marshaller marshaller, TRetEnviCTe retEnviCTe) throws JAXBException {
		StringResult retorno = new StringResult();
		marshaller.marshal(new ObjectFactory().createRetEnviCte(retEnviCTe), retorno);
		log.info(retorno.toString());
	}

	/**
	 * Sends the batch and handles the reply. PCFException and other errors reset the batch, while
	 * connection errors are rethrown as a new ErroDeConexaoException for processarCte. When cStat
	 * is present, the batch is re-read from the signed XML, so the saved XML is what was signed,
	 * and its CT-es move to awaiting-return. A reply without cStat is only logged.
	 */
	private void enviarLote(CteRecepcao cteRecepcao, Marshaller marshaller, String xml, TEnviCTe lote) {
		TRetEnviCTe retorno = null;

		boolean hasError = false;

		try {
			retorno = enviar(xml, cteRecepcao);
			registrarRetorno(marshaller, retorno);
		} catch (PCFException e) {
			log.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA AGUARDANDO RETORNO ########", e);
			hasError = true;
			reiniciarNotasNoLoteParaNovoEnvio(lote);
		} catch (ErroDeConexaoException e) {
			throw new ErroDeConexaoException(e);
		} catch (Exception e) {
			log.error("######## ERRO INESPERADO AO TENTAR MUDAR STATUS PARA AGUARDANDO RETORNO ########", e);
			hasError = true;
			reiniciarNotasNoLoteParaNovoEnvio(lote);
		}

		if (!hasError) {
			if (retorno != null && retorno.getCStat() != null) {
				lote = resultToEnvCte(xml);
				alteraStatusParaAguardandoRetorno(retorno, lote);
			} else {
				log.debug("O retorno não é valido.");
			}
		} else {
			// Reached only after a caught exception. retorno is non-null only when the reply
			// parsed but registrarRetorno then failed, and in that case the reply is written to
			// each CT-e's log.
			log.debug("Lote não recebido");
			reiniciarNotasNoLoteParaNovoEnvio(lote);
			if (retorno != null) {
				gerarLogProcessamento(lote.getCTe(),
						"Ao enviar o lote de CT para o SEFAZ, foi retornado o seguinte erro: " + retorno);
				log.debug("Ao enviar o lote CT para o SEFAZ, foi retornado o código: " + retorno.getCStat()
				+ " - " + retorno.getXMotivo().toUpperCase()
				+ " e o esperado era 103 - LOTE RECEBIDO COM SUCESSO");
			}

		}
	}

	/**
	 * A null batch is ignored; otherwise each CT-e is reset on its own.
	 */
	private void reiniciarNotasNoLoteParaNovoEnvio(TEnviCTe lote) {
		if (lote == null) {
			return;
		}

		List<br.com.miletix.docfiscal.domain.ct.envi.TCTe> listaCte = lote.getCTe();
		for (br.com.miletix.docfiscal.domain.ct.envi.TCTe cte : listaCte) {
			reiniciarCteParaNovoEnvio(cte);
		}
	}

	/**
	 * Writes situation 0 for the CT-e's transaction and key, with movement E for an annulment and
	 * S otherwise. The transaction comes from numTransacoes and is null if the CT-e was never
	 * registered there.
	 */
	public void reiniciarCteParaNovoEnvio(TCTe cte) {
		String chave = StringUtilsCustom.removeNonNumber(cte.getInfCte().getId());
		String numeroTransacao = numTransacoes.get(obterChaveDeAcessoSemTipoDeEmissao(chave));
		String situcao = "0";
		String tpCTe = cte.getInfCte().getIde().getTpCTe();

		DocfiscalEnums.TipoCt tpMovimento = DocfiscalEnums.TipoCt
				.get((tpCTe.equals(FinalidadeCte.ANULACAO_VALORES.getCodigoStr()) ? "E" : "S"));

		atualizarStatus(numeroTransacao, chave, situcao, tpMovimento, null);
	}

	/**
	 * The marshaller argument is replaced with a new one. FRAGMENT omits the XML declaration and
	 * formatting is off, so no whitespace is added. The marshaller is returned so registrarRetorno
	 * can reuse it.
	 */
	private Marshaller tranformarEmXml(TEnviCTe lote, StringResult result, Marshaller marshaller) {
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(new ObjectFactory().createEnviCTe(lote), result);
			return marshaller;
		} catch (JAXBException e1) {
			log.error(e1.getMessage(), e1);
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}
	}

	private String assinar(String filial, StringResult result) {
		String xml = XmlUtils.removerNamespacesInvalidosCte(result.toString());
		xml = XmlUtils.removeInvalidCharacters(xml);
		xml = StringUtilsCustom.tratamentoStringSefaz(xml);
		xml = XmlUtils.removerCaractereInvalidoQrcode(xml);

		StringResult assinado = new StringResult();
		final String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
		ElementXmlSavior xmlSavior = new ElementXmlSavior() {
			@Override
			public void save(String xml, String id) throws IOException {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.CTE, id);
				String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);
				final String assinados = configuracaoBs.getPastaPadrao() + '/' + cnpjEmitente + "/CTe/assinados/";

				final String erro = FileUtil.writeAsString(new File(new File(assinados), fileName),
						new String(xml.toString().getBytes(Charset.forName("UTF-8"))));
				// FileUtil.writeAsString returns null on success and the error text otherwise.
				if (erro != null) {
					log.error("Não foi possível gravar o arquivo assinado: {}", fileName);
					throw new IOException(erro);
				}
				log.debug("Arquivo {} assinado com sucesso.", fileName);
			}
		};
		certificadoBs.sign(xml, "CTe", "infCte", assinado, filial, xmlSavior);

		String docsAssinados = XmlUtils.insertNamespaceCteTag(assinado.toString());
		return docsAssinados;
	}

	/**
	 * Looks up the emitter CNPJ for the branch; assinar strips its non-digits to build the folder
	 * name.
	 */
	public String getCnpjEmitentePorFilial(String filial) {
		Model md = Models.newModel().add("filial", filial);

		return findOracle("buscar-cnpj-emitente-por-filial.sql", md).getStr("cnpj");
	}

	/**
	 * Calls OBTERPROXIMONUMERONOTACTE with branch, transaction and type; out parameters 4 to 7
	 * give number, series, result and message. When the result is above zero, the number is
	 * blanked and the series set to -1. Any exception is written to the transaction's processing
	 * log, and the Model built so far, possibly empty, is returned. Statement and connection are
	 * closed in finally.
	 */
	public Model obterProximoNumeroCte(Model model) {
		Model ret = Models.newModel();
		Connection connection = null;
		CallableStatement newCall = null;
		try {
			connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
			newCall = connection.prepareCall("{call OBTERPROXIMONUMERONOTACTE(?,?,?,?,?,?,?)}");
			newCall.setString(1, model.getStr("filial"));
			newCall.setLong(2, model.getLong("numtransvenda"));
			newCall.setString(3, model.getStr("tipo"));
			newCall.registerOutParameter(4, OracleTypes.NUMBER);
			newCall.registerOutParameter(5, OracleTypes.NUMBER);
			newCall.registerOutParameter(6, OracleTypes.NUMBER);
			newCall.registerOutParameter(7, Types.VARCHAR);
			newCall.execute();

			ret.add("numero", newCall.getInt(4));
			ret.add("serie", newCall.getInt(5));
			ret.add("resultado", newCall.getInt(6));
			ret.add("mensagem", newCall.getString(7));

			if (NumberUtilsCustom.toDouble(ret.getStr("resultado")) > 0) {
				ret.add("numero", null);
				ret.add("serie", -1);
				log.debug("Houve um erro ao obter número e sére: {}", ret.getStr("mensagem"));
			}
			newCall.close();
		} catch (Exception e) {
			log.debug("Houve um erro ao obter número e sére: ", e);
			logProcessamentoBs.gerarLogProcessamento(model.getStr("numtransvenda"), e.getMessage());
		} finally {
			if (newCall != null) {
				try {
					newCall.close();
				} catch (SQLException ex) {
					log.error("Erro de conexão ao banco ao obter número e sére: ", ex);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					log.error("Erro de conexão ao banco ao obter número e sére: ", ex);
				}
			}
		}
		return ret;
	}

	/**
	 * Strips non-digits from the key and fixes the layout at 3.00. It writes to the entry table
	 * for TipoCt.ENTRADA and to the exit table for any other value, null included.
	 */
	public boolean atualizarStatus(String numeroTransacao, String chave, String situacao, DocfiscalEnums.TipoCt tipoMovimento,
			String qrcode) {
		chave = StringUtilsCustom.removeNonNumber(chave);
		Model params = Models.newModel();
		params.add("numeroTransacao", numeroTransacao);
		params.add("situacao", situacao);
		params.add("chave", chave);
		params.add("versaoLayout", "3.00");
		params.add("qrcode", qrcode);

		log.debug("Atualizando situacao da CT-e : " + params);

		if (tipoMovimento == DocfiscalEnums.TipoCt.ENTRADA) {
			return changeAllOracle("atualizar-status-cte-pcnfent.sql", params);
		}
		return changeAllOracle("atualizar-status-cte-pcnfsaid.sql", params);
	}

	/**
	 * Package-private. It looks up the origin entry transaction; when one is found, it adds
	 * especie CO and numTransEnt to params, changing the caller's model, and runs the update.
	 * Every exception is logged and swallowed.
	 */
	void atualizarCteEntrada(Model params) {
		try {
			log.debug("Iniciando alteracao da especie pelo numtransorigem ");
			Model numtransorigem = findOracle("consultar-numtransorigem-cte.sql", params);
			if (ValidatorUtils.notNull(numtransorigem)) {
				String numTransEnt = numtransorigem.getStr("numTransentOrigem");
				log.debug("Modelo numtransorigem: " + numtransorigem);
				log.debug("numTransEnt: " + numTransEnt);
				if (ValidatorUtils.notEmpty(numTransEnt)) {
					params.add("especie", "CO");
					params.add("numTransEnt", numTransEnt);
					log.debug("numeroNota: " + params.getStr("numeroNota"));
					changeAllOracle("atualizar-especie-pcnfent.sql", params);
					log.debug("Finalizando alteracao da especie pelo numtransorigem ");
				}
			} else {
				log.debug("Não houve alteracao da especie pelo numtransorigem ");
			}
		} catch (Exception e) {
			log.error("Erro ao alterar a especie e o numtransent da pcnfent " + e);
		}
	}

	/**
	 * Also writes situation 1000 into params before the removal query runs, so the caller's model
	 * is changed.
	 */
	private void removerErrosLocais(Model params) {
		params.add("situacao", "1000");
		changeAllOracle("remover-erros-locais-cte.sql", params);
	}

	/**
	 * The limits are the inherited settings for days to look back and documents per batch.
	 */
	public ListModel listarConhecimentoTransporte() {
		Model params = Models.newModel().add("qtdeDias", getQuantidadeDias()).add("qtdeDocumentos",
				getQuantidadeDocumentoPorLote());
		return listOracle("listar-conhecimento-transporte.sql", params);
	}

	/**
	 * Adds sub-models from separate queries to each pending row; ConhecimentoTransporteConverter
	 * later reads them by these keys. The transaction number depends on the CT-e purpose. A failed
	 * additional-message step becomes a Model error instead of an exception, so preencherLote can
	 * log it; a failure writing municipality codes is only logged.
	 */
	private ListModel acrescentarDadosConhecimento(ListModel listaCte) {
		ListModel toGroup = Models.newListModel();
		for (Model model : listaCte) {
			FinalidadeCte finCte = FinalidadeCte.getByCode(model.getInt("tipoEmissaoCte"));
			String numTransacao = getNumTransacao(finCte, model);

			model.add("numeroTransacao", numTransacao);
			model.add("identificacao", consultarIdentificacao(model));
			model.add("tomadorOutro", consultarTomadorOutro(model));
			model.add("destinatario", consultarDestinatario(model));
			model.add("destinatarioEntrega", consultarDestinatarioEntrega(model));
			model.add("emitente", consultarEmitente(model));
			model.add("expedidor", consultarExpedidor(model));
			model.add("recebedor", consultarRecebedor(model));
			model.add("remetente", consultarRemetente(model));
			model.add("informacaoCarga", listarInformacaoCarga(model));
			model.add("informacaoSeguro", listarInformacaoSeguro(model));
			model.add("informacaoNota", listarInformacaoNota(model));
			model.add("parcela", listarParcela(model));
			model.add("imposto", consultarImposto(model));
			model.add("informacaoCte", consultarInformacao(finCte, model));
			model.add("documentoTranspaAnterior", consultarInformacaoDocumentoTranspaAnterior(model));
			model.add("informacaoComplementares", consultarInformacaoComplementares(finCte, model));
			model.add("veiculos", listarInformacaoVeiculo(model));
			model.add("lacre", listarLacre(model));

			// tipoCte is read as a Long and compared as text; only a substitute CT-e triggers the
			// tomador comparison.
			String tipoCte = String.valueOf(model.getModel("identificacao").getLong("tipoCte"));
			if (FinalidadeCte.CTE_SUBSTITUTO.getCodigoStr().equals(tipoCte)) {
				validarAlteracaoTomador(model);
			}

			try {
				model.add("mensagemAdicional",
						this.mensagemAdicionalBs.consultaMensagemPorMovimento("C", numTransacao, null, null, false,
								TipoDocumento.CTE, DocfiscalEnums.TipoInfoAdicional.MSG_COMPLEMENTAR));
				model.getModel("imposto").add("mensagemAdicionalPartilha",
						this.mensagemAdicionalBs.consultaMensagemPorMovimento("C", numTransacao, null, null, false,
								TipoDocumento.CTE, DocfiscalEnums.TipoInfoAdicional.MSG_FISCO));
				Model maModel = Models.newModel().add("numtransacao", numTransacao);
				maModel.add("obsnfe", model.getStr("mensagemAdicional"));
				maModel.add("movimento", model.getStr("tipo"));
				this.mensagemAdicionalBs.atualizarMensagemAdicional(maModel);
			} catch (Exception ex) {
				model.addError(ModelError.ILLEGAL_ARGUMENT, ex.getMessage());
			}

			try {
				Model ufcte = model.getModel("identificacao");
				
				if(ValidatorUtils.notNull(ufcte)) {
					this.atualizarCodigoUFInicioFimCte(DocfiscalEnums.TipoCt.get(model.getStr("tipo")),numTransacao,ufcte.getStr("codigoMunInicioPrestacao"),ufcte.getStr("codigoMunFimPrestacao"));
				}
			} catch (Exception ex) {
				log.error("Erro ao gravar código de município de inicio e fim do CTe: "+numTransacao);
				log.error(ex.getMessage());
			}
			
			toGroup.add(model);
		}
		return toGroup;
	}

	/**
	 * Compares the tomadorServico of the substituted CT-e's origin transaction with the new one,
	 * and sets gerarTagAlteracaoTomador to true when they differ. The origin lookup reuses the
	 * current branch and type.
	 */
	private void validarAlteracaoTomador(Model model) {
		Model consulta = obterTransacaoOrigemDoCteSubstituto(model);
		log.debug("Transacao do CTe original de substituição: " + consulta.getLong("numtransvenda"));
		if (ValidatorUtils.notNull(consulta)) {
			consulta.add("filial", model.getStr("filial"));
			consulta.add("tipo", model.getStr("tipo"));
			Long tomadorServicoOrigem = consultarIdentificacao(consulta).getLong("tomadorServico");
			Long tomadorServicoASubstituir = model.getModel("identificacao").getLong("tomadorServico");
			model.add("gerarTagAlteracaoTomador", !tomadorServicoOrigem.equals(tomadorServicoASubstituir));
			log.debug("Tomador diferente: " + model.getBoo("gerarTagAlteracaoTomador"));
		}
	}

	/**
	 * Groups rows by (UF of emission, environment code, branch). Rows above the QTDEPROCCTE
	 * reprocess limit are rejected and their attempt counter reset. Rows of branches without a
	 * certificate are skipped without an error and stay pending. An unreadable environment maps to
	 * INVALIDO and still forms a group. Example: with limit 3, a count of 4 is rejected and a
	 * count of 3 is grouped.
	 */
	private Map<SimplePair, ListModel> agruparCabecalhos(ListModel listModel) {
		Map<SimplePair, ListModel> cabecalhos = new HashMap<SimplePair, ListModel>();
		Long qtdeParamProcessamentoCTe = obterQuantidadeProcessamentoCTe();
		for (Model model : listModel) {
			Model ideModel = (Model) model.get("identificacao");
			String uf = ideModel.getStr("siglaUfEmissao");
			Long qtdReprocessamento = model.getLong("qtdReprocessamentoCte");

			String numeroTransacao = FormatUtils.formatDouble(ideModel.getStr("numTransacao"), 0);

			log.debug("Parametro qtde da pcnfsaid/pcnfent: " + qtdReprocessamento);
			if (qtdReprocessamento > qtdeParamProcessamentoCTe) {
				log.debug("Entrou para rejeitar as notas");
				DocfiscalEnums.TipoCt tipoCt = DocfiscalEnums.TipoCt.get(model.getStr("tipo"));
				rejeitarNotaComLimiteDeEnvioExcedido(numeroTransacao, tipoCt);
			} else {
				DocfiscalEnums.TipoAmbiente ambiente;
				try {
					ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(FormatUtils.formatDouble(ideModel.getStr("tipoAmbiente"), 0));
				} catch (Exception e) {
					ambiente = DocfiscalEnums.TipoAmbiente.INVALIDO;
				}
				String filial = model.getStr("filial");
				boolean filialTemCertificado = configuracaoBs.filialTemCertificado(filial);

				logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
						"Processando pelo servidor de ip: " + configuracaoBs.meuIp());

				logProcessamentoBs.gerarLogProcessamento(numeroTransacao,
						"Processando em ambiente de " + ambiente.name());

				if (!filialTemCertificado) {
					String msg = "Filial " + filial
							+ " não tem certificado cadastrado, notas dessa filial não serão enviadas";
					log.warn(msg);
					logProcessamentoBs.gerarLogProcessamento(numeroTransacao, msg);
					continue;
				}

				SimplePair key = new SimplePair(uf, String.valueOf(ambiente.getCodigo()), filial);
				if (!cabecalhos.containsKey(key)) {
					cabecalhos.put(key, Models.newListModel());
				}
				cabecalhos.get(key).add(model);
			}
		}
		return cabecalhos;
	}

	private Model consultarIdentificacao(Model params) {
		return findOracle("consultar-identificacao-conhecimento.sql", params);
	}

	private Model consultarTomadorOutro(Model params) {
		return findOracle("consultar-tomador-conhecimento.sql", params);
	}

	private Model consultarDestinatario(Model params) {
		return findOracle("consultar-destinatario-conhecimento.sql", params);
	}

	private Model consultarDestinatarioEntrega(Model params) {
		return findOracle("consultar-destinatario-entrega-conhecimento.sql", params);
	}

	private Model consultarEmitente(Model params) {
		return findOracle("consultar-emitente-conhecimento.sql", params);
	}

	private Model consultarExpedidor(Model params) {
		return findOracle("consultar-expedidor-conhecimento.sql", params);
	}

	private Model consultarRecebedor(Model params) {
		return findOracle("consultar-recebedor-conhecimento.sql", params);
	}

	private Model consultarRemetente(Model params) {
		return findOracle("consultar-remetente-conhecimento.sql", params);
	}

	private ListModel listarInformacaoCarga(Model params) {
		return listOracle("consultar-carga-conhecimento.sql", params);
	}

	private ListModel listarInformacaoSeguro(Model params) {
		return listOracle("consultar-seguro-conhecimento.sql", params);
	}

	private ListModel listarInformacaoNota(Model params) {
		return listOracle("consultar-nota-conhecimento.sql", params);
	}

	private ListModel listarParcela(Model params) {
		return listOracle("consultar-parcela-conhecimento.sql", params);
	}

	private Model consultarImposto(Model params) {
		return findOracle("consultar-imposto-conhecimento.sql", params);
	}

	/**
	 * Returns null for any purpose other than substitute and annulment.
	 */
	private Model consultarInformacao(FinalidadeCte tipoCte, Model params) {
		Model informacao = null;
		if (tipoCte.equals(FinalidadeCte.CTE_SUBSTITUTO)) {
			informacao = findOracle("consultar-substituicao-conhecimento.sql", params);
		} else if (tipoCte.equals(FinalidadeCte.ANULACAO_VALORES)) {
			informacao = findOracle("consultar-anulacao-conhecimento.sql", params);
		}
		return informacao;
	}

	private Model consultarInformacaoDocumentoTranspaAnterior(Model params) {
		return findOracle("consultar-documento-transporte-anterior-conhecimento.sql", params);
	}

	/**
	 * Returns null unless the purpose is COMPLEMENTAR_VALORES; in that case the list of
	 * complementary taxes is added to the item model.
	 */
	private Model consultarInformacaoComplementares(FinalidadeCte tipoCte, Model params) {
		Model informacao = null;
		if (tipoCte.equals(FinalidadeCte.COMPLEMENTAR_VALORES)) {
			informacao = findOracle("consultar-itens-complementares-conhecimento.sql", params);
			ListModel impostos = listOracle("listar-impostos-complementares-conhecimento.sql", params);
			informacao.add("impostos", impostos);
		}
		return informacao;
	}

	private ListModel listarInformacaoVeiculo(Model params) {
		return listOracle("listar-veiculo-conhecimento.sql", params);
	}

	private ListModel listarLacre(Model params) {
		return listOracle("listar-lacre-conhecimento.sql", params);
	}

	private Model obterTransacaoOrigemDoCteSubstituto(Model params) {
		return findOracle("obter-transacao-origem-cte-substituto.sql", params);
	}

	/**
	 * Picks the transaction for the enrichment step: numtransvenda for NORMAL, otherwise the
	 * origin, annulment or substitute transaction field. Any other purpose yields 0.
	 */
	private String getNumTransacao(FinalidadeCte finCte, Model params) {
		String numtransacao = null;
		switch (finCte) {
		case NORMAL:
			numtransacao = params.getStr("numtransvenda");
			break;
		case COMPLEMENTAR_VALORES:
			numtransacao = params.getStr("numtransvendaOrigem");
			break;
		case ANULACAO_VALORES:
			numtransacao = params.getStr("numtransvendaCteAnul");
			break;
		case CTE_SUBSTITUTO:
			numtransacao = params.getStr("numtransvendaCteSubs");
			break;
		default:
			numtransacao = "0";
			break;
		}
		return numtransacao;
	}

	/**
	 * Returns the first matching row, or an empty Model when there is none.
	 */
	public Model consultarDadosCtePorChave(Model model) {
		ListModel listOracle = listOracle("consultar-dados-cte-por-chave.sql", model);
		if (!CollectionUtils.isEmpty(listOracle)) {
			return listOracle.get(0);
		}
		return Models.newModel();
	}

	public Model consultarDadosCtePorChaveEntrada(Model model) {
		return findOracle("consultar-dados-cte-entrada-por-chave.sql", model);
	}

	public boolean atualizarStatusCancelamentoCtePorChave(Model model) {
		return changeAllOracle("atualizar-status-cancelamento-cte-por-chave.sql", model);
	}

	public boolean atualizarStatusDesacordoCtePorChave(Model model) {
		return changeAllOracle("atualizar-desacordo-cte-por-chave.sql", model);
	}

	/**
	 * movimento is matched through TipoNf.get; SAIDA updates the exit table and any other value
	 * the entry table.
	 */
	public void atualizarDadosContingencia(Model model) {

		DocfiscalEnums.TipoNf tpNf = DocfiscalEnums.TipoNf.get(model.getStr("movimento"));

		if (tpNf.equals(DocfiscalEnums.TipoNf.SAIDA)) {
			changeAllOracle("atualizar-situacao-contingencia-cte-saida.sql", model);
		} else {
			changeAllOracle("atualizar-situacao-contingencia-cte-entrada.sql", model);
		}
	}

	/**
	 * Runs CTE_INUTILIZARNUMERACAO with named parameters. The event date is written into the call
	 * text as dd-MMM-yyyy using the default locale. The numbers are narrowed with intValue, so
	 * values above Integer.MAX_VALUE wrap around. Errors are logged, not thrown.
	 */
	public void atualizarSituacaoInutilizacao(Long nIni, Long nFim, Date dhRegEvento, String codigoFilial, Long serie,
			Long ano, String justificativa, String protocolo, String ambiente, Long codUsuario) {
		Connection connection = null;
		try {
			connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
			CallableStatement newCall = connection.prepareCall("{call CTE_INUTILIZARNUMERACAO(:P_CODFILIAL,'"
					+ new SimpleDateFormat("dd-MMM-yyyy").format(dhRegEvento)
					+ "', :P_NUMINICIAL, :P_NUMFINAL,:P_SERIE,:P_ANO,:P_JUSTIFICATIVA,:P_PROTOCOLO,:P_AMBIENTE,:P_CODUSUARIO)}");
			newCall.setLong("P_CODFILIAL", Long.parseLong(codigoFilial));
			newCall.setInt("P_NUMINICIAL", nIni.intValue());
			newCall.setInt("P_NUMFINAL", nFim.intValue());
			newCall.setInt("P_SERIE", serie.intValue());
			newCall.setInt("P_ANO", ano.intValue());
			newCall.setString("P_JUSTIFICATIVA", justificativa);
			newCall.setObject("P_PROTOCOLO", protocolo);
			newCall.setObject("P_AMBIENTE", ambiente);
			newCall.setObject("P_CODUSUARIO", codUsuario);
			newCall.execute();
			newCall.close();
		} catch (Exception e) {
			log.error("Houve um erro ao executar procedure de inutilizacao de CTE.", e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					log.error("Erro de conexão ao banco ao executar procedure de inutilizacao de CTE: ", ex);
				}
			}
		}
	}

	public Model obterCodigoFilialPorTransacao(Model model) {
		return findOracle("obter-codigo-filial-por-transacao.sql", model);
	}

	/**
	 * The environment is passed by its sigla, not its code.
	 */
	public Model obterQuantidadeCteDuplicadasPorChave(String chNFe, DocfiscalEnums.TipoAmbiente tipoAmbiente, String movimento) {
		Model model = Models.newModel().add("chave", chNFe).add("tipoAmbiente", tipoAmbiente.getSigla())
				.add("movimento", movimento);
		return findOracle("obter-quantidade-cte-duplicadas-por-chave.sql", model);
	}

	// Masks the emission type digit so the key stays the same when the CT-e switches to contingency
	public static String obterChaveDeAcessoSemTipoDeEmissao(String chaveDeAcesso) {
		// In a 44-digit CT-e key, index 34 is the tpEmis digit; before it come 2 UF, 4 year-month,
		// 14 CNPJ, 2 model, 3 series and 9 number digits. A key issued normally and the same key
		// after a tpEmis change map to one value when no other digit differs. A key shorter than
		// 35 characters throws StringIndexOutOfBoundsException.
		StringBuilder novaChave = new StringBuilder(chaveDeAcesso);
		novaChave.setCharAt(34, 'X');
		return novaChave.toString();
	}

	/**
	 * Removes only the first row with that transaction, after formatting numtransvenda without
	 * decimals. The break ends the for-each right after the removal, so the loop never continues
	 * over the changed list.
	 */
	private void removerTransacoesNotasReprovadas(String numeroTransacao, ListModel list) {
		for (Model model : list) {
			String transacao = FormatUtils.formatDouble(model.getStr("numtransvenda"), 0);
			if (transacao.equals(numeroTransacao)) {
				list.remove(model);
				break;
			}
		}
	}

	/**
	 * Sets the given situation on the transaction, then inserts one error row with that
	 * situation's code and auxiliary code 0.
	 */
	private void registraErrosLocais(String numeroTransacao, String chaveAcesso, DocfiscalEnums.TipoCt tipoCt,
			DocfiscalEnums.TipoSituacaoCte tipoSituacaoCte) {
		adicionaComErrosLocais(numeroTransacao, chaveAcesso, tipoSituacaoCte.toString(), tipoCt);
		registrarErrosLocaisNaNota(tipoCt, numeroTransacao, tipoSituacaoCte.getCodigo(), 0L);
	}

	public void registrarErrosLocaisNaNota(DocfiscalEnums.TipoCt tipoCt, String numTransacao, int code,
			Long codigoAuxiliar) {
		registrarErrosLote(Long.parseLong(numTransacao), tipoCt.getCodigo(), code, codigoAuxiliar);
	}

	/**
	 * Inserts one local error row for the transaction and returns the result of that insert.
	 */
	public boolean registrarErrosLote(long numTransacao, long movimento, long codMensagem, long codAuxiliar) {
		Model params = Models.newModel();
		params.add("numTransacao", numTransacao);
		params.add("codMensagem", codMensagem);
		params.add("codAuxiliar", codAuxiliar);

		return changeAllOracle("registrar-erro-cte.sql", params);
	}

	public void reiniciarCtsPendentes() {
		changeAllOracle("reiniciar-cts-pendentes-entrada.sql", Models.newModel());
		changeAllOracle("reiniciar-cts-pendentes-saida.sql", Models.newModel());
	}

	/**
	 * Same as the full overload, with tipoEmissao set to null.
	 */
	public boolean salvarStatusEnvio(DocfiscalEnums.TipoNf tipoCte, String recibo, String protocolo, String numLote,
			Long numTransacao, String situacao, String chaveCte, String especie, Date dtHoraAutorizacaoSefaz,
			String protocoloCancelamento, Date dtHoraCancelamentoSefaz, String enviada) {
		return salvarStatusEnvio(tipoCte, recibo, protocolo, numLote, numTransacao, situacao, chaveCte, especie,
				dtHoraAutorizacaoSefaz, protocoloCancelamento, dtHoraCancelamentoSefaz, enviada, null);
	}

	/**
	 * Updates the linked entry record first, then the exit table for SAIDA or the entry table for
	 * any other type. The return value is the result of that second update only.
	 */
	public boolean salvarStatusEnvio(DocfiscalEnums.TipoNf tipoCte, String recibo, String protocolo, String numLote,
			Long numTransacao, String situacao, String chaveCte, String especie, Date dtHoraAutorizacaoSefaz,
			String protocoloCancelamento, Date dtHoraCancelamentoSefaz, String enviada, String tipoEmissao) {
		Model model = Models.newModel();
		model.add("reciboCte", recibo);
		model.add("protocoloCte", protocolo);
		model.add("numLoteCte", numLote);
		model.add("numeroTransacao", numTransacao);
		model.add("situacaoCte", situacao);
		model.add("chaveCte", chaveCte);
		model.add("especie", especie);
		model.add("enviada", enviada);
		model.add("dtHoraAutorizacaoSefaz", dtHoraAutorizacaoSefaz);
		model.add("protocoloCancelamento", protocoloCancelamento);
		model.add("dtHoraCancelamentoSefaz", dtHoraCancelamentoSefaz);
		model.add("tipoEmissao", tipoEmissao);

		log.debug("Atualizando status de envio: params: " + model);
		atualizarRegistroEntrada(numTransacao, chaveCte, especie);

		if (tipoCte == DocfiscalEnums.TipoNf.SAIDA) {
			return changeAllOracle("atualizar-status-envio.sql", model);
		} else {
			return changeAllOracle("atualizar-status-envio-entrada.sql", model);
		}
	}

	/**
	 * Syncs an entry record linked to the CT-e key. This happens only when the lookup returns rows
	 * and the key is non-empty: the first row's numtransent, numnota and serie are added and the
	 * sync query runs. Every exception is logged and swallowed, so salvarStatusEnvio always goes
	 * on.
	 */
	public void atualizarRegistroEntrada(Long numTransacao, String chaveSaida, String especie) {
		try {
			Model params = Models.newModel();
			params.add("chave", chaveSaida);
			params.add("numtransacao", numTransacao);
			params.add("especie", especie);

			log.debug("Atualizando nota fiscal de entrada com a Transacão da saída: " + numTransacao);
			ListModel itemSincronia = listOracle("validar-existencia-ct-entrada.sql", params);
			log.debug("Retorno da consulta para validar cte de entrada vinculado: " + itemSincronia);

			if ((itemSincronia != null) && (itemSincronia.size() > 0)
					&& (chaveSaida != null && chaveSaida.length() > 0)) {
				String numtransentorigem = itemSincronia.get(0).getStr("numtransent");
				Long numnota = itemSincronia.get(0).getLong("numnota");
				String serie = itemSincronia.get(0).getStr("serie");

				params.add("numtransentorigem", numtransentorigem);
				params.add("numnota", numnota);
				params.add("serie", serie);

				log.debug("numtransentorigem: " + numtransentorigem);
				log.debug("numnota: " + numnota);
				log.debug("serie: " + serie);
				log.debug("Atualizando nota fiscal de entrada com informação de autorização. Ajustando para "+ params);
				changeAllOracle("sincronizar-entrada-vinculada.sql", params);
			} else {
				log.debug("Não entrou para atualizar a PCNFENT");
			}
		} catch (Exception e) {
			log.error("Erro ao atualizar o registro de entrada vinculado ao CTe", e);
		}
	}

	/**
	 * Resets the status to AINDA_NAO_PROCESSADA with especie CE and no receipt, protocol or batch.
	 */
	public void reiniciaStatusNotas(DocfiscalEnums.TipoNf tipoCte, Long numTransacao, String numerosChaveCt, String enviada,
			String tipoEmissao) {
		salvarStatusEnvio(tipoCte, null, null, null, numTransacao,
				DocfiscalEnums.TipoSituacaoNfe.AINDA_NAO_PROCESSADA.toString(), numerosChaveCt, "CE", null,
				null, null, enviada, tipoEmissao);
	}

	/**
	 * Reads the branch parameter QTDEPROCCTE. A value of 0 becomes 999, so up to 999 reprocesses
	 * pass before agruparCabecalhos rejects a row.
	 */
	public Long obterQuantidadeProcessamentoCTe() {
		Model model = Models.newModel();
		model.add("nomeParametro", "QTDEPROCCTE");
		Long resultado = configuracaoBs.obterParamFilialComoNumber(model).getLong("resultado");
		if (resultado == 0) {
			resultado = 999L;
		}
		return resultado;
	}

	/**
	 * Clears older local errors, records CTE_REPROVADO_LOCAL_EXCEDER_LIMITE_ENVIO, then resets the
	 * attempt counter.
	 */
	private void rejeitarNotaComLimiteDeEnvioExcedido(String numTransacao, DocfiscalEnums.TipoCt tipoCt) {
		removerErrosLocais(Models.newModel().add("numeroTransacao", numTransacao));
		registraErrosLocais(numTransacao, null, tipoCt,
				DocfiscalEnums.TipoSituacaoCte.CTE_REPROVADO_LOCAL_EXCEDER_LIMITE_ENVIO);

		reiniciarTentativaEnvioParaRejeicao(tipoCt, numTransacao);
	}

	public void reiniciarTentativaEnvioParaRejeicao(DocfiscalEnums.TipoCt tipo, String numTransacao) {
		Model model = Models.newModel().add("numTransacao", numTransacao).add("movimento", tipo.toString());
		changeAllOracle("reiniciar-tentativo-envio-rejeicao.sql", model);
	}

	/**
	 * SAIDA and ENTRADA pick the table; any other value, null included, throws PCFException.
	 */
	public void atualizarTentativaEnvioParaRejeicao(DocfiscalEnums.TipoCt tipo, String numTransacao) {
		Model model = Models.newModel().add("numTransacao", numTransacao);
		if (DocfiscalEnums.TipoCt.SAIDA.equals(tipo)) {
			changeAllOracle("atualizar-tentativa-envio-rejeicao-cte-saida.sql", model);
		} else if (DocfiscalEnums.TipoCt.ENTRADA.equals(tipo)) {
			changeAllOracle("atualizar-tentativa-envio-rejeicao-cte-entrada.sql", model);
		} else {
			throw new PCFException(ModelError.ILLEGAL_ARGUMENT);
		}
	}

	private boolean gerarCodigoNumericoAleatorio(String codigoFilial) {
		return this.configuracaoBs.gerarCodigoNumericoAleatorio(codigoFilial);
	}

	private String obterIp() {
		return this.configuracaoBs.meuIp();
	}

	/**
	 * The municipality codes go to the exit or entry table depending on the type; any other type,
	 * null included, throws PCFException.
	 */
	public void atualizarCodigoUFInicioFimCte(DocfiscalEnums.TipoCt tipo, String numTransacao, String codMunIni,String codMunFim) {
		Model model = Models.newModel().add("numTransacao", numTransacao);
		model.add("CODMUNINI", codMunIni);
		model.add("CODMUNFIM", codMunFim);
		if (DocfiscalEnums.TipoCt.SAIDA.equals(tipo)) {
			changeAllOracle("gravar-uf-inicio-fim-cte-saida.sql", model);
		} else if (DocfiscalEnums.TipoCt.ENTRADA.equals(tipo)) {
			changeAllOracle("gravar-uf-inicio-fim-cte-entrada.sql", model);
		} else {
			throw new PCFException(ModelError.ILLEGAL_ARGUMENT);
		}
	}
	
	/**
	 * Marshals one CT-e, then fixes namespaces, removes invalid characters and applies the SEFAZ
	 * string rules. A JAXB failure is rethrown unchecked.
	 */
	public String getXmlString(TCTe tcte) {
		StringResult result = new StringResult();

		try {
			context.createMarshaller().marshal(new ObjectFactory().createCTe(tcte), result);
			String tcteXml = result.toString();
			tcteXml = XmlUtils.removerNamespacesInvalidosCte(tcteXml);
			tcteXml = XmlUtils.insertNamespaceCteTag(tcteXml);
			tcteXml = XmlUtils.removeInvalidCharacters(tcteXml);
			tcteXml = StringUtilsCustom.tratamentoStringSefaz(tcteXml);
			return tcteXml;
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Assumes the root unmarshals to a JAXBElement; a JAXB failure is rethrown unchecked.
	 */
	@SuppressWarnings("unchecked")
	private TEnviCTe resultToEnvCte(String xml) {
		try {
			return ((JAXBElement<TEnviCTe>) context.createUnmarshaller().unmarshal(new StringSource(xml))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Movement S writes to the exit table, and any other value, null included, to the entry table.
	 * Failures are only logged, so preencherLote continues.
	 */
	public void gravarCodigoNumericoChave(Long numtransacao, String movimento, String codigoNumericoChave) {
		Model params = Models.newModel();
		params.add("numtransacao", numtransacao);
		params.add("codigonumerico", codigoNumericoChave);

		try {
			if ("S".equals(movimento)) {
				changeAllOracle("gravar-codigo-numerico-chave-cte-saida.sql", params);
			} else {
				changeAllOracle("gravar-codigo-numerico-chave-cte-entrada.sql", params);
			}
		} catch (Exception e) {
			log.error("Erro ao gravar o codigo numerico da chave cte (transação " + numtransacao + " movimento " + movimento + ").", e);
		}
	}
}

/*
 * Queries the SEFAZ receipt service for a batch of CT-e documents sent earlier, and applies the
 * answer to each document's rows in the database. consultarRecibo builds a TConsReciCTe and
 * marshals it with the shared JAXBContext. It sends it through SefazRequest, unmarshals the
 * TRetConsReciCTe reply, and matches each returned protocol to a document by access key. From
 * there it approves, rejects, re-checks duplicates by key, or restarts documents for a new send.
 * When the connection fails, it checks server status and moves the branch between normal and
 * contingency mode through ConfiguracaoBs, marking documents for resend. Approved documents get
 * their signed XML joined with the protocol into a cteProc, which is written to disk and to the
 * database.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.converter.ConhecimentoTransporteConverter;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.information.CteRetRecepcao;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.service.CtConsultaChaveService;
import br.com.miletix.docfiscal.domain.ct.cons.reci.CteProc;
import br.com.miletix.docfiscal.domain.ct.cons.reci.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TCTe;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TConsReciCTe;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TProtCTe;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TRetConsReciCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.ErroDeConexaoException;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCte;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoCte;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.domain.status.StatusBs;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Spring service bean; the receipt query, contingency switching and file saving below all share
 * the one JAXBContext built here.
 */
@Service
public class ReciboConhecimentoTransporteBs extends BusinessService {
	
	/**
	 * Builds the context from ObjectFactory's package, so one context serves the receipt request
	 * and reply, the signed CTe and the cteProc. A failure aborts bean creation with
	 * IllegalStateException.
	 */
	public ReciboConhecimentoTransporteBs() {
		ObjectFactory factory = new ObjectFactory();
		try {
			this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(ReciboConhecimentoTransporteBs.class);

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private LogProcessamentoCteBs logProcessamentoBs;

	@Autowired
	private ConhecimentoTransporteBs bs;

	@Autowired
	private StatusBs  statusBs;
	
	@Autowired
	private EmailBs emailService;
	
	/**
	 * Used by consultarNotaPorChave, which derives the UF from the key itself.
	 */
	@Autowired
	private CtConsultaChaveService consultaChave;
	
	@Autowired
	private NfeBs nfeBs;
	
	/**
	 * Used by consultarChaveCte, where the caller supplies the UF.
	 */
	@Autowired
	CtConsultaChaveService consulta;

	/**
	 * JAXBContext is safe to share between threads, so it is built once; marshallers and
	 * unmarshallers are not, and each method below creates its own per call.
	 */
	private JAXBContext context;

	/**
	 * Compares against the enum's text form; a null cStat gives false, as in the other status
	 * predicates.
	 */
	private boolean isAutorizado(String cStat) {
		return TipoSituacaoCte.AUTORIZADO_USO.toString().equals(cStat);
	}

	private boolean isLoteProcessado(String cStat) {
		return TipoSituacaoCte.LOTE_PROCESSADO.toString().equals(cStat);
	}

	private boolean isDuplicidade(String cStat) {
		return TipoSituacaoCte.DUPLICIDADE_CTE.toString().equals(cStat) || 
			   TipoSituacaoCte.DUPLICIDATE_CTE_DIFERENCA_CHAVE.toString().equals(cStat);
	}

	/**
	 * Expects modelRecibo to carry ambiente, codigo, siglaUf, reciboCte, tipo and tipoEmissao, and
	 * expects each document in the set to carry numeroTransacao, chaveCte and tipo. A null
	 * ambiente or tipo fails at once with NullPointerException.
	 */
	public void consultarRecibo(Model modelRecibo, TUf estado, Set<Model> listaNotaFiscalPorRecibo) {

		// The numeric ambiente becomes its integer text, so a stored 2 is sent as "2" in both the
		// request and the status checks.
		String ambiente = String.valueOf(modelRecibo.getBig("ambiente").intValue());
		String filial = modelRecibo.getStr("codigo");
		String uf = modelRecibo.getStr("siglaUf");
		String numeroRecibo = modelRecibo.getStr("reciboCte");
		TipoNf tipoCte = TipoNf.get(modelRecibo.getInt("tipo").intValue());

		// Resolves the receipt URI from the branch's contingency flag, so a batch sent in
		// contingency is queried on the contingency server.
		SefazServiceInformation ssi = this.getSsi(estado, ambiente, filial);

		TConsReciCTe consRecibo = new TConsReciCTe();
		consRecibo.setNRec(numeroRecibo);
		consRecibo.setTpAmb(ambiente);
		consRecibo.setVersao(ssi.getVersao());
		StringResult result = new StringResult();
		// A marshalling failure throws PCFException here, before anything is sent.
		this.tranformarRetornoEmXml(consRecibo, result);
		log.debug("Buscando respostas sefaz inicio");
		log.debug("XML de Consulta do Recibo: " + numeroRecibo);

		String retorno = null;
		try {
			// Returns the raw reply with the SOAP wrapper and XML header removed; exceptions from
			// the send itself reach the catches below.
			retorno = consultar(ssi, result, retorno);

		} catch (ErroDeConexaoException ex) {

			// Connection failure: only the first document drives the decision, because both
			// branches break after one pass, and the prepare methods then act on the whole set.
			// With an empty set nothing beyond this log happens.
			log.error("Houve erro de conexão ao consultar o lote.", ex);
			
			for (Model nota: listaNotaFiscalPorRecibo) {
				
				Model paramConsulta = this.paramsConsStatus(uf, ambiente, filial);
				
				// Queries the normal server's status; an exception thrown here leaves
				// consultarRecibo, because the sibling catch does not cover this block.
				boolean servidorSefazAtivo = statusServidorNormalAtivo(paramConsulta);
				String numTransacao = nota.getLong("numeroTransacao").toString();
				String errorMsg = "Houve erro de conexão ao consultar o lote.";
				
				logProcessamentoBs.gerarLogProcessamento(numTransacao, "A consulta do recibo do lote enviado falhou.");
				
				// A branch flagged in contingency tries to return to normal; a branch in normal
				// mode tries to move to contingency.
				if (configuracaoBs.getServidorCTeEmContingencia(filial)) {
					logProcessamentoBs.gerarLogProcessamento(numTransacao, errorMsg);
					prepararContingenciaParaAmbienteNormal(nota, numeroRecibo, uf, listaNotaFiscalPorRecibo,
							servidorSefazAtivo);
					break;
				}
				
				logProcessamentoBs.gerarLogProcessamento(numTransacao, errorMsg);
				logProcessamentoBs.gerarLogProcessamento(numTransacao, "Servidor está em modo normal");
				this.prepararAmbienteNormalParaContigencia(nota, numeroRecibo, uf, listaNotaFiscalPorRecibo,
						servidorSefazAtivo);
				break;
				
			}

			return;
		} catch (RuntimeException e) {
			log.error("Erro ao consultar nota: ", e);
			return;
		}

		if (ValidatorUtils.notNull(retorno)) {

			TRetConsReciCTe retornoReciCTe = null;
			// Gives null when the reply cannot be unmarshalled, which leads to the final else
			// branch below.
			retornoReciCTe = this.transformarParaObjetoRetornoRecibo(modelRecibo, retorno, retornoReciCTe);

			String tipoEmissao = modelRecibo.getStr("tipoEmissao");

			if (ValidatorUtils.notNull(retornoReciCTe)) {
				log.debug("Verificando CTe(s) do lote");

				// Lote processado: the outcome is decided per document from the protocols.
				if (isLoteProcessado(retornoReciCTe.getCStat())) {
					
					//VALIDAR SE EXISTE PROTOCOLOS
					if(! CollectionUtils.isEmpty(retornoReciCTe.getProtCTe())){
					  // Each document is compared with every protocol by access key; a document
					  // whose key matches no protocol keeps its current status. A null chaveCte
					  // throws NullPointerException on the comparison.
					  for (Model ct: listaNotaFiscalPorRecibo) {
						  
							for (TProtCTe protCte: retornoReciCTe.getProtCTe()) {
								String chaveNotaConsultada = protCte.getInfProt().getChCTe();
								String statusRetorno = protCte.getInfProt().getCStat();
								String numeroTransacao = ct.getStr("numeroTransacao");
								// Joins code and reason as "code - reason", for example "X" and
								// "Y" give "X - Y", and stores it as the rejection text for this
								// document.
								String xMotivo = protCte.getInfProt().getCStat() + " - " + protCte.getInfProt().getXMotivo();							
							  	if(ct.getStr("chaveCte").equals(chaveNotaConsultada)) {
									
									if (isAutorizado(statusRetorno)) {
										
										// The file is written before the database update, so the
										// distribution XML exists even if the update affects no
										// row.
										this.salvarArquivo(protCte, ct.getDate("dtemissao"), ct.getStr("codigo"));
										String nProtocolo = protCte.getInfProt().getNProt();
										// The receipt date goes in as text;
										// atualizarStatusAprovado parses its leading date and time
										// and ignores any trailing offset.
										String dhRecebimento = protCte.getInfProt().getDhRecbto().toString();
										// Reports whether the status update changed a row;
										// gerarLogSituacaoSalva logs only when it did not.
										boolean salvarStatusEnvio = atualizarStatusAprovado(ct, nProtocolo, dhRecebimento);							
										gerarLogSituacaoSalva(modelRecibo, protCte, salvarStatusEnvio);
										logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Processado pelo servidor de ip: " +  configuracaoBs.meuIp());
										
									} else if (isDuplicidade(statusRetorno)) {
											
										TipoAmbiente tpAmbiente = TipoAmbiente.obterPorCodigo(ambiente);
										// This local variable shadows the consulta field; later
										// lines in this block see the reply, not the service.
										TRetConsSitCTe consulta = consultarChaveCte(chaveNotaConsultada, tpAmbiente, TUf.fromValue(uf), filial);
										int qtdeCteDuplicadas = 0;
										TipoNf movimento = TipoNf.get(ct.getStr("tipo"));
										
										Model quantidadeCte = bs.obterQuantidadeCteDuplicadasPorChave(chaveNotaConsultada, tpAmbiente, movimento.toString());
										if(quantidadeCte != null){
											qtdeCteDuplicadas = quantidadeCte.getInt("quantidade");									
										}
										
										// When SEFAZ does not know this key, the same document may
										// exist under another emission type, so each type is tried
										// in turn.
										if (consulta.getCStat().equals(TipoSituacaoCte.CONHECIMENTO_FRETE_INEXISTENTE.toString()) ||
													consulta.getCStat().equals(TipoSituacaoCte.CHAVE_DIFEERI_DA_EXISTENTE_BD.toString())) {
											
										    log.debug("Consultando o CTe com cada tipo de emissão para validar existencia também em contingência");
											for (TipoEmissaoCte tipoEmissaoCte : TipoEmissaoCte.values()) {
												
												log.debug("Alterando TipoEmissão para: {} ", tipoEmissaoCte.getCodigo());
												
												// Puts the emission-type code at index 34, drops the
												// old check digit by cutting to 43 characters, and
												// appends a freshly computed digit. For a
												// 44-character key with code 1 tried, the 35th
												// character becomes 1 and the key is rebuilt with a
												// new last digit.
												String chaveCte = new StringBuilder(chaveNotaConsultada)
														.replace(34, 35, String.valueOf(tipoEmissaoCte.getCodigo()))
														.substring(0, 43);
												
												chaveCte = chaveCte + NfeUtils.getDigitoVerificador(chaveCte);
												
												log.debug("Nova chaveCTe gerada: {} ", chaveCte);
												log.debug("Consultando nova chaveCTe: {} ", chaveCte);
												
												consulta = consultarChaveCte(chaveCte , tpAmbiente, TUf.fromValue(uf), filial);
												
												log.debug("Status da nova chaveCTe {} ", consulta.getCStat());
												
												// Authorized and denied both end the search; the
												// matching type is recorded on the document. If no
												// type matches, consulta keeps the reply for the
												// last type tried.
												if (this.isAutorizarDocumento(consulta.getCStat())) {
													ct.add("tipoEmissao", String.valueOf(tipoEmissaoCte.getCodigo()));
													break;
												}
											}
										}
										
										// More than one local row with this key leads to
										// rejection, whatever SEFAZ answered.
										if(qtdeCteDuplicadas > 1){
											atualizarStatusReprovado(ct, statusRetorno, xMotivo);
											logProcessamentoBs.gerarLogProcessamento(numeroTransacao, "Há mais de um CT com esta chave de acesso no banco de dados");
										} else{
											// Only an authorized status approves here, denial does
											// not. The key from the reply replaces chaveCte first,
											// so a rewritten key is what gets counted and stored.
											if (isAutorizado(consulta.getCStat())) {
												br.com.miletix.docfiscal.domain.ct.cons.sit.TProtCTe.InfProt infProt = consulta.getProtCTe().getInfProt();
												String nProtocolo = infProt.getNProt();
												String dhRecebimento = infProt.getDhRecbto();
												ct.add("chaveCte", infProt.getChCTe());
												atualizarStatusAprovado(ct, nProtocolo, dhRecebimento);
												TProtCTe novoProtCTe = new TProtCTe();
												// The situation reply has a different protocol type
												// from the receipt reply, so it is copied field by
												// field before the file is saved.
												this.preencherProtCte(novoProtCTe, consulta);
												this.salvarArquivo(novoProtCTe, ct.getDate("dtemissao"), ct.getStr("codigo"));		
												String msg = "A consulta inicial retornou duplicidade. A situação atual é " + consulta.getCStat() + " - " + consulta.getXMotivo();
												logProcessamentoBs.gerarLogProcessamento(numeroTransacao, msg);
											} else{
												atualizarStatusReprovado(ct, statusRetorno, xMotivo);
											}										    
										}
										
									} else {
										// Any other per-document status rejects the document with
										// its code and reason.
										atualizarStatusReprovado(ct, statusRetorno, xMotivo);
									}
							}
						}
					  }
					} else{
						//NÃO HÁ PROTOCOLOS
					  for (Model ct: listaNotaFiscalPorRecibo) {
						 // A processed batch with no protocols rejects every document with the
						 // batch-level code and reason.
						 atualizarStatusReprovado(ct, retornoReciCTe.getCStat(), retornoReciCTe.getXMotivo());	
					  }
					  
					}
				} else {
					
					// Batch not processed: the batch status decides what happens to each document.
					String statusRecibo = retornoReciCTe.getCStat();
					String motivoDesc = retornoReciCTe.getXMotivo();
							
					log.debug("O retorno da consulta sefaz não contem protocolos.");
					log.debug("status do recibo: " + statusRecibo + " - " + motivoDesc);
					
					for (Model ct: listaNotaFiscalPorRecibo) {

						String numTransacao = ct.getStr("numeroTransacao");
						// The wrapper is used only to print the document in the debug log.
						Model ctOld = new ModelWrapper(ct);
						log.debug("Ct-e para gerar log de processamento , erro no envio : " + ctOld.toString());
						logProcessamentoBs.gerarLogProcessamento(numTransacao, "Retorno da Sefaz: " + statusRecibo + " - " + motivoDesc);

						// Checked first, because isRetornoSefazDesconhecido would also accept this
						// status; the documents keep their status.
						if (isLoteEmProcessamento(statusRecibo)) {
							logProcessamentoBs.gerarLogProcessamento(numTransacao, "Este status é uma instabilidade da Sefaz. Aguarde até os lotes serem processados.");
						
						} else if (isRetornoSefazDesconhecido(statusRecibo)) {
							logProcessamentoBs.gerarLogProcessamento(numTransacao, "Erro no processamento do lote: " + statusRecibo + " - " + motivoDesc);
							// For a schema failure, a file at a fixed local path is sent with the
							// reason through emailTeamFalhaSchema. Errors there are only logged at
							// debug level, so the rejection below still runs.
							if(TipoSituacaoNfe.FALHA_SCHEMA_XML_LOTE.toString().equals(retornoReciCTe.getCStat())){
								String[] emails = getEmailsSuporte();
								try {
									File arquivo = new File("c:/miletix/produtos/docfiscal/log/temp.xml");
									FileUtil.writeAsString(arquivo, "");

									emailService.emailTeamFalhaSchema("Avaliar o erro descrito: \n" + retornoReciCTe.getXMotivo(), arquivo);
								} catch (Exception e) {
									log.debug("Erro ao enviar email de falha de schema.", e);
								}															
							}
							atualizarStatusReprovado(ct, statusRecibo, motivoDesc);
						} else if (TipoSituacaoCte.LOTE_NAO_LOCALIZADO.toString().equals(statusRecibo)) {
							
							for (Model nota: listaNotaFiscalPorRecibo) {
							
								String chaveCte = nota.getStr("chaveCte");
								
								// Uses the document's own ambiente rather than the receipt's.
								TipoAmbiente tipoAmbiente = TipoAmbiente.obterPorCodigo(nota.getStr("ambiente"));
								
								try {
									TRetConsSitCTe statusNotaFiscal = this.notaJaExiste(chaveCte, tipoAmbiente, filial);
									
									if(statusNotaFiscal != null) {
										
										String status = statusNotaFiscal.getCStat();
										
										// An authorized or denied key is saved with this receipt;
										// atualizarStatusParaStatusDeRetorno marks it CT when
										// authorized and CE otherwise.
										if (isAutorizarDocumento(status)) {
											TProtCTe protCTe = new TProtCTe();
											preencherProtCte(protCTe, statusNotaFiscal);
											protCTe.getInfProt().setCStat(status);
											atualizarStatusParaStatusDeRetorno(numeroRecibo, protCTe, nota);							                
										}
									} else {
										log.debug("tipoCte: " + tipoCte);
										log.debug("numTransacao: " + numTransacao);
										this.reiniciarNotaParaNovoEnvio(tipoCte, nota.getStr("numeroTransacao"), "S", tipoEmissao);
										this.nfeBs.gerarLogProcessamentoNfe(nota.getLong("numeroTransacao"), TipoNf.get(nota.getStr("tipo")), "A Cte não existe! Recibo: " + retornoReciCTe.getNRec());
										log.debug("A Cte não existe! Chave: " + chaveCte);
									}
									
								} catch (Exception e) {
									// Any failure of the lookup is handled like an unknown key,
									// and the document is reset for a new send.
									this.reiniciarNotaParaNovoEnvio(tipoCte, nota.getStr("numeroTransacao"), "S", tipoEmissao);
									this.nfeBs.gerarLogProcessamentoNfe(nota.getLong("numeroTransacao"), TipoNf.get(nota.getStr("tipo")), "O lote não foi localizado e a Cte não existe! Recibo: " + retornoReciCTe.getNRec());
									log.debug("O lote não foi localizado e a Cte não existe! Chave: " + chaveCte, e);
								}		                     		
							}
						
						} else {
							// Remaining statuses (batch received and the two service-stopped
							// codes) reject the document.
							atualizarStatusReprovado(ct, statusRecibo, motivoDesc);
						}

					}
				  } 
				} else {
					// Reached when the reply text could not be turned into a TRetConsReciCTe.
					log.debug("SEFAZ retornou \"Lote Processado\", mais não retornou as informações do(s) CTe(s)(Falha no SEFAZ)");
					log.debug("Resposta: " + retorno + " - Ambiente:" + ambiente + " - Emissão: " + tipoEmissao);
			}
		} 
	}
	
	/**
	 * Decides whether a branch in contingency can return to normal. If the SVC server answers,
	 * only a log is written and nothing changes. If the normal server is up, the flag is cleared
	 * and every document is prepared for resend with emission type NORMAL. If neither server is
	 * up, nothing changes.
	 */
	public void prepararContingenciaParaAmbienteNormal(Model model, String recibo, String uf,
			Set<Model> listaCtePorRecibo, boolean servidorSefazAtivo) {
		
		// Re-adds ambiente as a Long, so the status model and the later reads get a numeric value.
		model.add("ambiente", model.getLong("ambiente"));
		Model consultarStatus = Models.newModel().add("estado", uf).add("ambiente", model.getLong("ambiente"))
				.add("servico", TipoServico.CTE.getCodigo()).add("codigoFilial", model.getStr("codigo"));

		try {

			// statusServidorContingenciaSvcAtivo rewrites estado and adds uri on consultarStatus;
			// these values stay on the model afterwards.
			if (this.statusServidorContingenciaSvcAtivo(consultarStatus)) {
				
				this.nfeBs.gerarLogProcessamentoNfe(model.getLong("numTransacao"), TipoNf.get(model.getStr("movimento")), 
						"O servidor da SEFAZ SVC respondeu à consulta de status mas não foi possível consultar o status da nota. UF:"
								+ consultarStatus.getStr("estado"));
				return;
			}

			if(servidorSefazAtivo) {
				// The flag is cleared before the loop, so later receipt queries for this branch
				// already use the normal URI.
				configuracaoBs.setServidorCTeEmContingencia(model.getStr("codigo"), false);
				
				for (Model cte : listaCtePorRecibo) {
					
					TipoNf tipoNf = TipoNf.get(cte.getStr("tipo"));
					
					this.nfeBs.prepararParaEnvioInutilizandoCTe(cte.getStr("chaveCte"), cte.getStr("serie"), recibo,
							cte.getStr("numeroLote"), cte.getStr("numeroNota"), cte.getStr("numeroTransacao"), tipoNf);
					
					this.nfeBs.gerarLogProcessamentoNfe(cte.getLong("numeroTransacao"), tipoNf, "NF enviada em contingência, mas ao consultar o status ele não mais está ativo");
					this.nfeBs.gerarLogProcessamentoNfe(cte.getLong("numeroTransacao"), tipoNf, "Servidor em ambiente normal, as notas dos lotes serão reenviadas.");
						
					reiniciarNotaParaNovoEnvio(tipoNf, cte.getStr("numeroTransacao"), "S",
							String.valueOf(TipoEmissaoCte.NORMAL.getCodigo()));
						
					// Clears the contingency timestamp and reason and sets the type to NORMAL in
					// memory, then atualizarDadosContingencia writes them.
					cte.add("dhContingencia", null);
					cte.add("justificativacontingencia", null);
					cte.add("tipoEmissao", TipoEmissaoCte.NORMAL.getCodigo());
						
					this.atualizarDadosContingencia(cte);					
				}
			}
		
		} catch (Exception e) {				
			// Any failure, including one inside the loop, writes a single log entry; documents
			// already handled stay handled.
			this.nfeBs.gerarLogProcessamentoNfe(model.getLong("numTransacao"), TipoNf.get(model.getStr("movimento")), "Não foi possível consultar o status, verifique a url de consulta de status.");
		}

	}
	
	/**
	 * Decides whether a branch in normal mode should move to contingency. It does so only when the
	 * normal server did not answer, automatic SVC contingency is enabled and the SVC server
	 * answers. The flag is then set and each document is reset with the configured contingency
	 * emission type.
	 */
	public void prepararAmbienteNormalParaContigencia(Model model, String recibo, String uf,
			Set<Model> listaCtePorRecibo, boolean servidorSefazAtivo) {
		
		model.add("ambiente", model.getLong("ambiente"));
		Model consultarStatus = Models.newModel().add("estado", uf).add("ambiente", model.getLong("ambiente"))
				.add("servico", TipoServico.CTE.getCodigo()).add("codigoFilial", model.getStr("codigo"));

		try {

			// The normal server answered, so the failure was with the query itself and no switch
			// is made.
			if (servidorSefazAtivo) {				
				this.nfeBs.gerarLogProcessamentoNfe(model.getLong("numTransacao"), TipoNf.get(model.getStr("movimento")), 
						"O servidor da SEFAZ respondeu à consulta de status mas não foi possível consultar o status da nota. UF:"
								+ consultarStatus.getStr("estado"));
				return;
			}
			
			if (configuracaoBs.envioAutomaticoContingenciaSvcAtivo()) {

				if (statusServidorContingenciaSvcAtivo(consultarStatus)) {

					configuracaoBs.setServidorCTeEmContingencia(model.getStr("codigo"), true);
					
					for (Model cte : listaCtePorRecibo) {
							
						TipoNf tipoNf = TipoNf.get(cte.getStr("tipo"));
						this.nfeBs.prepararParaEnvioInutilizandoCTe(cte.getStr("chaveCte"), cte.getStr("serie"), recibo,
													     cte.getStr("numeroLote"), cte.getStr("numeroNota"), cte.getStr("numeroTransacao"), tipoNf);
						
						this.nfeBs.gerarLogProcessamentoNfe(cte.getLong("numeroTransacao"), tipoNf, "CT enviada em ambiente normal, mas ao consultar o status ele não mais está ativo");
						this.nfeBs.gerarLogProcessamentoNfe(cte.getLong("numeroTransacao"), tipoNf, "Servidor em contingência, as notas dos lotes serão reenviadas");
							
						// The contingency type is read per document; its tipocontingenciacte text
						// must match a TipoEmissaoCte name. Otherwise valueOf throws and the catch
						// below only logs.
						Model tipoContigencia = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", uf));
						
						reiniciarNotaParaNovoEnvio(tipoNf, cte.getStr("numeroTransacao"), "S",
							String.valueOf(TipoEmissaoCte.valueOf(tipoContigencia.getStr("tipocontingenciacte")).getCodigo()));
					}
				}
			}
		
		} catch (Exception e) {				
			this.nfeBs.gerarLogProcessamentoNfe(model.getLong("numTransacao"), TipoNf.get(model.getStr("movimento")), "Não foi possível consultar o status, verifique a url de consulta de status.");
		}
	}

	/**
	 * SAIDA uses the outgoing script; every other type, ENTRADA included, uses the incoming one.
	 */
	public void atualizarDadosContingencia(Model model) {
		TipoNf tpNf = TipoNf.get(model.getStr("tipo"));
		if(tpNf.equals(TipoNf.SAIDA))
			changeAllOracle("atualizar-situacao-contingencia-cte-saida.sql", model);
		else
			changeAllOracle("atualizar-situacao-contingencia-cte-entrada.sql", model);
	}

	/**
	 * numeroTransacao must be numeric, or Long.parseLong throws NumberFormatException.
	 */
	private void reiniciarNotaParaNovoEnvio(TipoNf tipoCte, String numeroTransacao, String enviada,
			String tipoEmissao) {
		bs.reiniciaStatusNotas(tipoCte, Long.parseLong(numeroTransacao), null, enviada, tipoEmissao);
	}

	/**
	 * Saves a protocol from a direct key lookup against a receipt. especie is CT for an authorized
	 * status and CE for any other.
	 */
	void atualizarStatusParaStatusDeRetorno(String numeroRecibo, TProtCTe tProtCte, Model model) {
		
		TProtCTe.InfProt infProt = tProtCte.getInfProt();
		
		Long numTransacao = model.getLong("numeroTransacao");
		TipoNf tipoNf = TipoNf.get(model.getStr("tipo"));
		final String cStat = infProt.getCStat();
		String especie = TipoSituacaoCte.AUTORIZADO_USO.toString().equals(cStat) ? "CT" : "CE";
		
		String dhRecbto = infProt.getDhRecbto();
		
		Date dt = null;
		
		// A non-empty receipt time must match the timezone pattern, or the method throws. An empty
		// one falls back to the current time.
		if (!StringUtilsCustom.isEmpty(dhRecbto)) {
			try {
				dt = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(dhRecbto);							
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
		} else {
			dt = new Date();
		}
		
		byte[] digValBytes = infProt.getDigVal(); 
		String digVal = null;
		
		if (digValBytes != null) {
			StringBuilder sb = new StringBuilder();
			
	        for (byte b : digValBytes) {
	            sb.append(String.format("%02X", b));
	        }

	        digVal = sb.toString();
		}

        Double condvenda = model.getDou("condvenda");
        // Only for condvenda 14 is the order updated with the document's status as well.
        if(condvenda != null && condvenda == 14d){
        	model.add("situacaonfe", cStat);
        	nfeBs.atualizarSituacaoPedidoTv14(model);
        }
		String nProt = infProt.getNProt();
		String numLote = model.getStr("numeroLote");
		String chCte = infProt.getChCTe();
		// Marks the document as sent ("S") with receipt, protocol, batch, status, key, kind and
		// date.
		bs.salvarStatusEnvio(tipoNf, numeroRecibo, nProt, numLote, numTransacao, cStat, chCte, especie, dt, null, null, "S");		
	}

	/**
	 * Copies the situation reply's protocol into the receipt-type protocol used by salvarArquivo
	 * and the status update. Needs a reply that carries a protocol.
	 */
	public void preencherProtCte(TProtCTe tProtCTe, TRetConsSitCTe statusNotaFiscal) {
		tProtCTe.setInfProt(new TProtCTe.InfProt());
		br.com.miletix.docfiscal.domain.ct.cons.sit.TProtCTe.InfProt infProtRetorno = statusNotaFiscal.getProtCTe().getInfProt();
		tProtCTe.getInfProt().setXMotivo(infProtRetorno.getXMotivo());
		tProtCTe.getInfProt().setTpAmb(statusNotaFiscal.getTpAmb());
		tProtCTe.getInfProt().setDhRecbto(infProtRetorno.getDhRecbto());
		tProtCTe.getInfProt().setChCTe(infProtRetorno.getChCTe());
		if (statusNotaFiscal.getProtCTe() != null)
			tProtCTe.getInfProt().setNProt(infProtRetorno.getNProt());
		// The protocol version is taken from the situation reply, and salvarArquivo later uses it
		// as the cteProc version.
		tProtCTe.setVersao(statusNotaFiscal.getProtCTe().getVersao());
		tProtCTe.getInfProt().setCStat(infProtRetorno.getCStat());
		tProtCTe.getInfProt().setVerAplic(infProtRetorno.getVerAplic());
		tProtCTe.getInfProt().setId(infProtRetorno.getId());
		tProtCTe.getInfProt().setDigVal(infProtRetorno.getDigVal());
	}

	/**
	 * Accepts either authorized or denied as a settled answer for the key.
	 */
	private boolean isAutorizarDocumento(String cStat) {
		boolean autorizadoUso = TipoSituacaoCte.AUTORIZADO_USO.toString().equals(cStat);
		boolean usoDenegado = TipoSituacaoCte.USO_DENEGADO.toString().equals(cStat);
		return autorizadoUso || usoDenegado;
	}

	private TRetConsSitCTe notaJaExiste(String chaveCTe, TipoAmbiente tipoAmbiente, String filial) {
		return consultarNotaPorChave(chaveCTe, tipoAmbiente.toString(), filial);
	}

	/**
	 * The UF comes from the key itself via NfeUtils.getTuf, not from the branch.
	 */
	private TRetConsSitCTe consultarNotaPorChave(String chaveCTe, String ambiente, String filial) {
		TUf tuf = NfeUtils.getTuf(chaveCTe);
		return consultaChave.consultarChave(chaveCTe, ambiente, tuf, filial);
	}

	private String[] getEmailsSuporte() {
		return new String[] { "suporte1@empresa.example", "suporte2@empresa.example",
				"suporte3@empresa.example", "suporte4@empresa.example" };

	}

	private String getAssuntoEmailFalhaSchema() {
		return "Falha no Schema XML(3.1). Versão do Nfe : ".concat("1.3.187");

	}
	
	
	private boolean isLoteEmProcessamento(String cStat) {
		return TipoSituacaoCte.LOTE_EM_PROCESSAMENTO.toString().equals(cStat);
	}

	/**
	 * Used after the in-processing check; batch received, batch not found and the two
	 * service-stopped codes are the only statuses it rejects.
	 */
	private boolean isRetornoSefazDesconhecido(String cStat) {
		boolean loteProcessadoSemNotas = TipoSituacaoCte.LOTE_RECEBIDO.toString().equals(cStat) ;
		boolean loteNaoLocalizado = TipoSituacaoCte.LOTE_NAO_LOCALIZADO.toString().equals(cStat) ;
		boolean servicoParadoMoment = TipoSituacaoCte.SERVICO_PARALISADO_MOMENTANEAMENTE.toString().equals(cStat) ;
		boolean servicoParadoSemPrev = TipoSituacaoCte.SERVIDO_PARADO_SEM_PREVISAO.toString().equals(cStat) ;
		
		return !(loteProcessadoSemNotas || loteNaoLocalizado || servicoParadoMoment || servicoParadoSemPrev);
	}

	/**
	 * Uses the keys consultarStatus reads: servico, ambiente, estado and codigoFilial.
	 */
	Model paramsConsStatus(String siglaUf, String ambiente, String filial) {
		Model paramConsulta = Models.newModel();
		paramConsulta.add("servico", TipoServico.CTE.getCodigo());
		paramConsulta.add("ambiente", ambiente);
		paramConsulta.add("estado", siglaUf);
		paramConsulta.add("codigoFilial", filial);
		return paramConsulta;
	}
	
	/**
	 * Synchronized on this singleton bean, so concurrent key lookups through it run one at a time.
	 */
	public synchronized TRetConsSitCTe consultarChaveCte(String chave, TipoAmbiente tpAmbiente, TUf uf, String filial){
    	return consulta.consultarChave(chave, tpAmbiente.toString(), uf, filial);
    }
	
	/**
	 * estado is first set to the contingency type so the lookup resolves the contingency status
	 * URI. It is then reset to the contingency's sigla so consultarStatus can turn it into a TUf.
	 * The caller's model keeps these values.
	 */
	private boolean statusServidorContingenciaSvcAtivo(Model model) {
		Model tpContingencia = configuracaoBs.obterTipoContingenciaPorEstado(model);
		model.add("estado", tpContingencia.getStr("tipocontingenciacte"));
		model.add("servico", TipoServico.CTE.getCodigo());
		model.add("uri", configuracaoBs.getConsultaStatusUri(model));
		model.add("estado", tpContingencia.getStr("sigla"));
		return consultarStatus(model);
	}
	
	/**
	 * Adds the normal status URI for the model's estado; the caller's model keeps it.
	 */
	private boolean statusServidorNormalAtivo(Model model) {
		
		model.add("servico", TipoServico.CTE.getCodigo());
		model.add("uri", configuracaoBs.getConsultaStatusUri(model));
		return consultarStatus(model);
	}
	
	/**
	 * Counts the service as up when its code is either in operation or being deactivated. An
	 * unknown estado makes TUf.fromValue throw.
	 */
	public boolean consultarStatus(Model model) {
		TipoAmbiente ambiente = TipoAmbiente.obterPorCodigo(model.getStr("ambiente"));
		TUf uf = TUf.fromValue(model.getStr("estado"));
		TipoServico servico = TipoServico.get(model.getStr("servico"));
		String filial = model.getStr("codigoFilial");
		
		Model consStatus = statusBs.statusServicoCte(uf, servico, ambiente,filial, model.getStr("uri"));
		return TipoSituacaoNfe.SERVICO_EM_OPERACAO.toString().equals(consStatus.getStr("code")) ||
			   TipoSituacaoNfe.SERVICO_EM_DESATIVACAO.toString().equals(consStatus.getStr("code"));
	}
	
	public ListModel obterNotasPorRecibo(String recibo) {
		return listOracle("obter-ctes-por-recibo.sql", Models.newModel().add("recibocte", recibo));		
	}
	
	/**
	 * Puts the branch in contingency only when automatic SVC contingency is enabled, the SVC
	 * server answers and the normal server does not; otherwise the flag is cleared. The && stops
	 * early, so with automatic contingency off no status query is made.
	 */
	public void prepararContingencia(Model model, String recibo, String uf, Set<Model> listaNotaFiscalPorRecibo) {
		log.info("Servidor em contingência");
		model.add("ambiente", model.getLong("ambiente"));

		Model consultarStatus = Models.newModel().add("estado", uf).add("ambiente", model.getLong("ambiente"))
				.add("servico", TipoServico.CTE.getCodigo()).add("codigoFilial", model.getStr("codigo"));

		try {

			if (configuracaoBs.envioAutomaticoContingenciaSvcAtivo()
					&& statusServidorContingenciaSvcAtivo(consultarStatus)
					&& !statusServidorNormalAtivo(consultarStatus)) {
						
				configuracaoBs.setServidorCTeEmContingencia(model.getStr("codigo"), true);
				
				for (Model nota : listaNotaFiscalPorRecibo) {
					// Each document gets an inutilization row and is reset for a new send.
					prepararParaEnvioInutilizando(nota.getStr("chaveCte"), nota.getStr("serie"), recibo,
												  nota.getStr("numeroLote"), nota.getStr("numeroNota"), 
												  nota.getStr("numeroTransacao"), TipoNf.get(nota.getStr("tipo")));
					
					logProcessamentoBs.gerarLogProcessamento(nota.getStr("numeroTransacao"), "Servidor em contingência, reinicando CT-e's para enviar em contingência");
				}
			} else {
				configuracaoBs.setServidorCTeEmContingencia(model.getStr("codigo"), false);
			}

		} catch (Exception e) {
			for (Model nota : listaNotaFiscalPorRecibo) {
				logProcessamentoBs.gerarLogProcessamento(nota.getStr("numeroTransacao"), "Não foi possível consultar o status, verifique a url de consulta de status. " + e);
			}
		}
	}

	/**
	 * Writes a log entry only when the update reported no changed row.
	 */
	private void gerarLogSituacaoSalva(Model dadosRecibo, TProtCTe prot, boolean salvarStatusEnvio) {
		if (!salvarStatusEnvio) {
			logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "Não atualizou no banco de dados Chave:" + prot.getInfProt().getChCTe());
			log.debug("Não atualizou no banco de dados Chave:" + prot.getInfProt().getChCTe() + " - Status: " + prot.getInfProt().getCStat() + " - Nº Transacao: {2}");					
		}
	}

	/**
	 * On a parse failure the passed-in value is returned unchanged, which is null from
	 * consultarRecibo.
	 */
	private TRetConsReciCTe transformarParaObjetoRetornoRecibo(Model dadosRecibo, String retorno, TRetConsReciCTe retornoReciCTe) {
		try {
			log.debug("Buscando respostas sefaz inicio  - Resposta:" + retorno);
			retornoReciCTe = transformarXmlEmRetorno(retorno);
			log.debug("Buscando respostas sefaz fim  - Resposta:" + retorno);
		} catch (PCFException e) {
			logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "Erro ao passar o XML para o objeto: " + retorno);
			log.info("Erro ao passar o XML para o objeto: {}", e);
		}
		return retornoReciCTe;
	}

	/**
	 * Sends the marshalled request inside the dados-msg wrapper. It strips the result wrapper and
	 * header, and parses only to log the reason; a parse failure is logged and the stripped text
	 * is still returned.
	 */
	private String consultar(SefazServiceInformation ssi, StringResult result, String retorno) {
		retorno = this.enviar(XmlUtils.insertCteDadosMsgTag(XmlUtils.removerNamespacesInvalidosCte(result.toString()),  ssi.getHeaderXmlns()), ssi);
	
		try {
			
			retorno = XmlUtils.remove2ResultTag(retorno);
			retorno = XmlUtils.removeXmlHeader(retorno);
			final TRetConsReciCTe retornoConsulta = this.getXmlElement(retorno);
			log.debug("Resposta da Sefaz:" + retornoConsulta.getXMotivo());
			
		} catch (RuntimeException e) {
			
			log.error("Erro ao consultar recibo: " + e.getMessage());
			
		}
		return retorno;
	}
	
	/**
	 * Casts the unmarshal result to JAXBElement; a bare object causes ClassCastException, which
	 * consultar catches as RuntimeException.
	 */
	private TRetConsReciCTe getXmlElement(String retorno) {
	
		retorno = XmlUtils.remove2ResultTag(retorno);
		retorno = XmlUtils.corrigirNamespaceCte(retorno);
	
		try {
			return ((JAXBElement<TRetConsReciCTe>) this.context.createUnmarshaller().unmarshal(new StringSource(retorno))).getValue();
			
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts the key as rejected and writes only numeroTransacao and the status code; the
	 * description is not stored.
	 */
	private void atualizarStatusReprovado(Model dadosCt, String status, String descricao) {
		TotalCte.adicionarCteReprovada(dadosCt.getStr("chaveCte"));
		Model model = new Model();
		model.add("numeroTransacao",  dadosCt.getStr("numeroTransacao"));
		model.add("situacao", status);
		atualizarStatus(dadosCt.getStr("tipo"), model);
	}
		
	/**
	 * Adds versaoLayout to the caller's model. Type "E" updates the incoming table, any other
	 * value the outgoing one.
	 */
	public void atualizarStatus(String tipo, Model model) {
		model.add("versaoLayout", "3.00");
		
		if ("E".equals(tipo)) {
			changeAllOracle("atualizar-status-cte-pcnfent.sql", model);
		} else {
			changeAllOracle("atualizar-status-cte-pcnfsaid.sql", model);
		}
	}	
	
	/**
	 * numeroNota and numeroTranscao must be numeric, or parsing throws before anything is written.
	 * The inutilization row is inserted before the document update, and the method returns true
	 * unless it throws.
	 */
	public boolean prepararParaEnvioInutilizando(String chaveCte, String serie, String reciboCte, String lote, String numeroNota, String numeroTranscao, TipoNf tipoMov) {
		
		Model model = Models.newModel();
		
		model.add("serie", serie);
		model.add("numnota", Long.parseLong(numeroNota));
		model.add("tipomov", tipoMov.toString());
		model.add("numtransacao", Long.parseLong(numeroTranscao));
		model.add("dtlanc", new Date());
		model.add("chavecte", chaveCte);
		model.add("recibocte", reciboCte);
		model.add("numlotecte", lote);
		
		gravarInutilizacao(model);
		
		updateCteNovoEnvio(tipoMov, model);
	
		return true;
	}
	
	/**
	 * A type other than SAIDA or ENTRADA updates nothing.
	 */
	private void updateCteNovoEnvio(TipoNf tipoMov, Model model) {
		if (TipoNf.SAIDA.equals(tipoMov)) {
			changeAllOracle("update-cte-para-novo-envio-saida.sql", model);
			
		} else if (TipoNf.ENTRADA.equals(tipoMov)) {
			changeAllOracle("update-cte-para-novo-envio-entrada.sql", model);
		}
	}

	private void gravarInutilizacao(Model model) {
		model.add("dtinutilizacao", "");
		addOracle("inserir-pcinutilizarcte.sql", model);
	}

	
	/**
	 * The CNPJ comes from the access key and selects the folder of the signed XML. The signature's
	 * digest value is replaced with the protocol's digVal. If reading or parsing fails, the
	 * cteProc is still saved, holding only the protocol.
	 */
	public void salvarArquivo(TProtCTe protCte, Date dataEmissao, String codigoFilial) {
		CteProc proc = new CteProc();
		
		final String cnpj = ConhecimentoTransporteConverter.getCnpj(protCte.getInfProt().getChCTe());
		
		try {
			String filename = DocFiscalUtils.obterPadraoNomeXml(TipoServico.CTE, protCte.getInfProt().getChCTe());
			String cte = FileUtil.readAsString(new File(configuracaoBs.getPastaPadrao() + "/" + cnpj  + "/CTe/assinados/", filename));		
			cte = XmlUtils.remove2ResultTag(cte);
			TCTe tcte = transformarRetornoCte(cte);
			tcte.getSignature().getSignedInfo().getReference().setDigestValue(protCte.getInfProt().getDigVal());
			proc.setCTe(tcte);
		} catch (Exception ex) {
			log.error("Erro ao recuperar arquivo {} assinado. {}", protCte.getInfProt().getChCTe(), ex.getMessage());
		}
		
		proc.setProtCTe(protCte);
		proc.setVersao(protCte.getVersao());
		
		salvarArquivoRetorno(protCte, proc, cnpj, dataEmissao, codigoFilial);
	}
	
	/**
	 * Returns whether the first-match update changed a row. tipo must be present, since equals is
	 * called on it.
	 */
	private Boolean atualizarStatus(Model params) {
		params.add("versaoLayout", "3.00");
		if(params.getStr("tipo").equals("E"))
			return changeFirstOracle("atualizar-status-envio-entrada.sql", params);
		else
			return changeFirstOracle("atualizar-status-envio-saida.sql", params);
	}
	
	/**
	 * Sets status 100, the parsed receipt date, protocol, especie CO and enviada S on the caller's
	 * model. It then updates the incoming-document data and the status row. The date uses the
	 * leading date and time only, and text that cannot be parsed throws RuntimeException.
	 */
	public boolean atualizarStatusAprovado(Model dadosRecibo, String nProtocolo, String dhRecebimento) {
		
		TotalCte.adicionarCteAprovada(dadosRecibo.getStr("chaveCte"));
		
		dadosRecibo.add("situacaoCte", 100);
		
		try {
			dadosRecibo.add("dataSefaz", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dhRecebimento));
		} catch (ParseException e) {
			throw new RuntimeException("Data hora cancelamento inválido: " + dhRecebimento);
		}
		
		dadosRecibo.add("protocolo", nProtocolo);
		dadosRecibo.add("especie", "CO");
		dadosRecibo.add("enviada", "S");
		
		bs.atualizarCteEntrada(dadosRecibo);
		
		return atualizarStatus(dadosRecibo);
	}

	/**
	 * The disk copy is written first, and the same text is then stored in the database.
	 */
	private void salvarArquivoRetorno(TProtCTe protCte, CteProc proc, String cnpj, Date dataEmissao, String codigoFilial) {
		String procXml = salvarXmlNoDisco(protCte, proc, cnpj, dataEmissao, codigoFilial);
		salvarXmlNoBanco(protCte.getInfProt().getChCTe(), procXml);
	}

	/**
	 * Wraps the proc in a cteProc element and applies the XmlUtils transforms in order; the header
	 * is added after the namespace fixes and before the QR-code fixes. Files go under the default
	 * folder, then CNPJ, then Cte/distribuicao, with a per-date subfolder when the branch asks for
	 * it.
	 */
	private String salvarXmlNoDisco(TProtCTe protCte, CteProc proc, String cnpj, Date dataEmissao, String codigoFilial) {
		String procXml = this.getXmlString(new JAXBElement<CteProc>(new QName("http://www.portalfiscal.inf.br/cte", "cteProc"), CteProc.class, proc));
		procXml = XmlUtils.removeInvalidCharacters(procXml);
		procXml = XmlUtils.removerNamespacesInvalidosCte(procXml);
		procXml = XmlUtils.insertNamespaceAssinatura(procXml);
		procXml = XmlUtils.addXmlHeader(procXml);
		procXml = XmlUtils.removerCaractereInvalidoQrcode(procXml);
		procXml = XmlUtils.corrigirCDataQRCodeCTe(procXml);
				
		String filename = DocFiscalUtils.obterPadraoNomeXml(TipoServico.CTE, protCte.getInfProt().getChCTe());
		boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);
		StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
		diretorio.append("/").append(cnpj).append("/Cte/distribuicao");
		
		if(gravarDiretorioPersonalizado) {
			
			String nomePastaPersonalizada = null;
			
			try {
				nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
			} catch (ParseException e) {
				log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
			}
			
			diretorio.append("/").append(nomePastaPersonalizada).append("/");
		}
		
		try {
			
			// A write failure is logged and the XML is still returned, so the database copy is
			// saved anyway.
			FileUtils.write(new File(new File(diretorio.toString()), filename), procXml, "UTF-8");
			
		} catch (IOException e) {
			log.error("Erro ao salvar arquivo de distribuição {} {} ", filename, e);
			log.debug(procXml);
		}
		return procXml;
	}

	/**
	 * Maps numtransvenda to numTransacao before saving; a failure is logged against that
	 * transaction and not rethrown.
	 */
	private void salvarXmlNoBanco(String chave, String procXml) {
		Model model = bs.consultarDadosCtePorChave(Models.newModel().add("chave", chave));
		try {
			nfeBs.salvarXml(model.replaceKey("numtransvenda", "numTransacao").add("xmlcte", procXml));
		} catch (Exception e) {
			logProcessamentoBs.gerarLogProcessamento(model.getStr("numTransacao"), "Ocorreu um erro ao gravar o arquivo de distribuição: " + e.getLocalizedMessage());
			log.error("Ocorreu um erro ao gravar o arquivo de distribuição: {}", e);
		}
	}

	private TCTe transformarRetornoCte(String cte) {
		try {
			return ((JAXBElement<TCTe>) this.context.createUnmarshaller().unmarshal(new StringSource(cte))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	private String removerCharacteresInvalidosXml(SefazServiceInformation ssi, StringResult result) {
		try {
			String retorno = this.enviar(XmlUtils.insertCteDadosMsgTag(XmlUtils.removerNamespacesInvalidosCte(result.toString()),  ssi.getHeaderXmlns()), ssi);
			retorno = XmlUtils.remove2ResultTag(retorno);
			retorno = XmlUtils.removeXmlHeader(retorno);
			return retorno;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Fragment mode leaves out the XML declaration; salvarXmlNoDisco adds its own header later.
	 */
	private String getXmlString(JAXBElement<?> enviCte) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = this.context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(enviCte, result);
			return result.toString();

		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
		
	/**
	 * Fragment output has no declaration, so consultar can wrap it in the dados-msg tag. A
	 * marshalling failure becomes PCFException.
	 */
	private void tranformarRetornoEmXml(TConsReciCTe csn, StringResult result) {
		Marshaller marshaller = null;
		try {
			marshaller = this.context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(new ObjectFactory().createConsReciCTe(csn), result);
			return;
		} catch (JAXBException e1) {
			log.error("Erro no momento da conversão do retorno em xml");
			log.error(e1.getMessage(), e1);
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}
	}


	/**
	 * SefazRequest writes the response into the result, and its text is returned unprocessed.
	 */
	private String enviar(String xml, SefazServiceInformation ssi) {
		StringResult result = new StringResult();
		this.sefazRequest.execute(ssi, xml, result);
		return result.toString();
	}

	/**
	 * A null UF is refused. A branch in contingency resolves the receipt URI from its contingency
	 * type, otherwise from the UF. The returned info holds the URI, the UF's IBGE code and the
	 * branch.
	 */
	private SefazServiceInformation getSsi(TUf uf, String ambiente, String filial) {
		String retAutorizacaoUri = "";
		if (uf == null) {
			throw new RuntimeException("Erro ao obter SSI. A UF não foi informada!");
		}

		if (configuracaoBs.getServidorCTeEmContingencia(filial)) {
			Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", uf.name()));
			retAutorizacaoUri = configuracaoBs.getRetRecepcaoUri(model.getStr("tipocontingenciacte"), ambiente,
					TipoServico.CTE);

		} else {
			retAutorizacaoUri = configuracaoBs.getRetRecepcaoUri(uf.name(), ambiente, TipoServico.CTE);
		}

		return new CteRetRecepcao(retAutorizacaoUri, uf.getIbgeCode(), filial);
	}

	/**
	 * Reads the reply as UTF-8 bytes and accepts either a JAXBElement or a bare object as root.
	 * Errors become PCFException, which transformarParaObjetoRetornoRecibo catches.
	 */
	private TRetConsReciCTe transformarXmlEmRetorno(String retorno) {
		try {
			Object object = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(retorno.getBytes("UTF-8")));
			if (object instanceof JAXBElement<?>) {
				JAXBElement<TRetConsReciCTe> element = (JAXBElement<TRetConsReciCTe>) object;
				return element.getValue();
			} else {
				return (TRetConsReciCTe) object;
			}
		} catch (JAXBException e) {
			log.debug("Erro ao passar o xml para o objeto TRetConsReciCTe");
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		}		
	}

}

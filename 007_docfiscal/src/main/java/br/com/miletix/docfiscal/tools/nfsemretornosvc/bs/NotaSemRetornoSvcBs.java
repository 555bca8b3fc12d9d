/*
 * Reconciles fiscal notes that never got a response: it reads pending rows, asks the Sefaz web
 * service about each access key and then either voids the note's number or mirrors an approved or
 * cancelled result in the local database. processar drives the whole flow per row. It calls the
 * consult service, then either the inutilização service or the duplicate stored procedure, the
 * NfeBs existence check, the cancel service and the cancel stored procedure, in that order. Every
 * outcome ends in one of two writes: atualizarRegistroProcessado for a settled row, or
 * atualizarNumtentativas to record another attempt.
 */
package br.com.miletix.docfiscal.tools.nfsemretornosvc.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.cancelamento.RespostaCancelamento;
import br.com.miletix.docfiscal.domain.cancelamento.nfe.NfeCancelamentoService;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.inutilizacao.RespostaInutilizacao;
import br.com.miletix.docfiscal.domain.inutilizacao.nfe.InutilizacaoNfeInfo;
import br.com.miletix.docfiscal.domain.inutilizacao.nfe.NfeInutilizacaoService;
import br.com.miletix.docfiscal.domain.nf.conssit.TProcEvento;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.ServicoDeConsultaDeLote;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring component whose only instance state is injected collaborators and the static logger, so
 * no per-run data survives between calls to processar.
 */
@Component
public class NotaSemRetornoSvcBs extends BusinessService {

	@Autowired
	private ConfiguracaoBs configBs;
	@Autowired
	private ServicoDeConsultaDeLote consulta;
	@Autowired
	private NfeCancelamentoService nfeCanc;
	@Autowired
	private NfeInutilizacaoService nfeInut;
	@Autowired
	private NfeBs nfeBs;
	
	private static final Logger logger = LoggerFactory.getLogger(NotaSemRetornoSvcBs.class);
	
	/**
	 * Delegates to the inherited listOracle with the named SQL resource; each returned Model is
	 * one pending row, and processar reads its chavenfe, numnota, serie, tipomov, codfilial,
	 * recibonfe, ambiente, data and numtransacao values.
	 */
	public ListModel obterNotasCancelar() {
		
		ListModel notas = listOracle("buscar-notas-cancelar-inutilizar.sql");
			
		return notas;
	}	
	
	
	/**
	 * Marks a pending row as settled through the named update, keyed by numtransacao, numnota and
	 * tipoMov; msg and reciboNfe are what the row records as the final outcome.
	 */
	public void atualizarRegistroProcessado(Long numtransacao, Long numnota, Long numtransacaoNova, String tipoMov,
			String msg, String reciboNfe, boolean inutilizada) {
		Model params = Models.newModel();
		params.add("numtransacao", numtransacao);
		params.add("numnota", numnota);
		params.add("tipomov", tipoMov);
		
		params.add("recibonfe", reciboNfe);
		params.add("numtransacaonova", numtransacaoNova);
		params.add("mensagem", msg);
		
		// Only the inutilização path passes true, so only that outcome adds an inutilização
		// timestamp to the update parameters.
		if(inutilizada) {
			params.add("dtinutilizacao", new Date());
		} 

		changeAllOracle("atualizar-pcinutilizarnfe.sql", params);
	}	
	
	
	/**
	 * Runs the cancel-numbering stored procedure with eight positional values taken from params,
	 * so processar must have set codfilial, data, numnota, codclifornec, chave,
	 * protocoloCancelamento, dtCancel and tipomov beforehand.
	 */
	private void cancelarNotaWinthor(Model params) throws SQLException {
		logger.debug("Cancelando nota fiscal no winthor");
		Connection connection = null;
		CallableStatement cs = null;
		try {
			// Takes its own connection from the Oracle data source on every call and always
			// releases it in the finally block.
			connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
			
			cs = connection.prepareCall("begin NFE_CANCELARNUMERACAONOTASVC(?, ?, ?, ?, ?, ?, ?, ?); end;");
					
			cs.setString(1, params.getStr("codfilial"));
			// getTime is called directly, so a null data value throws a NullPointerException
			// before the procedure runs.
			cs.setDate(2, new java.sql.Date(params.getDate("data").getTime()));
			cs.setLong(3, params.getLong("numnota"));
			cs.setLong(4, params.getLong("codclifornec"));
			cs.setString(5, params.getStr("chave"));
			cs.setString(6, params.getStr("protocoloCancelamento"));
			// dtCancel comes from processar's date parsing; if both parses failed it is null and
			// this line throws, which processar's outer catch turns into an extra attempt.
			cs.setDate(7, new java.sql.Date(params.getDate("dtCancel").getTime()));
			cs.setString(8, params.getStr("tipomov"));
			
			cs.execute();
			cs.close();
			
		} finally {
			// Close failures are only logged, so an error while closing cannot replace an
			// exception thrown by execute.
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException ex) {
					logger.error("Erro ao fechar statement ao cancelar numeração: ", ex);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.error("Erro de conexÃ£o ao banco ao cancelar numeraÃ§Ã£o: ", ex);
				}
			}
		}
		
	}
	
	/**
	 * Runs the duplicate stored procedure with seven positional values; processar calls it before
	 * checking nfeBs.existeNotaDuplicadaNoBanco, which then confirms whether the duplicate row
	 * exists.
	 */
	private void duplicarNotaWinthor(Model params) throws SQLException {
		logger.debug("Iniciando duplicação da nota fiscal");
		Connection connection = null;
		CallableStatement cs = null;
		try {
			connection = getDao().getOracleDataSourceController().getDataSource().getConnection();
			
			cs = connection.prepareCall("begin NFE_DUPLICARNOTASVC(?, ?, ?, ?, ?, ?, ?); end;");
					
			cs.setString(1, params.getStr("codfilial"));
			cs.setLong(2, params.getLong("numnota"));
			cs.setString(3, params.getStr("serie"));
			cs.setString(4, params.getStr("chave"));
			cs.setString(5, params.getStr("protocoloautor"));
			cs.setString(6, params.getStr("situacaonfe"));
			cs.setString(7, params.getStr("tipomov"));
			
			cs.execute();
			cs.close();
			
		} finally {
			if (cs != null) {
				try {
					cs.close();
				} catch (SQLException ex) {
					logger.error("Erro ao fechar statement ao duplicar nota: ", ex);
				}
			}
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException ex) {
					logger.error("Erro de conexÃ£o ao banco ao cancelar numeraÃ§Ã£o: ", ex);
				}
			}
		}
		logger.debug("Nota fiscal duplicada");
	}
	
	public static void main(String[] args) {
		Date data = new Date();
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(data);
		
		System.out.println(cal.get(Calendar.YEAR));
	}
	
	/**
	 * Synchronized so that two overlapping runs on this bean cannot act on the same pending row at
	 * the same time. Each row is handled inside its own try block, so a failure on one note
	 * records an attempt and the loop moves on.
	 */
	public synchronized void processar() {
		
		logger.debug("Buscando notas fiscais sem retorno");
		ListModel notas = obterNotasCancelar();
		logger.debug("Documentos a cancelar/inutilizar: {}", notas.size());
		for(Model nota : notas) {
			try {
				//Dados da Nota
				String chave = nota.getStr("chavenfe");
				long codclifornec = nota.getLong("codclifornec");
				long numnota = nota.getLong("numnota");
				String serie = nota.getStr("serie");
				String tipomov = nota.getStr("tipomov");
				String filial = nota.getStr("codfilial"); 
				String recibonfe = nota.getStr("recibonfe");
				// The row's stored ambiente code selects production or homologation for every
				// Sefaz call on this note.
				DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(nota.getStr("ambiente"));
				Date data = nota.getDate("data");
				
				// One fixed justification text serves both the inutilização request and the cancel
				// request.
				String justificativa = "NOTA FISCAL APROVADA EM SVC";
				
				//Dados da chave
				TUf estado = NfeUtils.getTuf(chave);
				// State, CNPJ and emission type come from fixed positions inside the access key
				// rather than from the row, so a malformed key fails here and goes to the outer
				// catch.
				String cnpj = NfeUtils.getCnpj(chave);
				DocfiscalEnums.TipoEmissaoNFe tipoEmissao = DocfiscalEnums.TipoEmissaoNFe.porCodigo(NfeUtils.getTipoEmissao(chave));
				
				// Decides which authorizer the fallback query targets when the first query throws.
				boolean emitidoEmContingencia = this.isEmissaoEmContingencia(tipoEmissao);
				
				logger.debug("Consultando situacao da nota em ambiente normal com chave {}", chave);
				TRetConsSitNFe retConsulta = null;
				try {
					// The null emission type leaves the choice of authorizer to the consult
					// service.
					retConsulta = consulta.consultaChaveNfe(chave, ambiente, filial, null);
				} catch(Exception e) {
					logger.debug("Consultando a situacao da nota em ambiente diferente da emissao da chave {}", chave);
					
					// A note issued normally is retried against the RS contingency authorizer; a
					// note issued in contingency is retried against the normal one.
					if(!emitidoEmContingencia) {
						retConsulta = consulta.consultaChaveNfe(chave, ambiente, filial, DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_RS);
					} else {
						retConsulta = consulta.consultaChaveNfe(chave, ambiente, filial, DocfiscalEnums.TipoEmissaoNFe.NORMAL);
					}
					
					logger.debug("Retorno da consulta da situacao da nota com chave {} com status {}", chave, retConsulta.getCStat());
					
					// The "not found" check runs only on the fallback answer; that result records
					// an attempt and skips the rest of this row.
					boolean nfeInexistente = StatusSefazUtils.nfeInexistente(retConsulta.getCStat());
					
					if(nfeInexistente) {
						logger.debug("Nota com chave {} não existe em ambiente SV", chave, retConsulta.getCStat());
						atualizarNumtentativas(nota.getLong("numtransacao"), numnota, nota.getStr("tipomov"));
						continue;
					}
				}
									
				// Any status that is neither approved nor cancelled means the number was never
				// used, so the number is voided instead.
				boolean nfAprovada = StatusSefazUtils.nfeAprovada(retConsulta.getCStat());
				boolean nfCancelada = StatusSefazUtils.nfeCancelada(retConsulta.getCStat());
				if(!nfAprovada && !nfCancelada) {
					// Se nota não retornou com sucesso então deve ser inutilizada
					InutilizacaoNfeInfo info = new InutilizacaoNfeInfo();
					// Builds a range of exactly one number, numnota to numnota, in the note's
					// series.
					info.setAmbiente(ambiente.getCodigoStr());
					
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date(data.getTime()));	
					
					// The year comes from the note's own date, not the current clock, so the void
					// request carries the year in which the number was issued.
					info.setAno(String.valueOf(cal.get(Calendar.YEAR)));
					info.setCnpj(cnpj);
					info.setCodigoFilial(filial);
					info.setJustificativa(justificativa);
					info.setMatricula(1L);
					info.setMovimentacao("S");
					info.setNumInicial(nota.getStr("numnota"));
					info.setNumFinal(nota.getStr("numnota"));
					info.setSerie(nota.getStr("serie"));
					info.setServico(DocfiscalEnums.TipoServico.NFE);
					info.setUf(estado);
					
					RespostaInutilizacao resposta = nfeInut.inutilizarNf(info, false);
					inserirLogAlteracaoDadosInutilizacao(resposta);						
					
					// A void status settles the row with new transaction 0 and receipt "0"; any
					// other status records an attempt and writes a log entry with the unknown
					// status and description.
					if(StatusSefazUtils.numeracaoNfeInutilizada(String.valueOf(resposta.getStatus()))) {
						atualizarRegistroProcessado(nota.getLong("numtransacao"), numnota, 0L, nota.getStr("tipomov"), "NF INUTILIZADA", "0", true);
						logger.debug("Nota fiscal duplicada SVC foi inutilizada. Dados: {}", nota);
					} else {
						logger.debug("Não foi possível inutilizar Nota fiscal SVC. \nDados: {} \nRetorno: {}", nota, resposta.getStatus());
						atualizarNumtentativas(nota.getLong("numtransacao"), numnota, nota.getStr("tipomov"));
						inserirLogAlteracaoDadosStatusNaoConhecido(resposta.getStatus(), resposta.getDescricao());
					}
				} else {
					// Protocol and authorization time are read from the consult's protNFe, which
					// the approved and cancelled branches both rely on.
					String protocolo = retConsulta.getProtNFe().getInfProt().getNProt();					
					Date dataautor = new Date(retConsulta.getProtNFe().getInfProt().getDhRecbto().toGregorianCalendar().getTime().getTime());
					
					//Parâmetros para duplicar e cancelar a nota no winthor
					Model params = Models.newModel();
					params.add("chave", chave);
					params.add("numnota", numnota);
					params.add("codfilial", filial);
					params.add("data", data);
					params.add("serie", serie);			
					params.add("protocoloautor", protocolo);
					params.add("dtautor", dataautor);
					params.add("tipomov", tipomov);
					params.add("codclifornec", codclifornec);	
					params.add("ambiente",ambiente.getSigla());	
					params.add("numtransacao", nota.getLong("numtransacao"));
					
					String codStatusCancelar = retConsulta.getCStat();
					// The consult status is passed to the duplicate procedure; for an approved
					// note the cancel branch later overwrites the local variable with the cancel
					// response status.
					params.add("situacaonfe", codStatusCancelar);
					
					//Duplica nota
					duplicarNotaWinthor(params);		
					
					// Cancelling proceeds only when the duplicate row is confirmed; otherwise the
					// row just records another attempt.
					if(nfeBs.existeNotaDuplicadaNoBanco(params)) {
						//Se a nota duplicada existir no banco, a numeração gerada deve ser cancelada.
						//Cancelar Nota quando ela retornar com sucesso
						boolean cancelamentoForaPrazo = false;
						String protocoloCancelamento = null;
						String dataCancelamento = null;
						// Only an approved note needs a cancel request; a note already cancelled
						// at Sefaz skips straight to the local cancel.
						if(nfAprovada) {
							RespostaCancelamento resposta = nfeCanc.cancelarNf(chave, protocolo, filial, justificativa, estado, ambiente.getSigla(), cnpj, DocfiscalEnums.TipoServico.NFE);
							inserirLogAlteracaoDadosCancelamento(chave, resposta);
							
							codStatusCancelar = String.valueOf(resposta.getStatus());
							nfCancelada = StatusSefazUtils.nfeCancelada(codStatusCancelar);
							// A cancel refused because the deadline passed is tracked apart from
							// other refusals, because it leaves the note settled as duplicated
							// only.
							cancelamentoForaPrazo = resposta.getStatus() == DocfiscalEnums.TipoSituacaoNfe.PRAZO_CANCELAMENTO_ENCERRADO.getCodigo();
							dataCancelamento = resposta.getDataHoraRecibo();
							
							if(nfCancelada) {
								protocoloCancelamento = resposta.getNumeroProtocolo();
							}
						}						
						
						if(nfCancelada) {
							logger.debug("Inciando cancelamento da nota fiscal. \nDados: {} ", nota);
							Date dt = null;
							try {
								// For an already-cancelled note dataCancelamento stays null, so
								// the first parse throws and the date falls back to the consult's
								// receipt time.
								dt = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(dataCancelamento);
							} catch (Exception e) {
								try {
									dt = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(retConsulta.getDhRecbto());
								} catch(Exception erro) {
									logger.error("Erro ao formatar data", erro);
								}
							}
							
							params.add("dtCancel", dt);
							
							// For an already-cancelled note, the protocol is read first from
							// retCancNFe and then from the first event in procEventoNFe.
							if(!nfAprovada) {
								try {
									protocoloCancelamento = retConsulta.getRetCancNFe().getInfCanc().getNProt();
								} catch(Exception e) {
									try {
										protocoloCancelamento = ((TProcEvento)retConsulta.getProcEventoNFe().get(0)).getRetEvento().getInfEvento().getNProt();
									} catch(Exception e2) {
										logger.error("Erro ao obter protocolo cancelamento ", e2);
										// Records an attempt when neither source has a protocol;
										// execution still continues to the local cancel with a
										// null protocol.
										atualizarNumtentativas(nota.getLong("numtransacao"), numnota, nota.getStr("tipomov"));
									}
									
								}
							}							
							
							params.add("protocoloCancelamento", protocoloCancelamento);
							cancelarNotaWinthor(params);
							// Settles the row with a null new transaction and receipt "0" once the
							// local cancel procedure has run.
							atualizarRegistroProcessado(nota.getLong("numtransacao"), numnota, null, nota.getStr("tipomov"), "NF CANCELADA", "0", false);
							logger.debug("Nota fiscal foi cancelada. \nDados: {} ", nota);
						} else if(cancelamentoForaPrazo) {
							logger.debug("O prazo para cancelamento encerrou. A Nota fiscal foi apenas duplicada. \nDados: {} \nRetorno: {}", nota, codStatusCancelar);
							// Settles the row with a message asking for a manual reversal, keeping
							// the original receipt instead of "0".
							atualizarRegistroProcessado(nota.getLong("numtransacao"), numnota, null, nota.getStr("tipomov"), "A Nota fiscal não pôde ser cancelada. Necessário realizar uma operação de estorno. Em caso de dúvida, procurar o departamento contábil da empresa.", recibonfe, false);
						} else {
							// Any other cancel status records an attempt so the row is picked up
							// again by the next run.
							atualizarNumtentativas(nota.getLong("numtransacao"), numnota, nota.getStr("tipomov"));
							logger.debug("Não foi possível cancelar Nota fiscal duplicada SVC. \nDados: {} \nRetorno: {}", nota, codStatusCancelar);
						}
					} else {
						atualizarNumtentativas(nota.getLong("numtransacao"), numnota, nota.getStr("tipomov"));
						logger.debug("Não existe nota duplicada no banco. \nDados: {}", nota);						
					}
				}				
				
			} catch(Exception ex) {
				logger.error("Erro ao cancelar NF sem retorno: {}", nota);
				logger.error("", ex);
				try {
					// Nested in its own try so that a failure while recording the attempt cannot
					// escape the loop and stop the remaining rows.
					atualizarNumtentativas(nota.getLong("numtransacao"), nota.getLong("numnota"), nota.getStr("tipomov"));
				} catch(Exception erroTentativa) {
					logger.error("Erro ao registrar tentativa da NF: {}", nota, erroTentativa);
				}
			}
		}
	}

	/**
	 * Turns the inutilização response into XML and stores it with the response description through
	 * the inutilização service.
	 */
	private void inserirLogAlteracaoDadosInutilizacao(RespostaInutilizacao resposta) {
		String xmlRetorno = nfeInut.gerarXmlRetorno(resposta);
		nfeInut.inserirLogAlteracaoDados(resposta.getDescricao(), xmlRetorno);
	}
	
	/**
	 * Same as the inutilização log, but the cancel service also receives the access key.
	 */
	private void inserirLogAlteracaoDadosCancelamento(String chave, RespostaCancelamento resposta) {
		String xmlRetorno = nfeCanc.gerarXmlRetorno(resposta);
		nfeCanc.inserirLogAlteracaoDados(chave, resposta.getDescricao(), xmlRetorno);
	}
	
	/**
	 * Status and description are appended with no separator, so status 999 with description X
	 * yields "STATUS: 999MOTIVO: X".
	 */
	private void inserirLogAlteracaoDadosStatusNaoConhecido(int status, String descricao) {
		StringBuilder observacoes = new StringBuilder();
		observacoes.append("RETORNO DESCONHECIDO AO PROCESSAR NOTA SEM RETORNO");

		StringBuilder observacoes2 = new StringBuilder();
		observacoes2.append("STATUS: ").append(status);
		observacoes2.append("MOTIVO: ").append(descricao);

		Model model = Models.newModel();
		model.add("observacoes", observacoes);
		model.add("observacoes2", observacoes2);

		nfeBs.inserirLogAlteracaoDadosNfe(model);
	}
	
	/**
	 * True only for the AN, RS and SP contingency types; a null tipoEmissao throws because equals
	 * is called on it.
	 */
	boolean isEmissaoEmContingencia(DocfiscalEnums.TipoEmissaoNFe tipoEmissao) {
		return tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_AN) ||
			tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_RS) ||
			tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_SP);
	}
	
	
	/**
	 * Counts one more failed attempt for the row identified by numtransacao, numnota and tipoMov
	 * through the named update. Every branch of processar that does not settle a row ends here.
	 */
	public void atualizarNumtentativas(Long numtransacao, Long numnota, String tipoMov) {
		Model params = Models.newModel();
		params.add("numtransacao", numtransacao);
		params.add("numnota", numnota);
		params.add("tipomov", tipoMov);

		changeAllOracle("atualizar-numtentativas-pcinutilizarnfe.sql", params);
	}
}

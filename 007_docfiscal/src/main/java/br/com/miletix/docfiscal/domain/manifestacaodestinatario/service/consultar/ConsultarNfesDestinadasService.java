/*
 * Queries the NF-e distribution service for documents addressed to a branch, tracked by NSU, and
 * stores what comes back. Two entry points feed the same query pass: processar starts one thread
 * per certificate whose branch has automatic manifestation enabled, and consultar(info) answers a
 * socket request with an XML reply. Each pass builds a DistDFeInt request, marshals it with the
 * shared JAXB context, sends it through SefazRequest and unmarshals the return.
 * processarRetornoDocumentos then unzips each document, records one row per summary or event, and
 * collects the notes the branch did not issue itself. Collected notes become manifestations and
 * event logs, and the branch's stored NSU is advanced, or put back to the starting NSU when
 * inserting fails.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.filial.bs.FilialBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs.ManifestacaoDestinatarioBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.information.ConsultaDistribuicaoDFe;
import br.com.miletix.docfiscal.domain.md.distribuicao.DistDFeInt;
import br.com.miletix.docfiscal.domain.md.distribuicao.ObjectFactory;
import br.com.miletix.docfiscal.domain.md.distribuicao.ResEvento;
import br.com.miletix.docfiscal.domain.md.distribuicao.ResNFe;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.domain.nf.envi.TNfeProc;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.docfiscal.framework.util.ZipUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class ConsultarNfesDestinadasService {

	private static final Logger log = LoggerFactory.getLogger(ConsultarNfesDestinadasService.class);

	/**
	 * Reads and writes the NSU stored for each branch.
	 */
	@Autowired
	private FilialBs filialBs;

	@Autowired
	private ManifestacaoDestinatarioBs mDeBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	/**
	 * Shared by every query thread. A JAXBContext may be used concurrently, so marshallers and
	 * unmarshallers are created from it on each call rather than stored.
	 */
	private JAXBContext context;

	public ConsultarNfesDestinadasService() {

		// The context is built from the package of the generated distribution classes, so it can
		// marshal DistDFeInt and unmarshal the return and summary types. If creation fails, the
		// error is logged and bean creation fails.
		final ObjectFactory factory = new ObjectFactory();
		try {
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The lock covers only reading the certificates and starting threads. The per-branch queries
	 * run on their own threads and may still be running when a later call begins.
	 */
	public synchronized void processar() {

		// Each entry is one certificate row; it supplies the codfilial, uf and cnpjfilial values
		// that criarModelInfoAutomatico reads.
		ListModel certificado = configuracaoBs.listarCertificado();
		log.debug("Iniciou consulta notas destinadas automaticamente");
		log.debug("CONSULTADEST: qtd certificados: " + certificado.size());

		for (Model model : certificado) {
			// Verificando se a filial está configurada para manifestar de forma automática.
			String codigoFilial = model.getStr("codfilial");
			Model param = Models.newModel();
			param.add("nomeParametro"   , "MANIFESTAAUTOMATICO");
			param.add("codigoFilial"    , codigoFilial);

			Model retornoManifAutomatico = configuracaoBs.obterParamFilialComoVarchar2(param);
			// Only an exact "N" skips the branch; any other result, including a missing one, goes
			// on to query.
			if("N".equals(retornoManifAutomatico.getStr("resultado"))){
				log.debug("Filial não esta configurada para manifestar automático! Código Filial: " + codigoFilial);
				continue;
			}

			// Each branch is queried on its own thread, so a slow branch does not hold up the
			// others. Inside, ConsultaDestinadasException is caught and logged; any other runtime
			// exception ends only that thread.
			new Thread(new Runnable(){
				@Override
				public void run(){
					consultarNotasPorFilial(model);
				}
			}, "Thread consulta automatica").start();
		}
	}
	
	/**
	 * Runs one query pass for a branch from its stored NSU. It reads the environment parameter,
	 * builds the request data, then loops at most numeroRequisicao times; that value is 1 here, so
	 * one request is sent.
	 */
	private void consultarNotasPorFilial(Model model) {
		try {
			String codigoFilial = model.getStr("codfilial");
			Model param = Models.newModel();
			param.add("nomeParametro"   , "AMBIENTENFE");
			param.add("codigoFilial"    , codigoFilial);
			Model retornoAmbiente = configuracaoBs.obterParamFilialComoVarchar2(param);
			Model modelInfo = criarModelInfoAutomatico(model, codigoFilial, retornoAmbiente);
			long qtdDeConsultas = 0L;
			boolean houveRetorno = false;

			long numeroRequisicao = 1L;
			Date dataRequisicao = new Date();

			log.debug("Notas destinadas automaticamente filial: " + codigoFilial);
			log.debug("Número de requisição configurado na rotina 132: " + numeroRequisicao);
			// One lot id is taken per run. criarModelDados offsets it by the query count, so the
			// first query uses this id unchanged.
			final long idLote = obterProximoIdLote();

			Long nsuAConsultar = buscarUltimoNSU(codigoFilial);
			// Kept so the stored NSU can be restored if storing the returned notes fails.
			final Long nsuInicial = nsuAConsultar;
			log.debug("Próximo NSU a consultar: " + nsuAConsultar);

			while(qtdDeConsultas < numeroRequisicao) {
				++qtdDeConsultas;
				log.info("Consulta número "+ qtdDeConsultas);
				RetDistDFeInt retDistDFe = consultar(nsuAConsultar, modelInfo);

				// Only 137 (nothing found) and 138 (documents returned) are handled. Any other
				// status ends the loop without touching the stored NSU.
				if(!"137".equals(retDistDFe.getCStat()) && 
						!"138".equals(retDistDFe.getCStat())) {
					log.debug("Não recebeu retorno. Status: "+ retDistDFe.getCStat());
					qtdDeConsultas = numeroRequisicao;
					continue;
				}

				houveRetorno = "138".equals(retDistDFe.getCStat());
				Long ultimoNSU = Long.valueOf(retDistDFe.getUltNSU());
				Long maiorNSU = Long.valueOf(retDistDFe.getMaxNSU());
				// When the NSU just asked for is at or beyond maxNSU, nothing is left and the loop
				// ends; otherwise the next request starts from ultNSU. Example: asking from 100
				// with ultNSU 120 and maxNSU 150 sets the next NSU to 120.
				boolean naoExisteNsuAConsultar = nsuAConsultar.compareTo(maiorNSU) >= 0;
				if(naoExisteNsuAConsultar) {
					qtdDeConsultas = numeroRequisicao;
				} else {
					nsuAConsultar = ultimoNSU;
				}

				Model dados = criarModelDados(qtdDeConsultas, modelInfo, dataRequisicao, idLote);

				if(houveRetorno) {
					log.debug("Recebeu retorno consulta");
					ListModel notasDestinadas = Models.newListModel();
					try {
						// Writes a row per document and saves the last document's NSU before the
						// notes are inserted. A failure in the insert must therefore restore
						// nsuInicial.
						processarRetornoDocumentos(modelInfo, retDistDFe, dados, notasDestinadas);
						if(!notasDestinadas.isEmpty()) {
							incluirDocumentosManifestados(notasDestinadas);
						}
					} catch (Exception e) {
						log.error("Erro ao incluir notas destinadas no banco", e);
						// The batch is asked for again next time: the NSU goes back to where this
						// query started.
						filialBs.alterarNSU(codigoFilial, String.valueOf(nsuInicial));
						qtdDeConsultas = numeroRequisicao;
						continue;
					}
				} else {
					log.debug("Retorno documento não localizado: 137 ");

					// With status 137, a single row with no document data is recorded, marking
					// that the query ran and found nothing.
					dados.add("nsu", null);
					dados.add("numNota", null);
					dados.add("chaveNfe", null);
					dados.add("situacaonfe", 137);

					inserirRetornoDeNotasAManifestar(dados);
				}
				
				log.debug("Nsu a ser gravado na pcfilial: " + ultimoNSU);
				// Overwrites the NSU saved by processarRetornoDocumentos with ultNSU from the
				// response, and also runs on status 137. A zero ultNSU leaves the stored value as
				// it is.
				if(!StringUtilsCustom.isEmpty(ultimoNSU) && ultimoNSU > 0) {
					filialBs.alterarNSU(codigoFilial, ultimoNSU.toString());
				}
			}
		} catch (ConsultaDestinadasException ex){
			log.error("Erro na consulta de notas destinadas automaticamente: " , ex);
			log.error(StatusErroConsultaNfDestinadas.GERAR_XML.getCodigo() + StatusErroConsultaNfDestinadas.GERAR_XML.getMensagem(), ex);
		}
	}

	/**
	 * Builds the request data from a certificate row. The environment code comes from the sigla in
	 * the AMBIENTENFE parameter, and the UF name and IBGE code come from the certificate's uf.
	 */
	private Model criarModelInfoAutomatico(Model model, String codigoFilial, Model retornoAmbiente) {
		Model modelInfo = Models.newModel();
	    modelInfo.add("codigoFilial"  , codigoFilial);
	    modelInfo.add("ambienteCodigo", DocfiscalEnums.TipoAmbiente.obterPorSigla(retornoAmbiente.getStr("resultado")).getCodigo());
	    modelInfo.add("ufEmitenteIbge", TUf.fromValue(model.getStr("uf")).getIbgeCode());
	    modelInfo.add("ufEmitente"    , TUf.fromValue(model.getStr("uf")).name());
	    modelInfo.add("cnpj"          , model.getStr("cnpjfilial"));
		return modelInfo;
	}

	/**
	 * Socket entry point: runs the same query pass for the branch in info and returns the service
	 * code and a RespostaConsultaDestinada XML joined by a pipe. A 138 answer takes precedence in
	 * the reply. Errors become status 9999 or the status carried by ConsultaDestinadasException.
	 */
	public String consultar(ConsultarNfesDestinadasInfo info) {
		RespostaConsultaDestinada resposta = null;
		RespostaConsultaDestinada respostaAlt = null;
		long qtdDeConsultas = 0L;
		Model modelInfo = converterInfoParaModel(info);

		// The starting NSU is kept in modelInfo so the insert failure handler below can restore
		// it.
		modelInfo.add("ultimoNSU", buscarUltimoNSUSocket(info));
		try {
			log.debug("Iniciou consulta notas destinadas pela rotina 1095");
			boolean houveRetorno = false;

			long numeroRequisicao = 1L;
			Date dataRequisicao = new Date();

			log.debug("Número de requisição configurado na rotina 132: " + numeroRequisicao);
			final long idLote = obterProximoIdLote();
			Long nsuAConsultar = null;
			nsuAConsultar = modelInfo.getLong("ultimoNSU");
			log.debug("Próximo NSU a consultar: {}", nsuAConsultar);

			while(qtdDeConsultas < numeroRequisicao) {
				++qtdDeConsultas;
				try {
					log.info("Consulta número "+ qtdDeConsultas);
					RetDistDFeInt retDistDFe = consultar(nsuAConsultar, modelInfo);

					if(!"137".equals(retDistDFe.getCStat()) && 
							!"138".equals(retDistDFe.getCStat())) {
						qtdDeConsultas = numeroRequisicao;
						continue;
					}

					houveRetorno = "138".equals(retDistDFe.getCStat());
					Long ultimoNSU = Long.valueOf(retDistDFe.getUltNSU());
					Long maiorNSU = Long.valueOf(retDistDFe.getMaxNSU());
					boolean naoExisteNsuAConsultar = nsuAConsultar.compareTo(maiorNSU) >= 0;
					if(naoExisteNsuAConsultar) {
						qtdDeConsultas = numeroRequisicao;
					} else {
						nsuAConsultar = ultimoNSU;
					}

					Model dados = criarModelDados(qtdDeConsultas, modelInfo, dataRequisicao, idLote);
					
					if(houveRetorno) {
						log.debug("Recebeu retorno consulta");
						ListModel notasDestinadas = Models.newListModel();
						// JAXB and parse failures here are not caught locally and reach the outer
						// handler as status 9999. An IOException goes to the catch that sleeps.
						processarRetornoDocumentos(modelInfo, retDistDFe, dados, notasDestinadas);
						if(!notasDestinadas.isEmpty()) {
							try {
								incluirDocumentosManifestados(notasDestinadas);
							} catch (Exception e) {
								log.error("Erro ao incluir notas destinadas no banco", e);
								// A database failure while storing notes ends the call at once
								// with status 9999. The NSU saved by processarRetornoDocumentos
								// goes back to where this query started.
								filialBs.alterarNSU(modelInfo.getStr("codigoFilial"), modelInfo.getStr("ultimoNSU"));
								resposta = new RespostaConsultaDestinada("9999", "Erro ao incluir notas destinadas no banco" + e.getLocalizedMessage());
								return gerarXmlRetorno(resposta, info);
							}
						}
					} else {
						log.debug("Retorno documento não localizado: 137 ");

						dados.add("nsu", null);
						dados.add("numNota", null);
						dados.add("chaveNfe", null);
						dados.add("situacaonfe", 137);

						inserirRetornoDeNotasAManifestar(dados);
					}

					if(houveRetorno) {
						respostaAlt = new RespostaConsultaDestinada(retDistDFe.getCStat(), retDistDFe.getXMotivo());
					}
					// resposta follows the latest pass, while respostaAlt keeps the latest 138
					// answer.
					resposta = new RespostaConsultaDestinada(retDistDFe.getCStat(), retDistDFe.getXMotivo());
					
				}catch (IOException e) {
					log.debug("Erro ao realizar a consulta das notas manifestadas passar para o proximo lote.", e);
					// Waits ten seconds before the loop condition decides on another pass. The
					// count was already incremented, so with numeroRequisicao at 1 the loop then
					// ends.
					Thread.sleep(10000);
				}
			}
			log.debug("Parou de consultar, consulta realizadas:  "+ qtdDeConsultas);
			if(respostaAlt != null) {
				return gerarXmlRetorno(respostaAlt, info);
			}
			return gerarXmlRetorno(resposta, info);
		} catch (ConsultaDestinadasException ex) {
			log.error("Erro na consulta de Nfs destinadas",ex);
			resposta = ex.getResposta();
		} catch (Exception ex) {
			log.error(StatusErroConsultaNfDestinadas.GERAR_XML.getCodigo() + StatusErroConsultaNfDestinadas.GERAR_XML.getMensagem(), ex);
			resposta = new RespostaConsultaDestinada("9999", "Erro ao consultar notas" + ex.getLocalizedMessage());
		}
		// Reached only after an exception; the reply still prefers a 138 answer seen before the
		// failure.
		String xmlRetorno = null;
		if(respostaAlt != null) {
			xmlRetorno = gerarXmlRetorno(respostaAlt, info);
		}else {
			xmlRetorno = gerarXmlRetorno(resposta, info);
		}
		log.debug("Retorno socket consulta MDe's destinadas Winthor: " + xmlRetorno);
		return xmlRetorno;
	}

	private Model converterInfoParaModel(ConsultarNfesDestinadasInfo info) {
		Model modelInfo = Models.newModel();
	    modelInfo.add("codigoFilial"  , info.getCodigoFilial());
	    modelInfo.add("ambienteCodigo", String.valueOf(info.getAmbiente().getCodigo()));
	    modelInfo.add("ufEmitenteIbge", info.getUfEmitente().getIbgeCode());
	    modelInfo.add("ufEmitente"    , info.getUfEmitente().name());
	    modelInfo.add("cnpj"          , cnpjFilial(info));
		return modelInfo;
	}

	/**
	 * Holds the columns shared by every row written for one query. The lot id is idLote plus the
	 * query count minus one, so with idLote 500 the first query writes lot 500 and a second would
	 * write 501.
	 */
	private Model criarModelDados(long qtdDeConsultas, 
			Model modelInfo, Date dataRequisicao,
			long idLote
			) {
		Model dados = new Model();
	    dados.add("codfilial", modelInfo.getStr("codigoFilial"));
	    dados.add("dataRequisicao",  dataRequisicao);
	    dados.add("ambiente", DocfiscalEnums.TipoAmbiente.obterPorCodigo(modelInfo.getStr("ambienteCodigo")).getSigla());
	    dados.add("idLote", idLote + (qtdDeConsultas -1L));
	    
		return dados;
	}

	/**
	 * Walks the documents of a 138 answer in order. dados is reused and overwritten for each
	 * document, and every summary or event writes one row through
	 * inserirRetornoDeNotasAManifestar. A document with another schema only updates nsu and
	 * ultimoNSU and writes no row.
	 */
	private void processarRetornoDocumentos(Model modelInfo, RetDistDFeInt retDistDFe, Model dados, ListModel notasDestinadas) throws IOException, JAXBException, ParseException {
		String ultimoNSU = null;
		for(RetDistDFeInt.LoteDistDFeInt.DocZip documento : retDistDFe.getLoteDistDFeInt().getDocZip()) {
			final String SCHEMA_RESUMO_NFE = "resNFe_v1.01.xsd";
			final String SCHEMA_EVENTO_NFE = "resEvento_v1.01.xsd";

			String xml = null;
			ultimoNSU = documento.getNSU();
			dados.add("nsu", documento.getNSU());

			switch(documento.getSchema()) {
			case SCHEMA_RESUMO_NFE:
				log.debug("SCHEMA_RESUMO_NFE");
				xml = converterParaString(documento);
				log.debug("SCHEMA_RESUMO_NFE xml: {}", xml);
				ResNFe resNFe = transformXmlToBean(xml);
				Model temp = convertToModel(resNFe, documento.getNSU());

				// A note whose access key carries the branch's own CNPJ is not collected as a
				// destined note, but it still gets a row below.
				if(!isNotaEmitidaPelaFilial(resNFe.getChNFe(), modelInfo.getStr("cnpj"))) {
					adicionarNotaDestinada(retDistDFe, modelInfo, notasDestinadas, temp);
				}

				// In the 44-digit access key, characters 25 to 33 hold the nine-digit note number.
				dados.add("numNota", resNFe.getChNFe().substring(25, 34));
				dados.add("chaveNfe", resNFe.getChNFe());
				dados.add("situacaonfe", "100");
		
				inserirRetornoDeNotasAManifestar(dados);
				break;
			case SCHEMA_EVENTO_NFE:
				log.debug("SCHEMA_EVENTO_NFE");
				xml = converterParaString(documento);
				ResEvento resEvento = transformXmlToBean(xml);
				
				if(!isNotaEmitidaPelaFilial(resEvento.getChNFe(), modelInfo.getStr("cnpj"))) {
					adicionarNotaDestinada(retDistDFe, modelInfo, notasDestinadas, convertToModel(resEvento, documento.getNSU()));
				}

				dados.add("numNota", resEvento.getChNFe().substring(25, 34));
				dados.add("chaveNfe", resEvento.getChNFe());
				// A cancellation event (110111) is recorded as 101; any other event is recorded as
				// 135.
				dados.add("situacaonfe", "110111".equals(resEvento.getTpEvento())? "101" : "135");
					
				inserirRetornoDeNotasAManifestar(dados);
				break;
			}
		}
		
		// The NSU of the last document in the batch is stored for the branch. The callers may then
		// overwrite it with ultNSU from the response, or put it back when storing the notes fails.
		if(!StringUtilsCustom.isEmpty(ultimoNSU)) {
			filialBs.alterarNSU(modelInfo.getStr("codigoFilial"), ultimoNSU);
		}
	}

	/**
	 * Each docZip value is compressed XML. After unzipping, xsi attributes and unexpected
	 * namespaces are removed so that transformXmlToBean can read it.
	 */
	private String converterParaString(RetDistDFeInt.LoteDistDFeInt.DocZip documento) throws IOException {
		String xml = ZipUtils.zipToXml(documento.getValue());
		xml = XmlUtils.removeXSi(xml);
		xml = XmlUtils.removerNamespacesInvalidos(xml);
		return xml;
	}

	/**
	 * Runs two passes in this order. First, notes not yet obtained that have a value, CNPJ/CPF and
	 * name are inserted as manifestations with a new code. Then each note with an event gets a log
	 * entry that looks the manifestation code up by key, so an event whose note was inserted in
	 * the first pass finds it.
	 */
	private void incluirDocumentosManifestados(ListModel notas) {
		for(Model nota : notas) {
			if(!mDeBs.verificarSeNotaObtidaPeloSefaz(nota)) {
				if(!StringUtilsCustom.isEmpty(nota.getStr("valorNota")) && !StringUtilsCustom.isEmpty(nota.getStr("cnpjCpf")) && !StringUtilsCustom.isEmpty(nota.getStr("nome"))){
					nota.add("codigo", mDeBs.proximoCodigoManifestacao());
					mDeBs.inserirManifestacaoDestinatario(nota);
				}
			}
		}
		
		for(Model nota : notas) {
			// Inserir logs das notas que possuem evento
            if(!StringUtilsCustom.isEmpty(nota.getStr("tipoevento"))){
				inserirLogManifestacaoEvento(nota);
			}
		}
	}

	/**
	 * Logs an event against the note's manifestation, found by branch and access key.
	 * opcaoutilizada 0 and automatico "N" are fixed values.
	 */
	private void inserirLogManifestacaoEvento(Model nota) {
		String codigoFilial = nota.getStr("filial");
		String chavenfe = nota.getStr("chaveNfe");

		Model codigoConsulta = mDeBs.obterCodigoManifestacaoPorChave(codigoFilial, chavenfe);
        // A log entry is written only when the lookup returned a code greater than 0.
        if(codigoConsulta.getLong("codigo") > 0){
			Model modelLog = Models.newModel();
			modelLog.add("codigo"             , codigoConsulta.getLong("codigo"));
			modelLog.add("data"               , new Date());
			modelLog.add("codfilial"          , codigoFilial);
			modelLog.add("opcaoutilizada"     , 0);
			modelLog.add("sitconfirmacaodest" , nota.getInt("situacaoConfirmacao"));
			modelLog.add("tipoevento"         , nota.getStr("tipoevento"));
			modelLog.add("descricaoevento"    , nota.getStr("descricaoevento"));
			modelLog.add("protocoloevento"    , nota.getStr("protocoloevento"));
			modelLog.add("automatico"         , "N");
	

			mDeBs.inserirLogManifestacao(modelLog);
		}
	}

	/**
	 * Adds the branch, UF and environment sigla to a converted note. Every note in one answer gets
	 * the same dataRecebimento, taken from the answer's dhResp. A null model, from a null bean, is
	 * skipped.
	 */
	private void adicionarNotaDestinada(RetDistDFeInt retDistDFeInt, Model modelInfo, ListModel notas, Model model) {
		if(model != null) {
			model.add("filial" , modelInfo.getStr("codigoFilial"));
			model.add("uf", modelInfo.getStr("ufEmitente"));
			model.add("ambiente", DocfiscalEnums.TipoAmbiente.obterPorCodigo(modelInfo.getStr("ambienteCodigo")).getSigla());
			
			Date dataRecebimento = FormatUtils.formatDate(retDistDFeInt.getDhResp(), DateUtils.PATTERN_DATA_HORA);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(dataRecebimento);
			model.add("dataRecebimento", gc.getTime());
			notas.add(model);
		}
	}

	/**
	 * Maps a note summary to the manifestation columns. The name is cut to 60 characters, only the
	 * first 10 characters of dhEmi (the yyyy-MM-dd part) are parsed, and CNPJ is used when
	 * present, CPF otherwise. A non-numeric cSitNFe, tpNF or vNF throws NumberFormatException.
	 */
	private Model convertToModel(ResNFe resNFe, String nsu) throws ParseException {
		if(resNFe == null) {
			return null;
		}
		Model model = new Model();
		
		model.add("nsu", StringUtilsCustom.isEmpty(nsu) ? null : Long.valueOf(nsu));
		model.add("situacaoNfe", Integer.parseInt(resNFe.getCSitNFe()));
		model.add("tipoDocumento", TipoDocumentoManifestacao.NFE.getCodigo());
		model.add("ie", resNFe.getIE());
		model.add("chaveNfe", resNFe.getChNFe());
		model.add("cnpjCpf", resNFe.getCNPJ() != null? resNFe.getCNPJ() : resNFe.getCPF());
		model.add("tipoNota", Integer.valueOf(resNFe.getTpNF()));
		model.add("nome", resNFe.getXNome().length() > 60 ? resNFe.getXNome().substring(0, 60) : resNFe.getXNome());
		model.add("finalidadeNfe", 0);
		model.add("dataEmissao", FormatUtils.formatDate(resNFe.getDhEmi().substring(0, 10), "yyyy-MM-dd"));
		model.add("situacaoConfirmacao", 0);
		Date dataAutorizacao = FormatUtils.formatDate(resNFe.getDhRecbto(), DateUtils.PATTERN_DATA_HORA);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dataAutorizacao);
		model.add("dataAutorizacao", gc.getTime());
		model.add("valorNota", Double.parseDouble(resNFe.getVNF()));
		
		log.debug("Model de retorno da consulta de notas destinadas: " + model);
		return model;
	}

	/**
	 * Maps an event summary to the same columns as a note, with no value, name, IE or note type.
	 * Event 110111 sets situacaoNfe 2 and the cancellation document type; 210200, 210220, 210240
	 * and 210210 set situacaoConfirmacao 1, 2, 3 and 4. Any other event keeps situacaoNfe 1,
	 * confirmation 0 and a null cnpjCpf.
	 */
	private Model convertToModel(ResEvento resEvento, String nsu) throws ParseException {
		if(resEvento == null) {
			return null;
		}
		Model model = new Model();

		model.add("nsu", StringUtilsCustom.isEmpty(nsu) ? null : Long.valueOf(nsu));

		int situacaoNfe = 1;
		int situacaoConfirmacao = 0;
		String tipoDocumento = TipoDocumentoManifestacao.NFE.getCodigo();
		String cnpjCpf = null;

		switch(resEvento.getTpEvento()) {
		case "110111":
			situacaoNfe = 2;
			tipoDocumento = TipoDocumentoManifestacao.CANCELAMENTO.getCodigo();
			cnpjCpf = resEvento.getCNPJ() != null? resEvento.getCNPJ() : resEvento.getCPF();
			break;
		case "210200":
			situacaoConfirmacao = 1;
			cnpjCpf = resEvento.getCNPJ() != null? resEvento.getCNPJ() : resEvento.getCPF();
			break;
		case "210220":
			situacaoConfirmacao = 2;
			cnpjCpf = resEvento.getCNPJ() != null? resEvento.getCNPJ() : resEvento.getCPF();
			break;
		case "210240":
			situacaoConfirmacao = 3;
			cnpjCpf = resEvento.getCNPJ() != null? resEvento.getCNPJ() : resEvento.getCPF();
			break;
		case "210210":
			situacaoConfirmacao = 4;
			cnpjCpf = resEvento.getCNPJ() != null? resEvento.getCNPJ() : resEvento.getCPF();
			break;
		}

		model.add("situacaoNfe", situacaoNfe);
		model.add("tipoDocumento", tipoDocumento);
		model.add("ie", null);
		model.add("chaveNfe", resEvento.getChNFe());
		model.add("cnpjCpf", cnpjCpf);
		model.add("tipoNota", null);
		model.add("nome", null);
		model.add("finalidadeNfe", 0);
		model.add("situacaoConfirmacao", situacaoConfirmacao);
		model.add("dataEmissao", FormatUtils.formatDate(resEvento.getDhEvento().substring(0, 10), "yyyy-MM-dd"));
		Date dataRecebimento = FormatUtils.formatDate(resEvento.getDhRecbto(), DateUtils.PATTERN_DATA_HORA);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(dataRecebimento);
		model.add("dataAutorizacao", gc.getTime());
		model.add("valorNota", null);
		model.add("tipoevento", resEvento.getTpEvento());
		model.add("descricaoevento", resEvento.getXEvento());
		model.add("protocoloevento", resEvento.getNProt());

		return model;
	}

	/**
	 * Sends one distribution request for documents after nsu. It resolves the endpoint for the UF
	 * and environment, builds the request, wraps it under the distDFeInt element name in the NF-e
	 * namespace, marshals it and transmits it.
	 */
	private RetDistDFeInt consultar(long nsu, Model modelInfo) {
		String ambienteCodigo = modelInfo.getStr("ambienteCodigo");
		int ufEmitenteIbge = modelInfo.getInt("ufEmitenteIbge");
		ConsultaDistribuicaoDFe consultaManifestoDestinatario = getService(ambienteCodigo , modelInfo.getStr("ufEmitente"), modelInfo.getStr("codigoFilial"), ufEmitenteIbge);
		DistDFeInt distDFeInt = criarDocumentoDeConsulta(nsu, ambienteCodigo, String.valueOf(ufEmitenteIbge), modelInfo.getStr("cnpj"));
		final QName _DistDFeInt_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "distDFeInt");
		JAXBElement<DistDFeInt> jaxbElement = new JAXBElement<DistDFeInt>(_DistDFeInt_QNAME, DistDFeInt.class, null, distDFeInt);
		String xml = createDistDFeInt(jaxbElement);
		RetDistDFeInt retDistDFeInt = transmitir(xml, consultaManifestoDestinatario);
		return retDistDFeInt;
	}

	/**
	 * JAXB_FRAGMENT omits the XML declaration, so transmitir can embed the string inside the SOAP
	 * body.
	 */
	private String createDistDFeInt(final JAXBElement<?> element) {
		try {
			final StringResult result = new StringResult();
			Marshaller marshaller = null;
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(element, result);
			return result.toString();
		} catch (JAXBException ex) {
			log.error(ex.getMessage(), ex);
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, ex.getMessage());
		}
	}

	/**
	 * Builds the socket reply as codigoServico, a pipe, then the reply XML with invalid characters
	 * and the XML header removed. A marshalling failure becomes ConsultaDestinadasException with
	 * GERAR_XML.
	 */
	private String gerarXmlRetorno(RespostaConsultaDestinada resposta, ConsultarNfesDestinadasInfo info) {
		try {
			JAXBContext context = JAXBContext.newInstance(RespostaConsultaDestinada.class);
			StringResult result = new StringResult();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(resposta, result);
			String xml = XmlUtils.removeInvalidCharacters(result.toString());
			xml = XmlUtils.removeXmlHeader(xml);
			return String.format("%s|%s", info.getCodigoServico(), xml);
		} catch (JAXBException ex) {
			log.error(ex.getMessage(), ex);
			throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.GERAR_XML);
		}
	}

	/**
	 * The NSU is left-padded with zeros to 15 digits, so 42 is sent as 000000000000042. The CNPJ
	 * is sent as digits only.
	 */
	private DistDFeInt criarDocumentoDeConsulta(long ultimoNsu, String ambienteCodigo, String ufEmitenteIbge, String cnpj) {
		DistDFeInt distDFeInt = new DistDFeInt();
		distDFeInt.setVersao("1.01");
		distDFeInt.setTpAmb(ambienteCodigo);
		distDFeInt.setCUFAutor(ufEmitenteIbge);
		distDFeInt.setCNPJ(StringUtilsCustom.removeNonNumber(cnpj));
		DistDFeInt.DistNSU distNSU = new DistDFeInt.DistNSU();

		distNSU.setUltNSU(StringUtilsCustom.lpadTo(String.valueOf(ultimoNsu), 15, '0'));
		distDFeInt.setDistNSU(distNSU);
		return distDFeInt;
	}

	/**
	 * Wraps the request with the service's namespace header, sends it through SefazRequest, strips
	 * the result and response wrappers and parses the rest as RetDistDFeInt. A failure in sending
	 * or parsing is rethrown as ConsultaDestinadasException with CONSUMO_WEB_SERVICE.
	 */
	private RetDistDFeInt transmitir(final String xml, ConsultaDistribuicaoDFe consultaDistribuicaoDFe) {
		try {

			final StringResult result = new StringResult();
			String xmlParaAssinar = XmlUtils.insertNfeDistDFeInteresse(xml, consultaDistribuicaoDFe.getHeaderXmlns());
			log.debug("xml soap"+ xmlParaAssinar);
			this.sefazRequest.execute(consultaDistribuicaoDFe, xmlParaAssinar, result);

			final String xmlResult = XmlUtils.remove2ResultTag(result.toString());
			String xmlResult2 = XmlUtils.remove2ResponseTag(xmlResult);
			log.debug("Iniciou parser xml"+ xmlResult2);
			try {
				return transformXmlToBean(xmlResult2);
			}catch(Exception ex) {
				log.error("Erro ao realizar parser do xml: ", ex);
				throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
			}
		} catch (Exception ex) {
			log.info(ex.getMessage());
			log.error("Erro ao realizar parser do xml: ", ex);
			throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
		}
	}

	private ResNFe unMarshal(String resultadoEnvio) {
		resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);
		Object object = null;
		try {
			object = this.context.createUnmarshaller().unmarshal(new ByteArrayInputStream(resultadoEnvio.getBytes("UTF-8")));

			if(object instanceof JAXBElement) {
				JAXBElement<ResNFe> element = (JAXBElement<ResNFe>) object;
				return element.getValue();
			}else {
				return (ResNFe) object;
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The target type comes from the caller's assignment, so a root element of another type fails
	 * with ClassCastException at the caller, not here. A result wrapped in a JAXBElement is
	 * unwrapped.
	 */
	@SuppressWarnings("unchecked")
	public <T> T transformXmlToBean(String xml) throws JAXBException {
		Object unmarshal = this.context.createUnmarshaller().unmarshal(new StringSource(xml));
		T elem = null;

		if(unmarshal instanceof JAXBElement) {
			JAXBElement<T> element = (JAXBElement<T>) unmarshal;
			elem = element.getValue();
		}else {
			elem = (T) unmarshal;
		}

		return elem;
	}

	/**
	 * The endpoint is looked up for the NF-e service by UF and environment.
	 */
	private ConsultaDistribuicaoDFe getService(String ambienteCodigo, String ufEmitente, String codigoFilial, int ufEmitenteIbge) {
		String uri = configuracaoBs.getConsultaDestinatarioUri(ufEmitente, ambienteCodigo, DocfiscalEnums.TipoServico.NFE);
		return new ConsultaDistribuicaoDFe(uri, ufEmitenteIbge, codigoFilial);
	}

	/**
	 * When utilizaNSU is "0", the branch's stored NSU is used; otherwise the query starts from NSU
	 * 0.
	 */
	private long buscarUltimoNSUSocket(ConsultarNfesDestinadasInfo info) {
		return "0".equals(info.utilizaNSU())? buscarUltimoNSU(info.getCodigoFilial()) : 0;
	}

	private long buscarUltimoNSU(String codigoFilial) {
		return filialBs.buscarUltimoNSU(codigoFilial);
	}

	/**
	 * Reads NUMREQMAXMANIFESTO for the branch. A result of 0 falls back to 5, so 0 gives 5 and 3
	 * gives 3.
	 */
	public Long obterNumeroRequisicoesAManifestar(String codFilial) {
		Model model = Models.newModel();
		model.add("nomeParametro", "NUMREQMAXMANIFESTO");
		model.add("codFilial", codFilial);

		Long resultado = configuracaoBs.obterParamFilialComoNumberComParametro(model).getLong("resultado");

		if(resultado == 0L) {
			resultado = 5L;
		}

		return resultado;
	}

	private void inserirRetornoDeNotasAManifestar(Model nota) {
		mDeBs.inserirRetornoNotasManifestadas(nota);
	}

	private Long obterProximoIdLote() {
		return mDeBs.obterProximoIdLote();
	}

	/**
	 * Compares the CNPJ taken from the access key with the branch CNPJ exactly as passed, by exact
	 * text equality.
	 */
	private boolean isNotaEmitidaPelaFilial(String chaveNfe, String cnpj) {
		return NfeUtils.getCnpj(chaveNfe).equals(cnpj);
	}

	/**
     * Obtém o CNPJ da filial, somente com números.
     *
     * @param info the info
	 * @return o CNPJ da filial
     */
    private String cnpjFilial(ConsultarNfesDestinadasInfo info) {
    	String cnpj = StringUtilsCustom.isEmpty(info.getCnpjAutomatica())? info.getCnpjEmitente() : info.getCnpjAutomatica();
    	return StringUtilsCustom.removeNonNumber(cnpj);
    }

	/**
	 * Parses a processed NF-e XML with its own context. A parse failure is logged and returns
	 * null, so callers must check for null.
	 */
	public TNfeProc unMarshalProcNFe(String xml) {
		try {
			JAXBContext procContext = JAXBContext.newInstance(TNfeProc.class);
			Unmarshaller procUnmarshaller = procContext.createUnmarshaller();
			return procUnmarshaller.unmarshal(new StreamSource(new StringReader(xml)), TNfeProc.class).getValue();
		} catch (JAXBException e) {
			log.error("Erro ao converter xml para o procnfe.", e);
			return null;
		}
	}

}

/*
 * Voids a range of NF-e numbers with the tax authority's web service and records the outcome.
 * `inutilizar` runs `inutilizarNf`, turns its answer into reply XML and writes an audit log entry.
 * `inutilizarNf` validates the request, then builds the `inutNFe` document with its computed Id
 * and signs it; the signed copy is saved to disk. It then sends the document and, for an accepted
 * status, updates the database and stores a `procInutNFe` pairing the signed request with the
 * response. The `info` field carries the current request from `inutilizarNf` to the later steps,
 * so `inserirLogAlteracaoDados` must only run after it.
 */
package br.com.miletix.docfiscal.domain.inutilizacao.nfe;

import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.inutilizacao.RespostaInutilizacao;
import br.com.miletix.docfiscal.domain.nf.inut.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.inut.TInutNFe;
import br.com.miletix.docfiscal.domain.nf.inut.TProcInutNFe;
import br.com.miletix.docfiscal.domain.nf.inut.TRetInutNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.DocumentoFiscalBS;
import br.com.miletix.docfiscal.domain.nfe.bs.Events;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.bs.PublisherQueue;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Scope;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

/**
 * Prototype scope matters because the instance keeps per-call state in `info`; Spring builds a new
 * instance for each lookup or injection.
 */
@Component
@Scope(value = "prototype")
public class NfeInutilizacaoService extends BusinessService {

	private static final String INF_INUT = "infInut";
	/**
	 * Written into `xServ` of every request document.
	 */
	private static final String INUTILIZAR = "INUTILIZAR";
	
	private static final Logger logger = LoggerFactory.getLogger(NfeInutilizacaoService.class);

	@Autowired
	private JaxbXmlSerializer serializer;

	/**
	 * Installed into the shared serializer at the start of `inutilizarNf`, so every later marshal
	 * and unmarshal in this class uses the inutilization JAXB context.
	 */
	@Autowired
	@Qualifier("jaxbInutilizacao")
	private Jaxb2Marshaller marshaller;

	@Autowired
	private CertificadoBs certificadoBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private NfeBs nfeBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private PublisherQueue publisherQueue;
	
	@Autowired
	private DocumentoFiscalBS documentFiscalWTA;

	/**
	 * Request being processed, set by `inutilizarNf` and read afterwards by
	 * `atualizarStatusInutilizacao`, `atualizarReciboComoHomologado` and
	 * `inserirLogAlteracaoDados`.
	 */
	private InutilizacaoNfeInfo info;
	private static final Logger log = LoggerFactory.getLogger(NfeInutilizacaoService.class);

	/**
	 * Returns a Model whose "return" is true when all checks pass; on the first failing check it
	 * sets "return" to false, stores the message under "msg" and returns immediately, so later
	 * fields are not examined.
	 */
	private Model validarDados(InutilizacaoNfeInfo info) {
		Model model = Models.newModel();
		model.add("return", true);

		try {
			// Rewrites the series in normalized form, e.g. "001" becomes "1"; null or non-digit
			// input throws and is reported as an invalid series.
			int Serie = Integer.valueOf(info.getSerie()).intValue();
			info.setSerie(String.valueOf(Serie));
		} catch (Exception e) {
			model.add("msg", "A série informada é inválida!");
			model.add("return", false);
			return model;
		}

		try {
			int ano = Integer.valueOf(info.getAno()).intValue();
			// Years below 5 are rejected, so "4" fails while "24" passes; unparsable text fails
			// the same way through the catch.
			if (ano < 5) {
				model.add("msg", "O ano informado é inválido!");
				model.add("return", false);
				return model;
			}
		} catch (Exception e) {
			model.add("msg", "O ano informado é inválido!");
			model.add("return", false);
			return model;
		}

		try {
			// Parsed only to confirm the text is an integer; the value is discarded.
			Integer.valueOf(info.getNumInicial()).intValue();
		} catch (Exception e) {
			model.add("msg", "O número inicial informado é inválida!");
			model.add("return", false);
			return model;
		}

		try {
			Integer.valueOf(info.getNumFinal()).intValue();
		} catch (Exception e) {
			model.add("msg", "O número final informado é inválida!");
			model.add("return", false);
			return model;
		}

		try {
			// Both a null lookup result and an exception from the lookup reject the environment
			// code.
			DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(info.getAmbiente());
			if (ambiente == null) {
				model.add("msg", "O ambiente informado é inválido!");
				model.add("return", false);
				return model;
			}
		} catch (Exception e) {
			model.add("msg", "O ambiente informado é inválido!");
			model.add("return", false);
			return model;
		}

		try {
			String just = info.getJustificativa();
			// The justification must be 15 to 255 characters long, both limits inclusive; null is
			// rejected too.
			if ((just == null) || (just.length() < 15) || (just.length() > 255)) {
				model.add("msg", "A justificativa tem tamanho é inválido!");
				model.add("return", false);
				return model;
			}
		} catch (Exception e) {
			model.add("msg", "A justificativa tem tamanho é inválido!");
			model.add("return", false);
			return model;
		}
		return model;
	}

	/**
	 * Local failures return status 999 with a message. Otherwise the response carries the
	 * environment, protocol, receipt time, reason and status taken from the authority's reply.
	 */
	public RespostaInutilizacao inutilizarNf(InutilizacaoNfeInfo info, boolean reprocessarDistribuicao) {
		this.serializer.setMarshaller(this.marshaller);
		this.info = info;

		Model validacao = validarDados(info);
		if (!validacao.getBoo("return").booleanValue()) {
			RespostaInutilizacao rc = new RespostaInutilizacao();
			rc.setDescricao(validacao.getStr("msg"));
			rc.setStatus(999);
			return rc;
		}
		
		// For movement "S" while the prefat process is active, the request is refused before
		// anything is sent if the WTA service is unavailable.
		if("S".equals(info.getMovimentacao()) && nfeBs.isProcessoPrefatAtivo() && !documentFiscalWTA.isServicoWTAAtivo() ){
			RespostaInutilizacao rc = new RespostaInutilizacao();
			rc.setDescricao("Servico de consolidacao no WTA esta indisponivel");
			rc.setStatus(999);
			return rc;
		}
		
		String servico = String.valueOf(info.getServico().getCodigo());

		// The endpoint URI is chosen by UF name, environment and service code; the UF IBGE code
		// and branch go along for signing and sending.
		NfeInutilizacao inutilizacao = new NfeInutilizacao(this.configuracaoBs.getInutilizacaoUri(info.getUf().name(),
				info.getAmbiente(), servico), info.getUf().getIbgeCode(), info.getCodigoFilial());

		TInutNFe inutNFe = criarObjetoDeInutilizacao(info, inutilizacao);

		String xml = prepararParaEnvio(inutNFe, info.getCodigoFilial(),
				StringUtilsCustom.removeNonNumber(info.getCnpj()));
		
		TRetInutNFe inutilizar = null;
		boolean hasError = false;
		String motivo = "";
		// Only PCFException is turned into a status 999 reply with its details as the reason; any
		// other exception propagates to the caller.
		try {
			inutilizar = inutilizar(xml, inutilizacao);
		} catch (PCFException e) {
			log.error(e.getDetails(), e);
			motivo = e.getDetails();
			hasError = true;
		}
		if (!hasError) {
			log.debug("Status que chegou para inutilização: {}", inutilizar.getInfInut().getCStat());
			// Four statuses count as success: homologated, plus three variants meaning the
			// numbering was already voided.
			if ((inutilizar.getInfInut().getCStat()
					.equals(DocfiscalEnums.TipoSituacaoNfe.INUTILIZACAO_HOMOLOGADO.toString()))
					|| (inutilizar.getInfInut().getCStat()
							.equals(DocfiscalEnums.TipoSituacaoNfe.PEDIDO_NUMERACAO_JA_INUTILIZADA.toString()))
					|| (inutilizar.getInfInut().getCStat()
							.equals(DocfiscalEnums.TipoSituacaoNfe.FAIXA_NFE_INUTILIZADA_SEFAZ.toString())
							|| (inutilizar.getInfInut().getCStat()
									.equals(DocfiscalEnums.TipoSituacaoNfe.NFE_INUTILIZADA_SEFAZ.toString())))) {
				// Persists the result using the Id of the document that was sent.
				atualizarStatusInutilizacao(inutilizar, inutNFe.getInfInut().getId(), reprocessarDistribuicao);

				// The reply is reported as homologated even when the authority answered with one
				// of the already-voided statuses.
				inutilizar.getInfInut()
						.setCStat(DocfiscalEnums.TipoSituacaoNfe.INUTILIZACAO_HOMOLOGADO.toString());
				
				Long.parseLong(info.getNumInicial());
				Long.parseLong(info.getNumFinal());
				Long.parseLong(info.getSerie());
				Long.parseLong(info.getAno());
				
				// Finds the sale transaction linked to the first number of the range for this
				// branch, series and year.
				long transacaoNotaVenda = nfeBs.getTransacaoVendaInutilizacao(Long.parseLong(info.getNumInicial()), info.getCodigoFilial(),
						Long.parseLong(info.getSerie()), Long.parseLong(info.getAno()));
				// Prefat notes of movement "S" are reprocessed through WTA without recalculating
				// stock.
				if("S".equals(info.getMovimentacao()) && nfeBs.isPrefat(transacaoNotaVenda)){
					Model dadosProcessamento = Models.newModel();
			        dadosProcessamento.add("numTransacao", transacaoNotaVenda);
			        dadosProcessamento.add("recalcularEstoque", false);
					documentFiscalWTA.processarNota(dadosProcessamento);
				}
				
				// Publishing happens on a background thread, so this method does not wait for it.
				if (nfeBs.utilizaCentralDeFaturamento()) {
					escreverNotaFilaMensageria(transacaoNotaVenda, DocfiscalEnums.TipoNf.get(info.getMovimentacao()));
				}
			}
		}
		
		TRetInutNFe.InfInut infInut = null;

		if (!hasError) {
			infInut = inutilizar.getInfInut();

			String xMotivo = infInut.getXMotivo();

			RespostaInutilizacao rc = new RespostaInutilizacao();
			// Status is parsed from `cStat`; for accepted replies this is already the forced
			// homologated value.
			rc.setAmbiente(Byte.parseByte(infInut.getTpAmb()));
			rc.setNumeroProtocolo(infInut.getNProt());
			rc.setDataHoraRecibo(infInut.getDhRecbto());
			rc.setDescricao(xMotivo);
			rc.setStatus(Integer.parseInt(infInut.getCStat()));
			return rc;
		}

		RespostaInutilizacao rc = new RespostaInutilizacao();
		rc.setDescricao(motivo);
		rc.setStatus(999);
		return rc;
	}
	
	/**
	 * Starts a new thread per call and returns at once; anything thrown inside `run` stays on that
	 * thread and never reaches the caller.
	 */
	private void escreverNotaFilaMensageria(final long numTransacao, final DocfiscalEnums.TipoNf tipoNf){
        Thread thread = new Thread(new Runnable() {
            public void run() {
                logger.debug("ActiveMQ: Escrevendo cancelamento da nota {} na fila {}", numTransacao, Events.PROCESSAMENTO_NOTA.name());
                publisherQueue.publicarNotaFiscal(numTransacao, tipoNf);
                logger.debug("ActiveMQ: Finalizado escrita do cancelamento da nota {} na fila {}", numTransacao, Events.PROCESSAMENTO_NOTA.name());
            }
          });
          thread.start();
    }

	/**
	 * Entry point: voids the range, builds the pipe-prefixed reply XML and logs the outcome before
	 * returning that XML.
	 */
	public String inutilizar(InutilizacaoNfeInfo info, boolean reprocessarDistribuicao) {
		
		RespostaInutilizacao respostaInutilizacao = inutilizarNf(info, reprocessarDistribuicao);

		String xmlRetorno = gerarXmlRetorno(respostaInutilizacao);

		inserirLogAlteracaoDados(respostaInutilizacao.getDescricao(), xmlRetorno);

		return xmlRetorno;
	}

	/**
	 * Wraps the answer in an unqualified `RespostaInutilizarNumeracao` element, strips invalid
	 * characters and the XML declaration, and prefixes "3|", giving
	 * "3|<RespostaInutilizarNumeracao>…".
	 */
	public String gerarXmlRetorno(RespostaInutilizacao rc) {

		QName _RespostaInutilizacao_QNAME = new QName("RespostaInutilizarNumeracao");

		JAXBElement<RespostaInutilizacao> jaxbElement = new JAXBElement<RespostaInutilizacao>(_RespostaInutilizacao_QNAME,
				RespostaInutilizacao.class, null, rc);

		String xml = this.serializer.getXml(jaxbElement).toString();
		xml = XmlUtils.removeInvalidCharacters(xml);
		xml = XmlUtils.removeXmlHeader(xml);
		return 3 + "|" + xml;
	}

	/**
	 * Builds the request with model fixed at "55", the CNPJ left-padded to 14 characters and the
	 * year reduced to two digits by NfeUtils.
	 */
	private TInutNFe criarObjetoDeInutilizacao(InutilizacaoNfeInfo info, NfeInutilizacao inutilizacao) {
		TInutNFe inut = new TInutNFe();
		TInutNFe.InfInut inf = new TInutNFe.InfInut();
		String modelo = "55";
		inut.setInfInut(inf);

		inf.setAno(NfeUtils.getAno2Digitos(info.getAno()));
		inf.setCNPJ(StringUtilsCustom.lpadTo(info.getCnpj(), 14, '0'));
		inf.setCUF(info.getUf().getIbgeCode().toString());
		inf.setNNFFin(info.getNumFinal());
		inf.setNNFIni(info.getNumInicial());
		inf.setSerie(info.getSerie());
		inf.setTpAmb(info.getAmbiente());
		inf.setMod(modelo);
		inf.setXJust(StringUtilsCustom.trim(info.getJustificativa()));
		inut.setVersao(inutilizacao.getVersao());
		// Must come after every field it reads (UF, year, CNPJ, model, series, first and last
		// number) has been set.
		inf.setId(gerarId(inf));
		inf.setXServ(INUTILIZAR);
		return inut;
	}

	/**
	 * Id de validação do arquivo de inutilização
	 */
	private String gerarId(TInutNFe.InfInut inut) {
		// With zero padding, the Id is "ID" followed by 2+2+14+2+3+9+9 = 41 digits. For example,
		// UF 35, year 24, CNPJ 12345678000199, model 55, series 1 and range 10 to 20 give
		// ID35241234567800019955001000000010000000020.
		StringBuilder id = new StringBuilder();
		id.append("ID");
		id.append(StringUtilsCustom.lpadTo(inut.getCUF(), 2, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getAno(), 2, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getCNPJ(), 14, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getMod(), 2, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getSerie(), 3, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getNNFIni(), 9, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getNNFFin(), 9, '0'));
		return id.toString();
	}

	/**
	 * Signs the `infInut` element inside `inutNFe` with the branch certificate and returns the
	 * signed XML. The callback writes a copy under pastaPadrao/<CNPJ
	 * digits>/NFe/inutilizacao/assinados/, which `atualizarStatusInutilizacao` later reads back,
	 * so folder and naming must stay in step with that method.
	 */
	private String prepararParaEnvio(TInutNFe inutNFe, String filial, String cnpj) {
		String xml = serializer.getXml(new ObjectFactory().createInutNFe(inutNFe));
		StringResult result = new StringResult();
		this.certificadoBs.sign(xml, "inutNFe", "infInut", result, filial, new ElementXmlSavior() {
			public void save(String xml, String id) {

				String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
				String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);
				String assinados = NfeInutilizacaoService.this.configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente
						+ "/NFe/inutilizacao/assinados/";

				FileUtil.writeAsString(new File(new File(assinados), fileName),
						xml.toString());
				NfeInutilizacaoService.log.info("Arquivo {} assinado com sucesso.", fileName);
			}
		});
		return result.toString();
	}

	/**
	 * Wraps the signed XML in the `nfeDadosMsg` tag using the endpoint's namespace, sends it,
	 * strips the result wrapper tags and unmarshals the rest. The cast throws ClassCastException
	 * if the reply is not a TRetInutNFe.
	 */
	private TRetInutNFe inutilizar(String xml, NfeInutilizacao inutilizacao) {
		xml = XmlUtils.insertNfeDadosMsgTag(xml, inutilizacao.getHeaderXmlns());

		StringResult result = new StringResult();
		sefazRequest.execute(inutilizacao, xml, result);
		String xmlResult = XmlUtils.remove2ResultTag(XmlUtils.remove2ResultNfeTag(result.toString()));
		log.info(xmlResult);
		return (TRetInutNFe) serializer.transformXmlToBean(xmlResult);
	}

	private void atualizarStatusInutilizacao(TRetInutNFe ret, String id, boolean reprocessarDistribuicao) {
		// Protocol stored when the reply carries no `nProt`, as happens with the already-voided
		// statuses.
		final String PROTOCOLO_NUMERACAO_JA_INUTILIZADA = "000000000000000";
		// Keeps only the digits of the Id, which then name the signed file and the distribution
		// file.
		id = StringUtilsCustom.removeNonNumber(id);

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");

		TRetInutNFe.InfInut infInut = ret.getInfInut();

		Date parse = null;
		// The receipt time is parsed as ISO date-time with offset; an empty value falls back to
		// the current time.
		if (StringUtilsCustom.hasText(infInut.getDhRecbto())) {
			try {
				parse = format.parse(infInut.getDhRecbto());
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			parse = new Date();
		}

		long numnotaInicial = Long.parseLong(info.getNumInicial());
		long numnotaFinal = Long.parseLong(info.getNumFinal());
		long serie = Long.parseLong(info.getSerie());
		long ano = Long.parseLong(info.getAno());
		String ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(infInut.getTpAmb()).getSigla();
		String numeroProtocolo = (StringUtilsCustom.hasText(infInut.getNProt())) ? infInut.getNProt()
				: PROTOCOLO_NUMERACAO_JA_INUTILIZADA;
		String justificativa = info.getJustificativa();

		log.debug("Status para a chamada a inutilizacao homologado: {}", ret.getInfInut().getCStat());
		// For already-voided replies, the justification gets a marker suffix and the receipt
		// fields are refilled from the request.
		if (isNumeracaoJaUtilizada(ret)) {
			justificativa = obterJusticativaNumeracaoJaUtilizada(justificativa, ret.getInfInut().getCStat());
			atualizarReciboComoHomologado(ret);
		}

		// ainda no procedimento de inutilizacao sera gravado no BD inutilizado
		ret.getInfInut().setCStat(DocfiscalEnums.TipoSituacaoNfe.INUTILIZACAO_HOMOLOGADO.toString());

		ret.getInfInut().setXMotivo(StringUtilsCustom.removerAcentos(ret.getInfInut().getXMotivo()));
		log.debug("Realizada a chamada para inutilizacao homologado: {}", ret.getInfInut().getCStat());

		// When reprocessing distribution, the database situation is left untouched; the proc XML
		// is still rebuilt and saved.
		if (!reprocessarDistribuicao) {
			atualizarSituacaoInutilizacao(numnotaInicial, numnotaFinal, parse, info.getCodigoFilial(), serie, ano,
					justificativa, numeroProtocolo, ambiente, info.getMatricula(), info.getMovimentacao());
		}

		// Pairs the signed request read back from disk with the authority's reply. Any failure
		// here, including a missing signed file, is rethrown as a RuntimeException.
		TProcInutNFe proc = new TProcInutNFe();
		try {
			String cnpj = StringUtilsCustom.lpadTo(info.getCnpj(), 14, '0');

			String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
			String assinados = this.configuracaoBs.getPastaPadrao() + "/"
					+ StringUtilsCustom.removeNonNumber(info.getCnpj()) + "/NFe/inutilizacao/assinados/";

			File arquivoAssinado = new File(assinados, filename);
			String nfe = FileUtil.readAsString(arquivoAssinado);

			log.debug("Arquivo assinado: {}", arquivoAssinado);

			TInutNFe ev = (TInutNFe) this.serializer.transformXmlToBean(nfe);

			proc.setInutNFe(ev);
			proc.setRetInutNFe(ret);
			proc.setVersao(ev.getVersao());

			String procXml = serializer.getXml(
					new JAXBElement<TProcInutNFe>(new QName("ProcInutNFe"), TProcInutNFe.class, proc));
			procXml = XmlUtils.removeInvalidCharacters(procXml);
			// Namespace cleanup and the signature namespace are applied before the XML is written
			// to disk and database.
			procXml = XmlUtils.removerNamespacesInvalidos(procXml);
			procXml = XmlUtils.insertNamespaceAssinatura(procXml);

			salvarXmlNoDisco(cnpj, filename, procXml, parse, info.getCodigoFilial());

			salvarXmlNoBanco(info.getNumInicial(), info.getNumFinal(), cnpj, procXml);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new RuntimeException("Erro ao gravar o XML da inutilizacao: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Writes under pastaPadrao/<cnpj>/NFe/inutilizacao/distribuicao/, adding a subfolder named
	 * from the receipt date when the branch is configured for custom folders.
	 */
	private void salvarXmlNoDisco(String cnpj, String filename, String procXml, Date dataEmissao,
			String codigoFilial) {

		boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

		StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());

		diretorio.append("/").append(cnpj).append("/NFe/inutilizacao/distribuicao/");

		if (gravarDiretorioPersonalizado) {
			String nomePastaPersonalizada = null;
			try {
				nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
			} catch (ParseException e) {
				log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
			}
			diretorio.append("/").append(nomePastaPersonalizada).append("/");
		}

		FileUtil.writeAsString(new File(new File(diretorio.toString()), filename),
				procXml);
	}

	/**
	 * Overwrites the reply's reason and identifying fields with the request's values and uses the
	 * request's reception time as the receipt time.
	 */
	private void atualizarReciboComoHomologado(TRetInutNFe ret) {
		final String MENSAGEM_NUMERACAO_JA_INUTILIZADA = "Inutilizacao de numero homologado";
		ret.getInfInut().setXMotivo(MENSAGEM_NUMERACAO_JA_INUTILIZADA);
		ret.getInfInut().setAno(info.getAno());
		ret.getInfInut().setCNPJ(info.getCnpj());
		ret.getInfInut().setMod("55");
		ret.getInfInut().setSerie(info.getSerie());
		ret.getInfInut().setNNFIni(info.getNumInicial());
		ret.getInfInut().setNNFFin(info.getNumFinal());
		ret.getInfInut().setDhRecbto(info.getDataHoraRecebimento());
	}

	private void salvarXmlNoBanco(String numnotainicial, String numnotafinal, String cnpj, String procXml) {
		nfeBs.salvarXmlInutilizacao(numnotainicial, numnotafinal, cnpj, procXml);
	}

	/**
	 * The request's `matricula` is passed on as the user code.
	 */
	private void atualizarSituacaoInutilizacao(Long nIni, Long nFim, Date dhRegEvento, String codigoFilial, Long serie,
			Long ano, String justificativa, String protocolo, String ambiente, Long codUsuario, String tipoMovimento) {
		nfeBs.atualizarSituacaoInutilizacao(nIni, nFim, dhRegEvento, codigoFilial, serie, ano, justificativa, protocolo,
				ambiente, codUsuario, tipoMovimento);
	}

	/**
	 * True for the three already-voided statuses; homologated alone returns false.
	 */
	private boolean isNumeracaoJaUtilizada(TRetInutNFe ret) {
		return ((ret.getInfInut().getCStat()
				.equals(DocfiscalEnums.TipoSituacaoNfe.PEDIDO_NUMERACAO_JA_INUTILIZADA.toString()))
				|| (ret.getInfInut().getCStat()
						.equals(DocfiscalEnums.TipoSituacaoNfe.FAIXA_NFE_INUTILIZADA_SEFAZ.toString()))
				|| (ret.getInfInut().getCStat()
						.equals(DocfiscalEnums.TipoSituacaoNfe.NFE_INUTILIZADA_SEFAZ.toString())));
	}

	/**
	 * If `betweenExclusive` rejects the text, only its first 199 characters are kept before the
	 * suffix is appended. The status follows "STATUS" with no separator.
	 */
	private String obterJusticativaNumeracaoJaUtilizada(String texto, String status) {
		final String MENSAGEM_NUMERACAO_JA_INUTILIZADA = " INUTILIZACAO DE NUMERO HOMOLOGADO - REJEICAO: STATUS"
				+ status;
		StringBuilder justificativa = null;
		if (StringUtilsCustom.betweenExclusive(texto, 0, 199)) {
			justificativa = new StringBuilder(texto);
		} else {
			justificativa = new StringBuilder(StringUtilsCustom.substring(texto, 0, 199));
		}
		return justificativa.append(MENSAGEM_NUMERACAO_JA_INUTILIZADA).toString();
	}

	/**
	 * Reads `info`, so it must follow `inutilizarNf`. The first note holds the range and reason,
	 * e.g. "NUM INICIAL: 10 NUM FINAL: 20 MOTIVO: …", each part only when it has text. The second
	 * note holds the reply XML, or a fixed message when that is empty.
	 */
	public void inserirLogAlteracaoDados(String motivo, String mensagemRetorno) {
		StringBuilder observacoes = new StringBuilder();
		StringBuilder observacoes2 = new StringBuilder();

		if (StringUtilsCustom.hasText(info.getNumInicial())) {
			observacoes.append("NUM INICIAL: ").append(info.getNumInicial());
		}
		if (StringUtilsCustom.hasText(info.getNumFinal())) {
			observacoes.append(" NUM FINAL: ").append(info.getNumFinal());
		}
		if (StringUtilsCustom.hasText(motivo)) {
			observacoes.append(" MOTIVO: ").append(motivo);
		}

		if (StringUtilsCustom.hasText(mensagemRetorno)) {
			observacoes2.append(mensagemRetorno);
		} else {
			observacoes2.append("NAO HOUVE MENSAGEM DE RETORNO DO SERVIDOR");
		}

		Model model = Models.newModel();
		model.add("observacoes", observacoes);
		model.add("observacoes2", observacoes2);
		nfeBs.inserirLogAlteracaoDadosNfe(model);
	}
}

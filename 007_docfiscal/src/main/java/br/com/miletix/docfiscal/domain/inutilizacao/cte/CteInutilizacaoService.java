/*
 * Voids a range of CT-e numbers. The request is checked, built as a TInutCTe, marshalled, signed
 * (the signed copy is saved to disk), sent through sefazRequest, and the reply is parsed into
 * TRetInutCTe. On an accepted or already-voided reply, the range is recorded through
 * ConhecimentoTransporteBs. A procInutCTe is then assembled from the signed file read back from
 * disk plus the reply, and written to a distribution folder. Every outcome becomes a
 * RespostaInutilizacao, and inutilizar(info) returns it as XML prefixed with "3|". The shared
 * JAXBContext only covers the ObjectFactory package, so marshal and unMarshal work only on those
 * types.
 */
package br.com.miletix.docfiscal.domain.inutilizacao.cte;

import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.ct.inut.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.inut.TInutCTe;
import br.com.miletix.docfiscal.domain.ct.inut.TProcInutCTe;
import br.com.miletix.docfiscal.domain.ct.inut.TRetInutCTe;
import br.com.miletix.docfiscal.domain.inutilizacao.RespostaInutilizacao;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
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

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class CteInutilizacaoService {

	@Autowired
	private CertificadoBs certificadoBS;

	@Autowired
	private ConhecimentoTransporteBs conhecimentoTransporteBs;

	@Autowired
	private NfeBs nfeBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private SefazRequest sefazRequest;

	/**
	 * Value placed in xServ of every voiding request built here.
	 */
	private static final String INUTILIZAR = "INUTILIZAR";

	/**
	 * The context covers every type in the ObjectFactory package. If creating it fails, the error
	 * is logged and bean creation fails.
	 */
	public CteInutilizacaoService() {
		ObjectFactory factory = new ObjectFactory();
		try {
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
		return;
	}

	private static final Logger log = LoggerFactory.getLogger(CteInutilizacaoService.class);

	@Autowired
	private JaxbXmlSerializer serializer;

	/**
	 * Built once in the constructor and used by marshal, unMarshal and resultToTRetInutCTe.
	 * RespostaInutilizacao is outside its package, so getXmlRetorno builds its own context
	 * instead.
	 */
	private JAXBContext context;

	/**
	 * Only descricao and status are set. ambiente stays 0 and the protocol and receipt date stay
	 * null.
	 */
	public RespostaInutilizacao gerarRetornoComErro(String descricao) {
		RespostaInutilizacao rc = new RespostaInutilizacao();
		rc.setDescricao(descricao);
		rc.setStatus(999); // Algo está errado.
		return rc;
	}

	public String gerarXmlRetorno(RespostaInutilizacao rc) {
		JAXBElement<RespostaInutilizacao> jaxbElement = new JAXBElement<RespostaInutilizacao>(
						new QName("RespostaInutilizarNumeracao"), 
						RespostaInutilizacao.class, 
						null, 
						rc);
		String xml = getXmlRetorno(jaxbElement).toString();
		xml = XmlUtils.removeInvalidCharacters(xml);
		xml = XmlUtils.removeXmlHeader(xml);
		return "3|" + xml;
	}

	/**
	 * A new JAXBContext is created from the value's runtime class on every call. Fragment mode
	 * leaves out the XML declaration, and formatting is off, so the output is a single line.
	 */
	public <T> String getXmlRetorno(JAXBElement<T> element) {
		try {
			Marshaller marshaller = JAXBContext.newInstance((Class<T>) element.getValue().getClass()).createMarshaller();
			StringResult result = new StringResult();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(element, result);
			return result.toString();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Uses the shared context, so the element's value must be a type from the ObjectFactory
	 * package, such as TInutCTe or TProcInutCTe.
	 */
	public String marshal(JAXBElement<?> element) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(element, result);
			return result.toString();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Produces the signed XML that is sent. The signer works on the infInut element inside
	 * inutCTe. The callback saves the signed document under
	 * <pastaPadrao>/<cnpj>/CTe/inutilizacao/assinados/, and atualizarStatusInutilizacao later
	 * reads that file back by the name derived from the Id.
	 */
	private String prepararParaEnvio(TInutCTe inutNFe, final String filial, final String cnpj) {
		String xml = marshal(new ObjectFactory().createInutCTe(inutNFe));
		xml = XmlUtils.removeInvalidCharacters(xml);
		xml = XmlUtils.removerNamespacesInvalidosCte(xml);
		StringResult result = new StringResult();
		certificadoBS.sign(xml, "inutCTe", "infInut", result, filial, new ElementXmlSavior() {
			@Override
			public void save(String xml, String id) {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
				String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);
				String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente + "/CTe/inutilizacao/assinados/";
				FileUtil.writeAsString(new File(new File(assinados), fileName),
						xml.toString());
				log.info("Arquivo {} assinado com sucesso.", fileName);
			}
		});
		return result.toString();
	}

	/**
	 * Expects the XML to unmarshal to a JAXBElement wrapper. The cast to T is unchecked, so a
	 * wrong target type fails only where the result is used.
	 */
	public <T> T unMarshal(String xml) {
		try {
			Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));
			return (T) ((JAXBElement<?>) unmarshal).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Accepts either a JAXBElement wrapper or a bare object, since JAXB returns the latter for
	 * classes annotated as root elements.
	 */
	private TRetInutCTe resultToTRetInutCTe(String xmlResult) {
		try {
			Object object = context.createUnmarshaller().unmarshal(new StringSource(xmlResult));
			if (object instanceof JAXBElement<?>) {
				JAXBElement<TRetInutCTe> element = (JAXBElement<TRetInutCTe>) object;
				return element.getValue();
			} else {
				return (TRetInutCTe) object;
			}
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, returning "return" false with a
	 * message in "msg". Series, initial number and final number only have to parse as int: "abc"
	 * or null fails, "10" passes. The year must parse and be non-zero. The environment must map to
	 * a TipoAmbiente. The justification must be 15 to 255 characters long.
	 */
	private Model validarDados(InutilizacaoCteInfo info) {
		Model model = Models.newModel();
		model.add("return", true);
		try {
			int serie = Integer.valueOf(info.getSerie());
		} catch (Exception e) {
			model.add("msg", "A série informada é inválida!");
			model.add("return", false);
			return model;
		}
		try {
			int ano = Integer.valueOf(info.getAno());
			if(ano == 0) {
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
			int numinc = Integer.valueOf(info.getNumInicial());
		} catch (Exception e) {
			model.add("msg", "O número inicial informado é inválida!");
			model.add("return", false);
			return model;
		}
		try {
			int numfim = Integer.valueOf(info.getNumFinal());
		} catch (Exception e) {
			model.add("msg", "O número final informado é inválida!");
			model.add("return", false);
			return model;
		}
		try {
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
			if (just == null || just.length() < 15 || just.length() > 255) {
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
	 * Synchronized, so each bean instance handles one voiding at a time. Validation failures
	 * return a status-999 response without contacting the web service.
	 */
	public synchronized RespostaInutilizacao inutilizarNumero(final InutilizacaoCteInfo info) {
		String servico = String.valueOf(info.getServico().getCodigo());
		Model validacao = validarDados(info);
		if(!validacao.getBoo("return")) {
			return gerarRetornoComErro(validacao.getStr("msg"));
		}
		// The endpoint URI is looked up by UF name, environment and service code. The UF's IBGE
		// code identifies the state.
		CteInutilizacao inutilizacao = new CteInutilizacao(configuracaoBs.getInutilizacaoUri(info.getUf().name(), info.getAmbiente(), servico), info.getUf().getIbgeCode(), info.getCodigoFilial());
		TInutCTe inutCte = criarObjetoDeInutilizacao(info);
		String xml = prepararParaEnvio(inutCte, info.getCodigoFilial(), StringUtilsCustom.removeNonNumber(info.getCnpj()));
		
		TRetInutCTe inutilizar = null;
		
		boolean hasError = false;
		
		String motivo = "";
		
		// Only PCFException is turned into an error response. Any other exception from sending or
		// parsing propagates to the caller.
		try {
			inutilizar = inutilizar(xml, inutilizacao);
		}catch (PCFException e) {
			log.error(e.getModelError().getMessage(), e);
			motivo = e.getModelError().getMessage();
			hasError = true;
		}
		
		// Both the accepted code and the already-voided code lead to recording the range locally.
		// inutilizar is non-null here because hasError is false.
		if (!hasError && ( DocfiscalEnums.TipoSituacaoCte.INUTILIZACAO_HOMOLOGADO.getCodigoStr().equals(inutilizar.getInfInut().getCStat())
				|| DocfiscalEnums.TipoSituacaoCte.NUMERACAO_JA_INUTILIZADA.getCodigoStr().equals(inutilizar.getInfInut().getCStat()) )) {
			atualizarStatusInutilizacao(inutilizar, inutCte.getInfInut().getId(), info);
			// The response always reports the accepted code for both cases.
			inutilizar.getInfInut().setCStat(DocfiscalEnums.TipoSituacaoCte.INUTILIZACAO_HOMOLOGADO.getCodigoStr());
		}
		
		TRetInutCTe.InfInut infInut = null;
		if (!hasError) {
			infInut = inutilizar.getInfInut();
			String xMotivo = infInut.getXMotivo();
			RespostaInutilizacao rc = new RespostaInutilizacao();
			// tpAmb must be numeric to fit a byte. The cStat parsed below also passes through the
			// status mapping of RespostaInutilizacao.setStatus.
			rc.setAmbiente(Byte.parseByte(infInut.getTpAmb()));
			rc.setNumeroProtocolo(infInut.getNProt());
			rc.setDataHoraRecibo(infInut.getDhRecbto());
			rc.setDescricao(xMotivo);
			rc.setStatus(Integer.parseInt(infInut.getCStat()));
			return rc;
		}else {
			return gerarRetornoComErro(motivo);
		}
	}
	
	public String inutilizar(final InutilizacaoCteInfo info) {
		return gerarXmlRetorno(inutilizarNumero(info));
	}

	/**
	 * Wraps the signed XML in the CT-e dadosMsg tag using the service namespace. The reply then
	 * has its result wrappers removed and its namespaces corrected before parsing, and is logged
	 * in full.
	 */
	private TRetInutCTe inutilizar(String xml, CteInutilizacao inutilizacao) {
		xml = XmlUtils.insertCteDadosMsgTag(xml, inutilizacao.getHeaderXmlns());
		StringResult result = new StringResult();
		sefazRequest.execute(inutilizacao, xml, result);
		String xmlResult = XmlUtils.remove2ResultTag(result.toString());
		xmlResult = XmlUtils.corrigirNamespaceCte(xmlResult);
		xmlResult = XmlUtils.removerNamespaceAssinaturaInvalida(xmlResult);
		log.info(xmlResult);
		return resultToTRetInutCTe(xmlResult);
	}

	/**
	 * Model is fixed at "57" and the year is reduced to two digits. The Id must be generated after
	 * cUF, CNPJ, mod, series and both numbers are set, because gerarId reads them from inf.
	 */
	private TInutCTe criarObjetoDeInutilizacao(InutilizacaoCteInfo info) {
		TInutCTe.InfInut inf = new TInutCTe.InfInut();
		TInutCTe inut = new TInutCTe();
		String modelo = "57";
		inut.setInfInut(inf);
		inf.setAno(Short.parseShort(NfeUtils.getAno2Digitos(info.getAno())));
		inf.setCNPJ(StringUtilsCustom.removeNonNumber(info.getCnpj()));
		inf.setCUF(info.getUf().getIbgeCode().toString());
		inf.setNCTFin(info.getNumFinal());
		inf.setNCTIni(info.getNumInicial());
		inf.setSerie(info.getSerie());
		inf.setTpAmb(info.getAmbiente());
		inf.setMod(modelo);
		inf.setXJust(StringUtilsCustom.trim(info.getJustificativa()));
		inut.setVersao("3.00");
		inf.setId(gerarId(inf));
		inf.setXServ(INUTILIZAR);
		return inut;
	}

	/**
	 * Concatenates "ID" with cUF padded to 2, CNPJ to 14, mod to 2, series to 3, and initial and
	 * final numbers to 9 each, using '0'. For example, cUF 35, a 14-digit CNPJ C, mod 57, series 1
	 * and numbers 10 to 20 give "ID35" + C + "57001000000010000000020", 41 characters.
	 */
	private String gerarId(TInutCTe.InfInut inut) {
		StringBuilder id = new StringBuilder("ID");
		id.append(StringUtilsCustom.lpadTo(inut.getCUF(), 2, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getCNPJ(), 14, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getMod(), 2, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getSerie(), 3, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getNCTIni(), 9, '0'));
		id.append(StringUtilsCustom.lpadTo(inut.getNCTFin(), 9, '0'));
		return id.toString();
	}

	/**
	 * Runs only for accepted or already-voided replies. It records the range first and then builds
	 * the distribution file. Failures in the file step are only logged, so the database update
	 * stays and the caller still gets a success response.
	 */
	private void atualizarStatusInutilizacao(TRetInutCTe ret, String id, InutilizacaoCteInfo info) {

		// Used as the protocol number when the reply carries no nProt.
		final String PROTOCOLO_NUMERACAO_JA_INUTILIZADA = "000000000000000";

		final String MENSAGEM_NUMERACAO_JA_INUTILIZADA = "Inutilizacao de numero homologado";

		// Only the Id's digits name the signed and distribution files.
		id = StringUtilsCustom.removeNonNumber(id);

		TRetInutCTe.InfInut infInut = ret.getInfInut();

		Date parse = null;

		// The receipt time becomes the recorded event date. An empty or unparsable dhRecbto falls
		// back to the current time.
		if( ! StringUtilsCustom.isEmpty(infInut.getDhRecbto())) {

			try {

				parse = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(infInut.getDhRecbto());

			} catch ( ParseException e ) {

				parse = new Date();

			}

		} else {

			parse = new Date();

		}

		String numeroProtocolo = (StringUtilsCustom.hasText(infInut.getNProt())) ? infInut.getNProt() : PROTOCOLO_NUMERACAO_JA_INUTILIZADA;

		String justificativa = info.getJustificativa();

		// For an already-voided range, the reason text is replaced and the justification gets a
		// fixed suffix before it is stored.
		if(isNumeracaoJaUtilizada(ret)){

			ret.getInfInut().setXMotivo(MENSAGEM_NUMERACAO_JA_INUTILIZADA);

			justificativa = obterJusticativaNumeracaoJaUtilizada(justificativa);

			log.debug("Justificativa = {}", justificativa);

		}

		ret.getInfInut().setCStat(DocfiscalEnums.TipoSituacaoCte.INUTILIZACAO_HOMOLOGADO.getCodigoStr());

		// The request's string fields are parsed as long here. validarDados has only checked them
		// as int, so non-numeric values cannot reach this point.
		atualizarSituacaoInutilizacao(Long.parseLong(info.getNumInicial()),
				Long.parseLong(info.getNumFinal()),
				parse,
				info.getCodigoFilial(),
				Long.parseLong(info.getSerie()),
				Long.parseLong(info.getAno()),
				justificativa,
				numeroProtocolo,
				infInut.getTpAmb(),
				info.getMatricula());

		TProcInutCTe proc = new TProcInutCTe();
		try {
			String cnpj = StringUtilsCustom.lpadTo(StringUtilsCustom.removeNonNumber(info.getCnpj()), 14, '0');
			String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
			String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/CTe/inutilizacao/assinados/";
			File arquivoAssinado = new File(assinados, filename);
			// Reads back the signed request saved by the callback in prepararParaEnvio. If that
			// file is absent, the exception is caught below and no distribution file is written.
			String nfe = FileUtil.readAsString(arquivoAssinado);
			log.info("Arquivo assinado: {}.", arquivoAssinado);
			TInutCTe ev = (TInutCTe) unMarshal(nfe);
			proc.setInutCTe(ev);
			proc.setRetInutCTe(ret);
			// The proc version is taken from the signed request, which criarObjetoDeInutilizacao
			// set to "3.00".
			proc.setVersao(ev.getVersao());
			String procXml = marshal(
					new JAXBElement<TProcInutCTe>(new QName("procInutCTe"), 
							TProcInutCTe.class, 
							proc));
			procXml = XmlUtils.removeInvalidCharacters(procXml);
			procXml = XmlUtils.removerNamespacesInvalidos(procXml);
			salvarXmlNoDisco(cnpj, filename, procXml, parse, info.getCodigoFilial());
			salvarXmlNoBanco(info.getNumInicial(), info.getNumFinal(), cnpj, procXml);
		} catch (Exception ex) {
			log.error(ex.getMessage());
		}
	}

	/**
	 * Writes to <pastaPadrao>/<cnpj>/CTe/inutilizacao/distribuicao/. When the branch is configured
	 * for custom folders, a subfolder named from the receipt date is added.
	 */
	private void salvarXmlNoDisco(String cnpj, String filename, String procXml, Date dataEmissao, String codigoFilial) {
		
		boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

		StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
		diretorio.append("/").append(cnpj).append("/CTe/inutilizacao/distribuicao/");

		if(gravarDiretorioPersonalizado) {
			String nomePastaPersonalizada = null;
			try {	
				nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
			} catch (ParseException e) {
				log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
			}
			
			diretorio.append("/").append(nomePastaPersonalizada).append("/");
		}

		File arquivoDistribuicao = new File(new File(diretorio.toString()), filename);
		log.info("Arquivo de distribuica: {}.", arquivoDistribuicao.getAbsolutePath());
		FileUtil.writeAsString(arquivoDistribuicao, 
						procXml);
	}

	private void salvarXmlNoBanco(String numnotainicial, String numnotafinal, String cnpj, String procXml) {
	}

	/**
	 * The user code passed on comes from the request's matricula.
	 */
	private void atualizarSituacaoInutilizacao(Long nIni, Long nFim, Date dhRegEvento, String codigoFilial,
			Long serie, Long ano, String justificativa, String protocolo, String ambiente, Long codUsuario) {

		conhecimentoTransporteBs.atualizarSituacaoInutilizacao(nIni, nFim, dhRegEvento, codigoFilial, serie, ano,
				justificativa, protocolo, ambiente, codUsuario);
	}

	private boolean isNumeracaoJaUtilizada(TRetInutCTe ret) {
		return ret.getInfInut().getCStat().equals(
				DocfiscalEnums.TipoSituacaoCte.NUMERACAO_JA_INUTILIZADA.toString());
	}

	private String obterJusticativaNumeracaoJaUtilizada(String texto){

		final String MENSAGEM_NUMERACAO_JA_INUTILIZADA = " INUTILIZACAO DE NUMERO HOMOLOGADO - REJEICAO: STATUS 682";

			StringBuilder justificativa = null;

			// Text that passes betweenExclusive(texto, 0, 199) is kept whole; otherwise its first
			// 199 characters are kept. Either way the 57-character suffix is then appended.
			if (StringUtilsCustom.betweenExclusive(texto, 0, 199)) {

				justificativa = new StringBuilder(texto);

			} else {

				justificativa = new StringBuilder( StringUtilsCustom.substring(texto, 0, 199));

			}

			return justificativa.append(MENSAGEM_NUMERACAO_JA_INUTILIZADA).toString();

	}
}

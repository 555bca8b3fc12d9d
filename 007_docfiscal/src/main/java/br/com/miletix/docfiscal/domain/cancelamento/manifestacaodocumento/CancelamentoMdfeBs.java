/*
 * Cancels an MDF-e by building a cancellation event, checking it, marshalling it, signing it and
 * sending it to the SEFAZ event-reception endpoint set for the UF, environment and service. It
 * then reads the returned cStat. On a duplicate, it queries the document's situation and records
 * the cancellation event found there. On approval, it updates the database and writes a
 * procEventoMDFe file. Otherwise it reports the reason. Both JAXB contexts are built once in the
 * constructor and shared by every call, while marshallers and unmarshallers are created per use.
 * The caller always gets a "20|S|..." or "20|N|..." string, not an exception.
 */
package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.LogProcessamentoMdfeBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.ManifestacaoDocumentoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.service.MdConsultaChaveService;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TProtMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.service.TotalMdfe;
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
import br.com.miletix.pcf.basic.models.ModelError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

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
import org.w3c.dom.Element;

@Component
public class CancelamentoMdfeBs extends BusinessService {

	/**
	 * Two JAXB contexts are built: evento.canc for sending, reading returns and writing files, and
	 * cons.sit for the duplicate case. A failure is logged and bean creation fails.
	 */
	public CancelamentoMdfeBs() {
		// The factory instances only supply package names, so each JAXB context covers every type
		// generated in that package.
		br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory factory =
				new br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory();
		br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory factoryConsSit = new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory();
		try {
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
			contextConsSit = JAXBContext.newInstance(factoryConsSit.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(CancelamentoMdfeBs.class);

	@Autowired
	private JaxbXmlSerializer serializer;

	@Autowired
	private CertificadoBs certificadoBS;

	@Autowired
	private ManifestacaoDocumentoBs mdfeBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private CancelamentoMdfeValidator validator;

	@Autowired
	private CancelamentoMdfeConverter cancelamentoMdfeConverter;

	@Autowired
	private MdConsultaChaveService mdConsultaChave;

	/**
	 * Built from the evento.canc package. It marshals the outgoing event, unmarshals the signed
	 * event and the SEFAZ return, and writes the proc file for the approved case. JAXBContext is
	 * thread-safe, so this singleton bean can share it across calls.
	 */
	private JAXBContext context;

	/**
	 * Needed because the situation query returns cons.sit types, which the evento.canc context
	 * cannot marshal.
	 */
	private JAXBContext contextConsSit;

	@Autowired
	private LogProcessamentoMdfeBs logProcessamentoBs;

	/**
	 * Reads "servico", "chave", "uf" and "filial" from params, and later "usuario" and
	 * "justificativa" for the database update. Each failure is turned into a "20|N|..." reply, so
	 * the method does not propagate exceptions.
	 */
	public String cancel(Model params) {
		try {
			DocfiscalEnums.TipoServico tipoServico = (DocfiscalEnums.TipoServico) params.get("servico");
			String chave = params.getStr("chave");
			TUf uf = (TUf) params.get("uf");
			String filial = params.getStr("filial");

			Model dadosNota = buscarDadosPorChaveMdfe(chave);
			// The stored environment is a sigla; its numeric code, as a string, picks the endpoint
			// and goes into the event.
			DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(dadosNota.getStr("ambiente"));
			String ambiente = String.valueOf(tipoAmbiente.getCodigo());

			MdfeRecepcaoEvento recepcaoEvento
					= new MdfeRecepcaoEvento(configuracaoBs.getRecepcaoEventoUri(uf.name(), ambiente, tipoServico),
					uf.getIbgeCode(), filial);
			// Only digits are kept, so "12.345.678/0001-90" becomes "12345678000190".
			String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
			// cnpj, protocolo and ambiente are added to the same params model that the converter
			// receives on the next steps.
			params.add("cnpj", cnpj);
			params.add("protocolo", dadosNota.getStr("protocolo"));
			params.add("ambiente", ambiente);

			TEvento evento = cancelamentoMdfeConverter.create(params, uf, recepcaoEvento);
			CancelamentoMdfeValidator.validar(evento);

			StringResult result = new StringResult();
			Marshaller marshaller = null;
			// The event is marshalled inside an eventoMDFe element with no XML declaration, which
			// gives the signer a bare fragment.
			marshaller = tranformarEmXml(evento, result, marshaller);
			// assinar returns a new StringResult holding the signed XML, so result no longer
			// refers to the unsigned text.
			result = assinar(filial, result);
			// The signed event, signature included, is the one kept in the proc record.
			evento = (TEvento) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringSource(result.toString()))).getValue();

			TRetEvento retornoEvento = null;
			// Only a PCFException from sending or parsing gets this early reply. Other runtime
			// failures fall through to the outer catch.
			try {
				retornoEvento = enviar(result.toString(), recepcaoEvento);
			} catch (PCFException e) {
				log.error(e.getModelError().getMessage(), e);
				return gerarXmlRetorno(new RespostaCancelamentoMdfe("N", "Erro no cancelamento: " + e.getModelError().getMessage()));
			}

			try {
				String status = retornoEvento.getInfEvento().getCStat();
				boolean duplicidadeEvento =
						status.equals(DocfiscalEnums.TipoSituacaoMdfe.DUPLICIDADE_EVENTO.toString());
				boolean eventoAprovado = status
						.equals(DocfiscalEnums.TipoSituacaoMdfe.CANCELAMENTO_HOMOLOGADO.toString())
						|| status.equals(DocfiscalEnums.TipoSituacaoMdfe.EVENTO_REGISTRADO_VINCULADO.toString());
				log.debug("Status MDFe duplicidade:", duplicidadeEvento);
				log.debug("Status MDFe aprovado:", eventoAprovado);

				// A duplicate means SEFAZ already holds an event for this key. The stored
				// cancellation is looked up and recorded instead of treating the reply as an
				// error.
				if (duplicidadeEvento) {
					boolean tratouDuplicidadeSucesso = tratarDuplicidadeEvento(chave, ambiente, uf, filial, params);
					if (!tratouDuplicidadeSucesso) {
						log.debug("Erro no cancelamento de MDfe: {}", retornoEvento.getInfEvento().getXMotivo());
						throw new CancelamentoMdfeException(retornoEvento.getInfEvento().getXMotivo());
					}
					// The tally is taken from the key in the SEFAZ return, not from the key in
					// params.
					TotalMdfe.adicionarMdfeCancelada(retornoEvento.getInfEvento().getChMDFe());
				} else if (eventoAprovado) {
					// The database is updated before the file is written. If the date parse or
					// file write fails afterwards, the row is already marked cancelled but the
					// reply is "N".
					atualizarStatusCancelamento(retornoEvento.getInfEvento().getNProt(), retornoEvento.getInfEvento().getDhRegEvento(),
							retornoEvento.getInfEvento().getChMDFe(), params);
					// dhRegEvento carries a timezone offset. It is parsed only to name the
					// optional dated subfolder.
					Date dataEmissao =
							new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(retornoEvento.getInfEvento().getDhRegEvento());
					gravarArquivoProtocolo(evento, retornoEvento, chave, dataEmissao, filial);
					TotalMdfe.adicionarMdfeCancelada(retornoEvento.getInfEvento().getChMDFe());
				} else {
					String motivo = retornoEvento.getInfEvento().getXMotivo();
					log.debug("Erro no cancelamento de MDfe: {}", motivo);
					throw new CancelamentoMdfeException(motivo);
				}
			} catch (CancelamentoMdfeException ex) {
				ex.printStackTrace();
				return gerarXmlRetorno(ex.getRespostaManifestacaoDestinatario());
			}

			String xmlRetorno = gerarXmlRetorno(new RespostaCancelamentoMdfe("S", "OPERACAO EXECUTADA"));
			log.debug("Retorno socket manifestação Winthor: {}", xmlRetorno);
			return xmlRetorno;
		} catch (Exception e) {
			log.error("ERRO: {}", e.getMessage());
			return gerarXmlRetorno(new RespostaCancelamentoMdfe("N", "Erro no cancelamento: " + e.getMessage()));
		}
	}

	/**
	 * Queries SEFAZ for the document's situation and scans its procEventoMDFe list in order. It
	 * stops at the first event whose tpEvento marks a cancellation. Returns true only after that
	 * event has been written to the database and to disk. An empty list or one without a
	 * cancellation returns false, which cancel turns into a rejection.
	 */
	private boolean tratarDuplicidadeEvento(String chave, String ambiente, TUf estado, String filial, Model params) {
		log.debug(
				"O evento para a MDF-e {} esta duplicado. Consultando situacao no SEFAZ {} esta duplicado. Consultando situacao no SEFAZ",
				chave);

		TRetConsSitMDFe retConsSit = mdConsultaChave.consultar(chave, ambiente, estado, filial);
		List<TProcEvento> protocolosEventos = retConsSit.getProcEventoMDFe();

		for (TProcEvento protocoloEvento : protocolosEventos) {
			br.com.miletix.docfiscal.domain.mdf.cons.sit.TEvento eventoMDFe = protocoloEvento.getEventoMDFe();
			// 110111 = tipo de evento de cancelamento
			boolean isEventoCancelamento = eventoMDFe
					.getInfEvento()
					.getTpEvento()
					.equals("110111");

			log.debug("Encontrado evento do tipo {}", eventoMDFe.getInfEvento().getTpEvento());

			if (isEventoCancelamento) {
				log.debug("Encontrado evento de cancelamento.");
				// The protocol number and registration time come from SEFAZ's stored return, not
				// from the duplicate reply.
				br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento retornoEvento = protocoloEvento.getRetEventoMDFe();
				atualizarStatusCancelamento(retornoEvento.getInfEvento().getNProt(), retornoEvento.getInfEvento().getDhRegEvento(),
						retornoEvento.getInfEvento().getChMDFe(), params);
				TProcEvento procEvento = new TProcEvento();
				procEvento.setEventoMDFe(eventoMDFe);
				procEvento.setRetEventoMDFe(retornoEvento);
				procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
				String filename =
						DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
				String dirCancelamento =
						configuracaoBs.getPastaPadrao() + "/" + NfeUtils
								.getCnpj(chave) + "/MDFe/cancelados/";

				// Marshalled with contextConsSit because every object in this proc is a cons.sit
				// type.
				String xmlCancelamento = getXmlStringConsSit(
						new JAXBElement<TProcEvento>(
								new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe"),
								TProcEvento.class,
								procEvento));

				FileUtil.writeAsString(new File(new File(dirCancelamento),
						filename),
						xmlCancelamento);

				return true;
			}
		}
		return false;
	}

	/**
	 * Pairs the signed event with SEFAZ's return in a procEventoMDFe root and writes it under the
	 * default folder, in the emitter CNPJ's MDFe/cancelados directory. When the branch is
	 * configured for custom folders, a subfolder named from the registration date is appended.
	 */
	private void gravarArquivoProtocolo(TEvento evento, TRetEvento retornoEvento, String chave, Date dataEmissao,
			String codigoFilial) {
		br.com.miletix.docfiscal.domain.mdf.evento.canc.TProcEvento procEvento = new br.com.miletix.docfiscal.domain.mdf.evento.canc.TProcEvento();
		procEvento.setEventoMDFe(evento);
		procEvento.setRetEventoMDFe(retornoEvento);
		procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));

		String xmlEncerramento = getXmlString(
				new JAXBElement<br.com.miletix.docfiscal.domain.mdf.evento.canc.TProcEvento>(
						new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe"),
						br.com.miletix.docfiscal.domain.mdf.evento.canc.TProcEvento.class,
						procEvento));

		String filename =
				DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);

		// The custom-folder setting is read per branch code.
		boolean gravarDiretorioPersonalizado =
				configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

		StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
		diretorio.append("/").append(NfeUtils.getCnpj(chave)).append("/MDFe/cancelados/");

		if (gravarDiretorioPersonalizado) {
			String nomePastaPersonalizada = null;
			try {
				nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
			} catch (ParseException e) {
				log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
			}
			diretorio.append("/").append(nomePastaPersonalizada).append("/");
		}

		FileUtil
				.writeAsString(new File(new File(diretorio.toString()),
						filename),
						xmlEncerramento);
	}

	/**
	 * Formatting is off and JAXB_FRAGMENT suppresses the XML declaration, so the file holds the
	 * element alone.
	 */
	private String getXmlString(JAXBElement<?> mdfeProc) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(mdfeProc, result);

			return result.toString();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Same output settings as getXmlString, but for cons.sit types.
	 */
	private String getXmlStringConsSit(JAXBElement<?> mdfeProc) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = contextConsSit.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(mdfeProc, result);

			return result.toString();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * The signed event is wrapped in the mdfeDadosMsg tag with the endpoint's header namespace
	 * before posting. The response wrapper is stripped before parsing, so the unmarshaller sees
	 * the retEvento document.
	 */
	private TRetEvento enviar(String xml, MdfeRecepcaoEvento mdfeRecepcao) {
		xml = XmlUtils.insertMdfeDadosMsgTag(xml, mdfeRecepcao.getHeaderXmlns());
		StringResult result = new StringResult();
		sefazRequest.execute(mdfeRecepcao, xml, result);

		String xmlResult = XmlUtils.remove2ResultTag(result.toString());
		log.debug(xmlResult);
		return transformarEmTRetEvento(xmlResult);
	}

	/**
	 * Handles both shapes JAXB can return: a JAXBElement wrapper for element-factory roots, or the
	 * bare object for a root-annotated class. Encoding and JAXB errors become PCFException, which
	 * cancel catches around enviar.
	 */
	private TRetEvento transformarEmTRetEvento(String xmlResult) {
		try {
			Object object = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

			if (object instanceof JAXBElement) {
				JAXBElement<TRetEvento> element = (JAXBElement<TRetEvento>) object;
				return element.getValue();
			}

			return (TRetEvento) object;

		} catch (JAXBException e) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		} catch (UnsupportedEncodingException e) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
		}
	}

	/**
	 * Strips namespaces the MDF-e schema rejects, then asks the certificate service to sign the
	 * infEvento element within eventoMDFe using the branch's certificate. The callback stores each
	 * signed copy as a side file.
	 */
	private StringResult assinar(final String filial, StringResult result) {

		String xml = XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
		// Resolved once and declared final so the anonymous saver can use it in the folder path.
		final String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
		result = new StringResult();
		try {
			certificadoBS.sign(xml, "eventoMDFe", "infEvento", result, filial, new ElementXmlSavior() {
				@Override
				public void save(String xml, String id) {
					String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
					// Signed copies go to the MDe/assinados directory of the branch's CNPJ, and
					// the file name is built from the signed element's id.
					String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/MDe/assinados/";
					FileUtil.writeAsString(
							new File(new File(assinados), fileName),
							xml.toString());
					log.debug("Arquivo : {} Assinado com sucesso", fileName);
				}
			});

		} catch (Exception ex) {
			// Signing errors are logged and rethrown.
			log.error(ex.getMessage(), ex);
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, ex.getMessage());
		}
		return result;
	}

	/**
	 * Whatever marshaller is passed in is replaced by a fresh one, and the returned value is the
	 * only reference to it.
	 */
	private Marshaller tranformarEmXml(TEvento lote, StringResult result, Marshaller marshaller) {
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(new br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory().createEventoMDFe(lote), result);

			return marshaller;
		} catch (JAXBException e1) {
			log.error(e1.getMessage(), e1);
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}
	}

	private String getCnpjEmitentePorFilial(String filial) {
		return mdfeBs.getCnpjEmitentePorFilial(filial);
	}

	/**
	 * Reloads the stored row by key and overlays the new situation, protocol, registration time,
	 * user and justification. The update statement therefore gets both the existing fields and the
	 * new ones.
	 */
	private void atualizarStatusCancelamento(String numeroProtocolo, String dataRegistroEvento, String chaveMdfe, Model params) {
		Model model = buscarDadosPorChaveMdfe(chaveMdfe);

		model.add("situacao", DocfiscalEnums.TipoSituacaoMdfe.CANCELAMENTO_HOMOLOGADO);
		model.add("protocoloEvento", numeroProtocolo);
		model.add("dataHora", dataRegistroEvento);
		model.add("usuario", params.getStr("usuario"));
		model.add("justificativa", params.getStr("justificativa"));

		atualizarSituacaoCancelamento(model);

	}

	/**
	 * Replaces the "dataHora" string with a Date before running the update script. Because
	 * parse(String) may stop before the end of the text, a trailing timezone offset after the
	 * seconds is ignored. Text that does not match the pattern throws a RuntimeException.
	 */
	private void atualizarSituacaoCancelamento(Model params) {
		String dataHora = params.getStr("dataHora");
		try {
			params.put("dataHora", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataHora));
		} catch (ParseException e) {
			throw new RuntimeException("Data hora cancelamento inválido: " + dataHora);
		}
		changeAllOracle("atualizar-situacao-cancelamento.sql", params);
	}

	/**
	 * Builds the reply line, for example "20|S|OPERACAO EXECUTADA" on success. Pipes inside the
	 * description are not escaped.
	 */
	private String gerarXmlRetorno(RespostaCancelamentoMdfe resposta) {
		return String.format("20|%s|%s", resposta.getStatus(), resposta.getDescricao());
	}

	private Model buscarDadosPorChaveMdfe(String chNFe) {
		return mdfeBs.buscarDadosPorChaveMdfe(chNFe);
	}

	private TProtMDFe.InfProt convertertInfProtSit(Element any) {
		TProtMDFe.InfProt infProt = null;
		try {
			infProt = (TProtMDFe.InfProt) context.createUnmarshaller().unmarshal(any);
		} catch (JAXBException e) {
			log.error("Erro ao converter o infProt MDFe", e);
		}
		return infProt;
	}
}

/*
 * Builds, signs and sends the payment-operation event of an MDF-e, driven by a transaction number.
 * enviar(Model) loads the MDF-e record, its payments, their components and the instalment items,
 * and adds them to the record for the converter. It signs the resulting event and posts it to the
 * state event web service. It then branches on the returned status: an approved event stores its
 * protocol and writes the proc file, a duplicate is resolved through a key-status query, and
 * anything else throws. The two JAXB contexts built in the constructor are shared by every marshal
 * and unmarshal call.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventopagoperacao;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.service.MdConsultaChaveService;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;
import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Sends the payment-operation event of an MDF-e to SEFAZ, records the protocol in Oracle and
 * writes the processed event XML to the default folder. Both JAXB contexts are built once; if
 * either fails to build, the error is logged and bean creation fails.
 */
@Component
public class EventoPagamentoOperacaoMdfeBs extends BusinessService {

	@Autowired
	private CertificadoBs certificadoBS;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private EventoPagamentoOperacaoMdfeConverter eventoPagamentoConverter;

	@Autowired
	private MdConsultaChaveService mdConsultaChave;

	/**
	 * JAXB context over the event package: used to marshal the event and its proc, to re-read the
	 * signed XML, and to unmarshal the SEFAZ reply. Marshallers and unmarshallers are created per
	 * call, since only the context is thread-safe.
	 */
	private JAXBContext context;
	/**
	 * Separate context for the key-status query types, which live in their own package; only
	 * getXmlStringConsSit uses it to write a proc record built from a status-query reply.
	 */
	private JAXBContext contextConsSit;

	public EventoPagamentoOperacaoMdfeBs() {

		// The factories are created only so their package names can serve as JAXB context paths.
		ObjectFactory factory = new ObjectFactory();
		br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory factoryConsSit = new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory();

		try {
			this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
			this.contextConsSit = JAXBContext.newInstance(factoryConsSit.getClass().getPackage().getName());
		} catch (final JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(EventoPagamentoOperacaoMdfeBs.class);

	/**
	 * Strips the result wrapper tags, then unmarshals with the event context and returns the value
	 * as a TMDFe through an unchecked cast.
	 */
	private TMDFe getXmlNfeElement(String resultadoEnvio) {
		resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);
		try {
			return ((JAXBElement<TMDFe>) this.context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
		} catch (final JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Expects "numtransacao" in params. Any failure ends in an exception, and the protocol is
	 * stored only on an approved event or a resolved duplicate.
	 */
	public void enviar(Model params) throws Exception {
		Long transacaoMDFe = params.getLong("numtransacao");
		// obterMdfe returns null both when no row exists and when the query fails, so both cases
		// end in this same exception.
		Model mdfe = obterMdfe(transacaoMDFe);
		if (ValidatorUtils.isNull(mdfe)) {
			throw new Exception("Não foi localizado as informações do MDFe de transação " + transacaoMDFe);
		}
		String chaveMDFe = mdfe.getStr("chavemdfe");
		// The CNPJ and UF are both read from the access key; the CNPJ is reused for the signing
		// folder and the event content.
		String cnpj = NfeUtils.getCnpj(chaveMDFe);
		TUf uf = NfeUtils.getTuf(mdfe.getStr("chavemdfe"));
		String filial = mdfe.getStr("codfilial");

		// Buscando os pagamentos
		ListModel listaPagamentos = obterPagamentos(transacaoMDFe);
		// CollectionUtils.isEmpty treats null as empty, so a failed payments query also reaches
		// this exception.
		if (CollectionUtils.isEmpty(listaPagamentos)) {
			throw new Exception("Não foi localizado as informações de pagamento do MDFe de transação " + transacaoMDFe);
		}
		Map<Model, ListModel> pagamentos = new HashMap<>();
		// Every payment is mapped to the component list loaded for the whole transaction; the same
		// query runs once per payment.
		for (Model pagamento : listaPagamentos) {
			// Buscando os componentes do pagamento
			ListModel componentes = obterComponentes(transacaoMDFe);
			if (CollectionUtils.isEmpty(componentes)) {
				throw new Exception("Não foi localizado as informações dos componentes de pagamento do MDFe de transação " + transacaoMDFe);
			}

			pagamentos.put(pagamento, componentes);
		}
		mdfe.add("pagamentos", pagamentos);

		// Buscando os itens aprazo
		ListModel itensAPrazo = obterItensAPrazo(transacaoMDFe);
		// Instalment items are optional: an empty list, or null from a failed query, is still
		// added to the record unchanged.
		if (CollectionUtils.isNotEmpty(itensAPrazo)) {
			for (Model item : itensAPrazo) {

				// dtvenc is rewritten in place from a Date to its ISO-date text, so the converter
				// always sees a string or an explicit null.
				if (ValidatorUtils.isNull(item.getDate("dtvenc"))) {
					item.add("dtvenc", null);

				} else {
					SimpleDateFormat sd = new SimpleDateFormat(DateUtils.PATTERN_ISO_8601_DATE);
					String dataVencimento = sd.format(item.getDate("dtvenc"));
					item.add("dtvenc", dataVencimento);
				}

			}
		}
		mdfe.add("itensAPrazo", itensAPrazo);

		mdfe.add("cnpj", cnpj);

		// The record's environment letter maps to the enum, whose numeric code, as text, selects
		// the service URI and is later passed to the status query.
		DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(mdfe.getStr("ambientemdfe"));

		String ambiente = String.valueOf(tipoAmbiente.getCodigo());
		MdfeRecepcaoEvento recepcaoEvento = new MdfeRecepcaoEvento(configuracaoBs.getRecepcaoEventoUri(uf.name(), ambiente, DocfiscalEnums.TipoServico.MDFE),
				uf.getIbgeCode(), filial);

		TEvento evento = eventoPagamentoConverter.create(mdfe, uf, recepcaoEvento);

		// This empty result is replaced by the one assinar returns.
		StringResult result = new StringResult();
		String xml = this.getXmlString(new br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.ObjectFactory().createEventoMDFe(evento));
		log.debug("Assinando xml da MDFe {}", xml);
		result = this.assinar(filial, xml, cnpj);
		// The signed event, signature included, is the one kept in the proc record.
		evento = (TEvento) ((JAXBElement<?>) this.context.createUnmarshaller().unmarshal(new StringSource(result.toString()))).getValue();
		log.debug("Passou da assinatura do xml da MDFe");
		TRetEvento retornoEvento = null;
		boolean hasError = false;
		String erro = null;
		try {
			// Only PCFException is caught and turned into the message below; any other exception
			// from the send propagates unchanged.
			retornoEvento = this.enviar(result.toString(), recepcaoEvento);
		} catch (final PCFException e) {
			log.error(e.getModelError().getMessage(), e);
			erro = e.getModelError().getMessage();
			hasError = true;
		}
		if (!hasError) {
			// The cStat of the reply selects one of three paths: duplicate, approved (registered
			// and linked), or any other code, which is rejected with SEFAZ's reason text.
			String status = retornoEvento.getInfEvento().getCStat();
			boolean duplicidadeEvento = status.equals(DocfiscalEnums.TipoSituacaoMdfe.DUPLICIDADE_EVENTO.toString());
			boolean eventoAprovado = status.equals(DocfiscalEnums.TipoSituacaoMdfe.EVENTO_REGISTRADO_VINCULADO.toString());
			log.debug("Status MDFe duplicidade: {}", status);
			log.debug("Status MDFe aprovado: {}", status);
			if (duplicidadeEvento) {
				// A duplicate means SEFAZ already holds a payment event for this key; it counts as
				// success only if the status query returns one.
				boolean tratouDuplicidadeSucesso = this.tratarDuplicidadeEvento(chaveMDFe, ambiente, uf, filial, transacaoMDFe);
				if (!tratouDuplicidadeSucesso) {
					log.debug("Erro no : {}", retornoEvento.getInfEvento().getXMotivo());
					throw new Exception("Erro ao registrar o evento com duplicidade " + retornoEvento.getInfEvento().getXMotivo());
				}
			} else if (!eventoAprovado) {
				String motivo = retornoEvento.getInfEvento().getXMotivo();
				log.debug("Erro no evento de pagamento de operação de MDfe de transacao {} e motivo {} ", transacaoMDFe, motivo);
				throw new Exception("Erro no evento de pagamento de operação de MDfe: " + motivo);
			} else {
				// The database update runs before the file is written, so a failed update leaves
				// no proc file on disk.
				this.atualizarSituacaoPagamento(chaveMDFe, retornoEvento.getInfEvento().getDhRegEvento(), retornoEvento.getInfEvento().getNProt(),
						transacaoMDFe);
				// This date is used only to name the per-date folder. parse(String) need not
				// consume all of the text, so any trailing offset beyond the pattern is ignored.
				Date dataEmissao = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(retornoEvento.getInfEvento().getDhRegEvento());

				this.gravarArquivoProtocolo(evento, retornoEvento, chaveMDFe, dataEmissao, filial);
			}
		} else {
			throw new Exception("Erro ao registrar o evento de pagamento de operação: " + erro);
		}
	}

	/**
	 * Wraps the signed event and the SEFAZ reply into a procEventoMDFe, stamps the transmitting IP
	 * and the event version, and writes it under the branch's payment folder.
	 */
	private void gravarArquivoProtocolo(final br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TEvento evento, final TRetEvento retornoEvento,
			final String chave, final Date dataEmissao, final String codigoFilial) {

		final br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TProcEvento procEvento = new br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TProcEvento();
		procEvento.setEventoMDFe(evento);
		procEvento.setRetEventoMDFe(retornoEvento);
		// Only the digits of the local IP are kept for ipTransmissor.
		procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
		procEvento.setVersao(evento.getVersao());

		// The namespace cleanup put the event's signature in the MDF-e namespace: it takes its own back.
		final String xmlPagamento = XmlUtils.insertNamespaceAssinatura(this.getXmlString(new JAXBElement<br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TProcEvento>(new QName(
				"http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe"),
				br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.TProcEvento.class, procEvento)));

		final String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
		// Folder layout: default folder / CNPJ from the key / MDFe/pagamento/, plus a date-named
		// subfolder when the branch is configured for custom distribution folders.
		final boolean gravarDiretorioPersonalizado = this.configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);
		final StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
		diretorio.append("/").append(NfeUtils.getCnpj(chave)).append("/MDFe/pagamento/");
		if (gravarDiretorioPersonalizado) {
			String nomePastaPersonalizada = null;
			try {
				nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);

			} catch (final ParseException e) {
				log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
			}

			diretorio.append("/").append(nomePastaPersonalizada).append("/");
		}
		// writeAsString returns null on success and otherwise the error text, which is raised here
		// as an exception.
		final String erroGravacao = FileUtil.writeAsString(new File(new File(diretorio.toString()), filename), xmlPagamento);
		if (erroGravacao != null) {
			throw new RuntimeException("Erro ao gravar o arquivo do evento de pagamento de operação: " + erroGravacao);
		}
	}

	/**
	 * Queries the key's status at SEFAZ and looks for the first proc event whose type equals the
	 * code tested below. If found, it stores that event's protocol and writes its proc file, then
	 * returns true; if none matches, it returns false and the caller throws.
	 */
	private boolean tratarDuplicidadeEvento(String chave, String ambiente, TUf estado, String filial, Long transacaoMDFe) {
		log.debug("O evento para a MDF-e {} esta duplicado. Consultando situacao no SEFAZ {} esta duplicado. Consultando situacao no SEFAZ", chave);
		TRetConsSitMDFe retConsSit = this.mdConsultaChave.consultar(chave, ambiente, estado, filial);
		List<br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento> protocolosEventos = retConsSit.getProcEventoMDFe();
		for (br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento protocoloEvento : protocolosEventos) {
			br.com.miletix.docfiscal.domain.mdf.cons.sit.TEvento eventoMDFe = protocoloEvento.getEventoMDFe();
			// Other event types on the same MDF-e, such as earlier events, are skipped.
			boolean isEventoPagamento = eventoMDFe.getInfEvento().getTpEvento().equals("110116".toString());
			log.debug("Encontrado evento do tipo {}", eventoMDFe.getInfEvento().getTpEvento());
			if (isEventoPagamento) {
				log.debug("Encontrado evento de pagamento.");
				br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento retornoEvento = protocoloEvento.getRetEventoMDFe();
				// The protocol and registration time come from SEFAZ's stored reply, not from the
				// rejected duplicate.
				this.atualizarSituacaoPagamento(chave, retornoEvento.getInfEvento().getDhRegEvento(), retornoEvento.getInfEvento().getNProt(),
						transacaoMDFe);
				// monta e grava o arquivo em disco
				br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento procEvento = new br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento();
				procEvento.setEventoMDFe(eventoMDFe);
				procEvento.setRetEventoMDFe(retornoEvento);
				procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
				String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
				// Unlike gravarArquivoProtocolo, this path never adds the per-date subfolder and
				// does not reinsert the signature namespace or strip invalid characters.
				String dirPagamento = configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(chave) + "/MDFe/pagamento/";
				String xmlPagamento = this.getXmlStringConsSit(
						new JAXBElement<br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento>(
								new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe"),
								br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento.class, procEvento));
				String erroGravacao = FileUtil.writeAsString(new File(new File(dirPagamento), filename), xmlPagamento);
				if (erroGravacao != null) {
					throw new RuntimeException("Erro ao gravar o arquivo do evento de pagamento de operação: " + erroGravacao);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the protocol and registration time for the transaction. A bad date or a database
	 * failure throws, so the send fails and the protocol file is not written.
	 */
	private void atualizarSituacaoPagamento(String chaveMDFe, String dataRegistro, String numeroProtocolo, Long numeroTransacao) {
		log.debug("Atualizando situacao da MDF-e de acordo com o evento de comprovante de pagamento {}", chaveMDFe);
		// The Model carries the protocol, transaction and parsed time as named parameters for the
		// update script.
		Model retorno = Models.newModel();
		retorno.add("protocoloevento", numeroProtocolo);
		retorno.add("numtransacao", numeroTransacao);
		try {
			// The pattern has no zone field, and parse(String) may stop before the end of the
			// text, so a trailing offset is ignored and the time is read in the JVM's zone.
			retorno.put("datahoraevento", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataRegistro));
		} catch (ParseException e) {
			throw new RuntimeException("Data hora do evento de comprovante de pagamento inválido: " + dataRegistro);
		}

		try {
			changeAllOracle("atualizar-situacao-operacao-pagamento-mdfe.sql", retorno);
		} catch (final Exception e) {
			log.error("Erro ao atualizar o evento de operação de pagamento.", e);
			throw new RuntimeException("Erro ao atualizar o evento de operação de pagamento: " + e.getMessage(), e);
		}
	}

	/**
	 * Wraps the signed XML in the mdfeDadosMsg tag with the service's header namespace, posts it,
	 * strips the result wrapper tags from the reply, logs it and unmarshals it as a TRetEvento.
	 */
	private TRetEvento enviar(String xml, final MdfeRecepcaoEvento mdfeRecepcao) {
		xml = XmlUtils.insertMdfeDadosMsgTag(xml, mdfeRecepcao.getHeaderXmlns());
		StringResult result = new StringResult();
		this.sefazRequest.execute(mdfeRecepcao, xml, result);
		final String xmlResult = XmlUtils.remove2ResultTag(result.toString());
		log.info(xmlResult);
		return unMarshal(xmlResult);
	}

	/**
	 * Unmarshals with the event context and returns the JAXBElement's value through an unchecked
	 * cast, so the caller's target type decides the result; a mismatch surfaces as a
	 * ClassCastException at the caller.
	 */
	public <T> T unMarshal(String xml) {
		try {
			Object unmarshal = this.context.createUnmarshaller().unmarshal(new StringSource(xml));
			return (T) ((JAXBElement) unmarshal).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Marshals with the event context. JAXB_FRAGMENT omits the XML declaration, so the output can
	 * be embedded in the SOAP message and signed as-is.
	 */
	private String getXmlString(JAXBElement<?> element) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = this.context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.marshal(element, result);
			// Invalid namespace declarations are removed first, then invalid characters; this is
			// the same text that gets signed and sent.
			String xml = XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
			return XmlUtils.removeInvalidCharacters(xml);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same marshalling as getXmlString, but with the status-query context and without removing
	 * invalid characters.
	 */
	private String getXmlStringConsSit(JAXBElement<?> mdfeProc) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = this.contextConsSit.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(mdfeProc, result);
			return XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Signs the infEvento element inside eventoMDFe with the branch's certificate. The callback
	 * saves each signed copy under MDFe/assinados, named by the element id. Signing errors are
	 * logged and rethrown.
	 */
	private StringResult assinar(final String filial, String xml, final String cnpj) {
		StringResult result = new StringResult();
		try {
			// The signer is given the root tag and the tag to sign, and writes the signed document
			// into result; the callback receives each signed element with its id.
			this.certificadoBS.sign(xml, "eventoMDFe", "infEvento", result, filial, new ElementXmlSavior() {
				@Override
				public void save(String xml, String id) {
					String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
					String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/MDFe/assinados/";
					FileUtil.writeAsString(new File(new File(assinados), fileName), xml.toString());
					log.debug("Arquivo : {} Assinado com sucesso", fileName);
				}
			});
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
			throw new RuntimeException(ex);
		}
		return result;
	}

	/**
	 * Each of the four obter methods runs a named script with only "numtransacao", logs any
	 * failure and returns null instead of throwing, so enviar decides whether the missing data is
	 * fatal.
	 */
	private Model obterMdfe(Long numeroTransacao) {
		try {
			return this.findOracle("consultar-informacoes-mdfe.sql", Models.newModel().add("numtransacao", numeroTransacao));
		} catch (final Exception e) {
			log.error("Erro ao consultar as informações gerais do mdfe de transação {} .", e);
			return null;
		}
	}

	/**
	 * Payment rows for the transaction; at least one is required by enviar.
	 */
	private ListModel obterPagamentos(Long numeroTransacao) {
		try {
			return this.listOracle("consultar-informacoes-operacao-pagamento.sql", Models.newModel().add("numtransacao", numeroTransacao));
		} catch (final Exception e) {
			log.error("Erro ao consultar as informações de pagamento do mdfe de transação {} .", e);
			return null;
		}
	}

	/**
	 * Component rows, queried by transaction only, so every payment receives the same list.
	 */
	private ListModel obterComponentes(Long numeroTransacao) {
		try {
			return this.listOracle("consultar-componente-operacao-pagamento.sql", Models.newModel().add("numtransacao", numeroTransacao));
		} catch (final Exception e) {
			log.error("Erro ao consultar as informações dos componentes de pagamento do mdfe de transação {} .", e);
			return null;
		}
	}

	/**
	 * Instalment items, optional in enviar; their dtvenc is reformatted after loading.
	 */
	private ListModel obterItensAPrazo(Long numeroTransacao) {
		try {
			return this.listOracle("consultar-item-componente-operacao-pagamento.sql", Models.newModel().add("numtransacao", numeroTransacao));
		} catch (final Exception e) {
			log.error("Erro ao consultar as informações dos itens do pagamento a prazo do mdfe de transação {} .", e);
			return null;
		}
	}

}

/*
 * Cancels an authorized NF-e by building a cancellation event, signing it with the branch
 * certificate, sending it to the state's event reception service and recording the outcome. cancel
 * is the outer entry: it runs cancelarNf, marshals the resulting RespostaCancelamento into a
 * "1|"-prefixed XML string and writes a change log. cancelarNf reads the note's stored data by key
 * and rejects bad input or unauthorized notes. It then either marks the note cancelled locally and
 * files a signed event for an external application, or sends the event, falls back once to the
 * normal service for SVC contingency notes past the deadline, and confirms the result with a key
 * status query. After confirmation, the signed event is read back from disk, merged with the
 * response into a procEventoNFe document, stored on disk and in the database, and e-mails are
 * sent.
 */
package br.com.miletix.docfiscal.domain.cancelamento.nfe;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.cancelamento.RespostaCancelamento;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.email.TipoEmail;
import br.com.miletix.docfiscal.domain.evento.canc.ObjectFactory;
import br.com.miletix.docfiscal.domain.evento.canc.TEnvEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TEvento.InfEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TEvento.InfEvento.DetEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TProcEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TRetEvento;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.Events;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.bs.PublisherQueue;
import br.com.miletix.docfiscal.domain.nfe.service.NfConsultaChaveService;
import br.com.miletix.docfiscal.domain.nfe.service.TotalNfe;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoNf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Prototype scope gives each injection point its own instance, and with it its own JAXB context
 * built in the constructor.
 */
@Component
@Scope("prototype")
public class NfeCancelamentoService {
	
	/**
	 * The JAXB context covers the cancellation event package and is reused for marshalling and
	 * unmarshalling. A failure here is logged and bean creation fails.
	 */
	public NfeCancelamentoService(){
		try {
			factory = new ObjectFactory();
			// The context path is the package of the generated cancellation-event classes, so one
			// context marshals and unmarshals TEnvEvento, TEvento, TRetEnvEvento and TProcEvento
			// alike.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}
	private static final Logger logger = LoggerFactory.getLogger(NfeCancelamentoService.class);
	
	@Autowired
	private JaxbXmlSerializer serializer;
	
	@Autowired
	private CertificadoBs certificadoBS;
	
	@Autowired
	private NfeBs nfeBs;
	
	@Autowired
	private ConfiguracaoBs configuracaoBs;
	
	@Autowired
	private SefazRequest sefazRequest;
	@Autowired
	private EmailBs emailService;
	@Autowired
	private NfConsultaChaveService consultaChave;
	@Autowired
	private ConfiguracaoTimeZone configTimeZone;
	@Autowired
	private PublisherQueue publisherQueue;
	
	public static int TIME_ZONE_CONSTANT = 3600000;
	/**
	 * Set once in the constructor and shared by getXmlString, resultToRetEnvEvento and
	 * resultToEvento.
	 */
	private JAXBContext context;
	private ObjectFactory factory = null;
	
	
	/**
	 * Returns a model whose "return" flag is true when both inputs pass; on failure it also
	 * carries a user message under "msg".
	 */
	private Model validarDados(String just, String protocolo){
		Model model = Models.newModel();
		model.add("return", true);
		
		// The protocol is checked first, so when both inputs are bad only the protocol message is
		// returned; it must be exactly 15 characters.
		if( ! StringUtilsCustom.sizeEquals(protocolo, 15) ){
			model.add("msg", "O protocolo de autorização não foi encontrado ou está inválido!");
			model.add("return", false);
			return model;
		}
		
		// Justification length must lie in 15..255 inclusive: 14 characters fails, 15 and 255
		// pass, 256 fails.
		if( ! StringUtilsCustom.betweenInclusive(just, 15, 255) ){
			model.add("msg", "A justificativa não foi informada ou tem tamanho inválido!");
			model.add("return", false);
			return model;
		}
		
		return model;
	}
	
	public String cancel(String chaveNfe, String protocolo, String filial, String justificativa, 
			TUf estado, String ambiente, String cnpj, TipoServico servico) {
				
				RespostaCancelamento respostaCancelamento = cancelarNf(chaveNfe, protocolo, filial, 
						justificativa, estado, ambiente, cnpj, servico);
				
				String xmlRetorno =  gerarXmlRetorno(respostaCancelamento);
				// Logged with the response description and the full "1|"-prefixed string, so
				// responses that return early are logged too.
				inserirLogAlteracaoDados(chaveNfe, respostaCancelamento.getDescricao(),
										 xmlRetorno);
				return xmlRetorno;
	}
	
	/**
	 * Outcome codes: 99994 for invalid input or a blocked PREFAT note, 99993 when the note is not
	 * authorized, 999 for exceptions while sending or on the third-party path, 135 for third-party
	 * success, and otherwise the cStat from the service or from the key query.
	 */
	public RespostaCancelamento cancelarNf(String chaveNfe, String protocolo, String filial, String justificativa, 
			TUf estado, String ambiente, String cnpj, TipoServico servico) {

		
		// The stored record drives most decisions here: ambientenfe, situacaonfe, protocolonfe,
		// movimento, prefat and numTransacao are all read from it.
		Model dados = buscarDadosPorChaveNfe(chaveNfe);
		
		logger.debug("Cancelando "+chaveNfe+" ambiente " + dados.getStr("ambientenfe"));
		TipoAmbiente tipoAmbiente = TipoAmbiente.obterPorSigla(dados.getStr("ambientenfe"));
		// The ambiente argument is discarded and replaced by the numeric code of the stored
		// environment, so the event and the key query use the note's own environment.
		ambiente = String.valueOf(tipoAmbiente.getCodigo());
		
		// Every response timestamp is first formatted in the JVM default zone with this pattern,
		// then rewritten by configTimeZone for the state.
		SimpleDateFormat format = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);

		RespostaCancelamento respostaCancelamento = new RespostaCancelamento();
		Model validacao = validarDados(justificativa, protocolo);
		if( ! validacao.getBoo("return") ){
			respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
			respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
			respostaCancelamento.setDescricao(validacao.getStr("msg"));
			respostaCancelamento.setStatus(99994);
			return respostaCancelamento;
		}
		
		boolean emContingencia = configuracaoBs.getServidorNFeEmContingencia(filial);
		String recepcaoUri = "";
		
		// The emission type is read from the access key itself, so a note issued under SVC
		// contingency is sent to the contingency service.
		TipoEmissaoNFe tipoEmissao = TipoEmissaoNFe.porCodigo(NfeUtils.getTipoEmissao(chaveNfe));
		
		recepcaoUri = obterURIRecepcao(estado, ambiente, servico, tipoEmissao);
		NfeRecepcaoEvento nfeRecepcaoEvento = new NfeRecepcaoEvento(recepcaoUri, estado.getIbgeCode(), filial, emContingencia);

		// The cnpj argument is likewise replaced, here by the digits of the branch emitter's CNPJ.
		cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
		// Checked after the service URI is resolved but before any event is built or signed.
		if( ! StatusSefazUtils.nfeAprovada(dados.getStr("situacaonfe"))){
			respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
			respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
			respostaCancelamento.setDescricao("A nota fiscal não foi autorizada. O cancelamento não pode ser realizado.");
			respostaCancelamento.setStatus(99993);
			return respostaCancelamento;
		}
		
		// The event carries the protocol stored for the note; the protocolo argument is only
		// validated and later copied into the response.
		TEnvEvento envEvento = create(chaveNfe, dados.getStr("protocolonfe"), filial, justificativa, estado, ambiente, cnpj, nfeRecepcaoEvento);
		// The event id names the signed file and is passed, as digits, to the e-mail step; it is
		// recomputed whenever the event is rebuilt below.
		String id = envEvento.getEvento().get(0).getInfEvento().getId();

		// This branch parameter selects the external-application path, which never calls the event
		// service and always returns from inside this block.
		if(nfeBs.obterParametroComoVarchar2(filial, "UTILIZASRVTERCEIROS")){
			try { // inicio do tratamento de cancelamento por aplicativo de terceiros.
				
				logger.debug("(Terceiros)Inicio do cancelamento de nota por aplicativo de terceiros.");

	
				// "S" maps to movimento 1 and anything else to 0; only 1 enables the order update
				// in atualizarSituacaoPedidoTV14.
				int movimento = (dados.getStr("movimento").equals("S")) ? 1 : 0;
				
				SimpleDateFormat sd = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
				String dataCancelamento = sd.format(new Date());
				// The note is marked as a homologated cancellation before the signed XML is
				// produced, with no protocol and the current time as registration time, so an
				// exception while signing still returns 999 after this update has run.
				atualizarSituacaoCancelamento(movimento, TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO.toString(), 
						chaveNfe, "NF",  null, dataCancelamento, null);
			
			
				// Only the side effect is used: the signed XML is written under the terceiros
				// folder, and the returned string is ignored.
				gerarXmlAssinadoParaTerceiros(envEvento, filial, cnpj);
				respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
				respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
				respostaCancelamento.setDescricao("Evento registrado e vinculado a NF-e");
				respostaCancelamento.setStatus(135);
								
				logger.debug("(Terceiros)Cancelamento por aplicativo de terceiros realizado com sucesso.");
				
			} catch (Exception e) { 
				logger.error("Erro ao processar cancelamento de notas por aplicativo de terceiros.");
				logger.error(e.getMessage());
				respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
				respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
				respostaCancelamento.setDescricao("Erro ao cancelar: " + e.getMessage());
				respostaCancelamento.setStatus(999);
				return respostaCancelamento;
			}			
			return respostaCancelamento;
		}

		// PREFAT notes whose stored situation is exactly "100" are refused; any other PREFAT
		// situation proceeds to sending.
		boolean notaPrefat = "S".equals(dados.getStr("prefat"));
		
		if(notaPrefat){
			String situacaonfe = dados.getStr("situacaonfe");
			boolean naoPermiteCancelar = "100".equals(situacaonfe);
	
			if(naoPermiteCancelar){
				respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
				respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
				respostaCancelamento.setDescricao("A nota esta com situação 100 no PREFAT não é permitido cancelar! Realizar consolidação da nota!");
				respostaCancelamento.setStatus(99994);
				return respostaCancelamento;
			}
		}

		// Signing also writes the signed event to the cancelamento/assinados folder, which
		// atualizarStatusCancelamento later reads back.
		String xml = prepararParaEnvio(envEvento, filial, cnpj);
		TRetEnvEvento retEnvEvento = null;
		  
		boolean hasError = false;
		String msgErro = "";
		try {
			retEnvEvento = cancelar(xml, nfeRecepcaoEvento);
			// Only SVC contingency notes with at least one event result are eligible for the
			// fallback, and only the first result's cStat is checked.
			if(isEmissaoEmContingencia(tipoEmissao) && (!CollectionUtils.isEmpty(retEnvEvento.getRetEvento()))){
				if(isCancelamentoForaDoPrazo(retEnvEvento.getRetEvento().get(0).getInfEvento().getCStat())){
					logger.debug("A nota fiscal foi emitida em Contingência e vai ser Cancelada em ambiente normal e no estado autorizador da nota");
					// The fallback rebuilds and re-signs the event for the normal-emission URI, so
					// a fresh dhEvento and signed file replace those of the first attempt.
					recepcaoUri = obterURIRecepcao(estado, ambiente, servico, TipoEmissaoNFe.NORMAL);
					nfeRecepcaoEvento = new NfeRecepcaoEvento(recepcaoUri, estado.getIbgeCode(), filial, emContingencia);
					envEvento = create(chaveNfe, dados.getStr("protocolonfe"), filial, justificativa, estado, ambiente, cnpj, nfeRecepcaoEvento);
					id = envEvento.getEvento().get(0).getInfEvento().getId();
					
					xml = prepararParaEnvio(envEvento, filial, cnpj);
					
					retEnvEvento = cancelar(xml, nfeRecepcaoEvento);
				}
			}
					
		} catch (Exception e) {
			// Any exception from signing, either send or parsing the reply ends up here and
			// becomes status 999 with the exception message.
			logger.error("Erro ao cancelar nota fiscal:", e);
			msgErro = e.getMessage();
			hasError = true;
		}
		
		if(hasError){
			respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
			respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
			respostaCancelamento.setDescricao("Erro ao cancelar: " + msgErro);
			respostaCancelamento.setStatus(999);
			return respostaCancelamento;
		}
		
		// A batch-level cStat other than the processed-lot code is returned as is, together with
		// its xMotivo, without looking at the event results.
		if(!TipoSituacaoNfe.LOTE_PROCESSADO_EVENTO.toString().equals(retEnvEvento.getCStat())){
			respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
			respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
			respostaCancelamento.setDescricao(retEnvEvento.getXMotivo());
			respostaCancelamento.setStatus(Integer.parseInt(retEnvEvento.getCStat()));
			return respostaCancelamento;
		}

		// Environment and protocol are filled only once the lot was processed; the protocol is the
		// caller's value.
		respostaCancelamento.setAmbiente(Byte.parseByte(retEnvEvento.getTpAmb()));
		respostaCancelamento.setNumeroProtocolo(protocolo);
		if (CollectionUtils.isEmpty(retEnvEvento.getRetEvento())) {
			respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
			respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
			respostaCancelamento.setDescricao(retEnvEvento.getXMotivo());
			respostaCancelamento.setStatus(Integer.parseInt(retEnvEvento.getCStat()));
			return respostaCancelamento;
		}

		// Each event result is handled in turn; the response is overwritten for every result, and
		// a non-cancelled result stops the loop.
		for (TRetEvento retEvento : retEnvEvento.getRetEvento()) {
			int movimento = (dados.getStr("movimento").equals("S")) ? 1 : 0;
			logger.debug("Validando se a nota teve o registro de Cancelamento - Status " + retEvento.getInfEvento().getCStat());
			// Registration alone is not taken as proof: the local situation is updated with the
			// event protocol and time, then the key is queried to confirm the cancellation.
			if ( isCancelado(retEvento.getInfEvento().getCStat()) ) {
				logger.debug("Evento vinculado - " + retEvento.getInfEvento().getCStat());
				atualizarSituacaoCancelamento(movimento,  null, chaveNfe, "NF",  retEvento.getInfEvento().getNProt(), retEvento.getInfEvento().getDhRegEvento(), dados.getLong("numTransacao"));
				String statusConsulta = validarNotaCancelada(chaveNfe, ambiente, filial);
				logger.debug("Validando se a nota esta Cancelada na Sefaz - Status " + statusConsulta);
				if ( StatusSefazUtils.nfeCancelada(statusConsulta) ) {
					logger.debug("Nota Cancelada na Sefaz");
					
					TRetEvento.InfEvento infEvento = retEvento.getInfEvento();
					respostaCancelamento.setDataHoraRecibo(infEvento.getDhRegEvento());
					// A duplicate-event reply is reported as a homologated cancellation, and the
					// key is set so the counting and storage steps below have it.
					if(TipoSituacaoNfe.DUPLICIDADE_EVENTO.toString().equals(retEvento.getInfEvento().getCStat())){
						infEvento.setCStat(TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO.toString());
						infEvento.setXMotivo("CANCELAMENTO HOMOLOGADO");
						infEvento.setChNFe(chaveNfe);
					}
					respostaCancelamento.setDescricao(infEvento.getXMotivo());
					respostaCancelamento.setStatus(Integer.parseInt(retEvento.getInfEvento().getCStat()));
					
					// The key used here and in atualizarStatusCancelamento comes from the event
					// result.
					TotalNfe.adicionarNotaCancelada(retEvento.getInfEvento().getChNFe());
					
					// Builds and stores the procEventoNFe, then e-mails are sent using the digits
					// of the event id.
					atualizarStatusCancelamento(retEvento, id, filial, movimento, dados.getLong("numTransacao"));
					enviarEmail(StringUtilsCustom.removeNonNumber(id), filial, dados.getStr("movimento"), 
							dados.getLong("numTransacao"));
				} else {
					respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
					respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
					respostaCancelamento.setDescricao("Não houve confirmação de Cancelamento da Sefaz! Favor realizar uma nova tentativa de Cancelamento após 10 minutos!");
					// An empty query status becomes 999, otherwise the query's cStat is returned;
					// the local situation updated above is left as it is.
					respostaCancelamento.setStatus(StringUtilsCustom.isEmpty(statusConsulta) ? 999 : Integer.parseInt(statusConsulta));
				}
			} else {
				respostaCancelamento.setDataHoraRecibo(format.format(Calendar.getInstance().getTime()));
				respostaCancelamento.setDataHoraRecibo(configTimeZone.getDhEmiTimeZone(respostaCancelamento.getDataHoraRecibo(), estado.name()));
				respostaCancelamento.setDescricao(retEvento.getInfEvento().getXMotivo());
				respostaCancelamento.setStatus(Integer.parseInt(retEvento.getInfEvento().getCStat()));
				// A rejected event ends processing with its own cStat and xMotivo.
				break;
			}
		}
		return respostaCancelamento;
	}
	
	
	
	
	/**
	 * For SVC contingency, the contingency type configured for the state replaces the state name
	 * as the lookup key for the event URI; otherwise the state name is used.
	 */
	private String obterURIRecepcao(TUf estado, String ambiente, TipoServico servico, TipoEmissaoNFe tipoEmissao) {
		String recepcaoUri;
		if (isEmissaoEmContingencia(tipoEmissao)) {
			Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", estado.name()));
			recepcaoUri = configuracaoBs.getRecepcaoEventoUri(model.getStr("tipocontingencia"), ambiente, servico);
		} else {
			recepcaoUri = configuracaoBs.getRecepcaoEventoUri(estado.name(), ambiente, servico);
		}
		return recepcaoUri;
	}
	
	/**
	 * Only the three SVC types count; any other emission type is treated as normal here.
	 */
	private boolean isEmissaoEmContingencia(TipoEmissaoNFe tipoEmissao){
		return tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_AN)
				|| tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_RS)
				|| tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_SP);
	}
	
	private String getCnpjEmitentePorFilial(String filial){
		return nfeBs.getCnpjEmitentePorFilial(filial);
	}
	
	/**
	 * Builds a JAXB context for RespostaCancelamento on each call, marshals it as a fragment,
	 * strips invalid characters and any header, and prefixes "1|"; on failure the same prefix goes
	 * before the exception message, so the prefix alone does not tell success from failure.
	 */
	public String gerarXmlRetorno( RespostaCancelamento rc ){
		
		try {
			
			JAXBContext contexto = JAXBContext.newInstance(RespostaCancelamento.class);
			StringResult result = new StringResult();
			Marshaller marshaller = contexto.createMarshaller();
			marshaller.setProperty("jaxb.fragment", true);
			marshaller.marshal(rc, result);
			String xml = XmlUtils.removeInvalidCharacters(result.toString());
			xml = XmlUtils.removeXmlHeader(xml);
			return "1|" + xml;
			
		} catch (Exception e) {
			logger.error("Erro ao gerar xml retorno {}", e);
			return "1|" + e.getMessage();
		}
	}
	
	/**
	 * Builds one envEvento batch with lot id "1" holding a single event; every version field takes
	 * the reception service's version.
	 */
	private TEnvEvento create(String chaveNfe, String protocolo, String filial, String justificativa, TUf estado, 
			String ambiente, String cnpj, NfeRecepcaoEvento nfeRecepcaoEvento) {
		
		
		TEnvEvento envi = new ObjectFactory().createTEnvEvento();
		envi.setIdLote("1");
		envi.setVersao(nfeRecepcaoEvento.getVersao());
		
		TEvento evento = new TEvento();
		evento.setVersao(nfeRecepcaoEvento.getVersao());
		
		InfEvento infEvento = new InfEvento();
		infEvento.setChNFe(chaveNfe);
		infEvento.setCNPJ(StringUtilsCustom.removeNonNumber(cnpj));
		infEvento.setCOrgao(estado.getIbgeCode().toString());
		infEvento.setVerEvento(nfeRecepcaoEvento.getVersao());

		DetEvento det = new DetEvento();
		det.setDescEvento("Cancelamento");
		det.setNProt(protocolo);
		det.setVersao(nfeRecepcaoEvento.getVersao());
		det.setXJust(justificativa);
		
		infEvento.setDetEvento(det);
		
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		
		// dhEvento starts as the current time in the default zone and is then adjusted for the
		// state by configTimeZone.
		infEvento.setDhEvento(simpleDateFormat.format(new Date(calendar.getTimeInMillis())));
		infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(infEvento.getDhEvento(), estado.name()));
		// The sequence is always 1, so every attempt for the same key produces the same id.
		infEvento.setNSeqEvento("1");
		
		infEvento.setTpAmb(ambiente);
		infEvento.setTpEvento("110111");
		// The id is "ID" + event type + key + sequence padded to two digits; for key K this gives
		// "ID110111" + K + "01".
		infEvento.setId("ID" + infEvento.getTpEvento() + chaveNfe + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
		// The CNPJ is set again from the raw argument; cancelarNf already passes digits only, so
		// both settings agree.
		infEvento.setCNPJ(cnpj);
		
		evento.setInfEvento(infEvento);
		envi.getEvento().add(evento);
		return envi;
	}
	
	/**
	 * TEnvEvento is wrapped in an envEvento element in the NF-e namespace so it marshals with a
	 * root, then infEvento inside evento is signed with the branch certificate.
	 */
	private String prepararParaEnvio(TEnvEvento envi, final String filial, final String cnpj) {
		
		QName _EnvEvento_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "envEvento");
		JAXBElement<TEnvEvento> jaxbElement = new JAXBElement<TEnvEvento>(_EnvEvento_QNAME, TEnvEvento.class, null, envi);
		
		Model loggerModel = Models.newModel();
		loggerModel.add("evento", envi.getEvento());
		loggerModel.add("evento", envi.getIdLote());
		loggerModel.add("evento", envi.getVersao());
		loggerModel.add("_EnvEvento_QNAME", _EnvEvento_QNAME);
		logger.debug("dados do xml do cancelamento: " + loggerModel);

		String xml = getXmlString(jaxbElement);
		logger.debug("xml gerado:" + xml);
		StringResult result = new StringResult();
		
		// The callback writes the signed XML to the default folder, then the cnpj, then
		// NFe/cancelamento/assinados/, under a name built from the element id with suffix -canc;
		// the signed XML is also returned through result.
		certificadoBS.sign(xml, "evento", "infEvento", result, filial, new ElementXmlSavior() {
			
			@Override
			public void save(String xml, String id) {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(TipoServico.OUTRO, id, "-canc");
				String assinados = configuracaoBs.getPastaPadrao() + "/"+cnpj+"/NFe/cancelamento/assinados/";
				
				
				FileUtil.writeAsString(new File(new File(assinados), fileName),  xml.toString());
				logger.debug("Arquivo : {} Assinado com sucesso", fileName);
			}

		});
		
		
		return result.toString();
	}
	
	/**
	 * Wraps the signed XML in the nfeDadosMsg element with the service header namespace, posts it,
	 * cleans the reply and unmarshals it; exceptions propagate to the caller's catch.
	 */
	private TRetEnvEvento cancelar(String xml, NfeRecepcaoEvento nfeRecepcaoEvento) {
		xml = XmlUtils.insertNfeDadosMsgTag(xml, nfeRecepcaoEvento.getHeaderXmlns());
		StringResult result = new StringResult();
		sefazRequest.execute(nfeRecepcaoEvento, xml, result);
		String retorno = result.toString();
		retorno = XmlUtils.realizarTratamentoRetornoNfe(retorno);
		logger.info(retorno);
		return resultToRetEnvEvento(retorno);
	}
	
	/**
	 * Five statuses count as a registered cancellation, including duplicates and cancellations
	 * homologated past the deadline; any other status is treated as a rejection.
	 */
	private boolean isCancelado(String cStat) {
		return TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(cStat) 
				|| TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString().equals(cStat) 
				|| TipoSituacaoNfe.DUPLICIDADE_EVENTO.toString().equals(cStat)
				|| TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO_FORA_PRAZO_EVENTO.toString().equals(cStat)
				|| TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO_FORA_PRAZO.toString().equals(cStat);
	}
	
	/**
	 * Marks the key from the event result as a homologated cancellation, with no protocol or time,
	 * then pairs the signed event read from disk with the result into procEventoNFe.
	 */
	public void atualizarStatusCancelamento(TRetEvento retEv, String id, String codigoFilial, int movimento, Long numTransacao) {
		
		TRetEvento.InfEvento infEvento = retEv.getInfEvento();
		atualizarSituacaoCancelamento(movimento, TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO.toString(), 
				infEvento.getChNFe(), "NF",  null, null, numTransacao);
		
		TProcEvento proc = new TProcEvento();
		String fileName = DocFiscalUtils.obterPadraoNomeXml(TipoServico.OUTRO, id, "-canc");
		try {
			// This folder uses the CNPJ encoded in the key, while prepararParaEnvio saved under
			// the branch CNPJ, so the file is found only when both match; the file name is derived
			// from id the same way.
			String assinados = configuracaoBs.getPastaPadrao() + "/"+NfeUtils.getCnpj(infEvento.getChNFe())+"/NFe/cancelamento/assinados";
			String canc = FileUtil.readAsString(new File(assinados, fileName));
			TEvento ev = resultToEvento(canc);
			proc.setEvento(ev);
			proc.setRetEvento(retEv);
			proc.setVersao(ev.getVersao());
			
			// Marshalled under an unqualified procEventoNFe root, then cleaned and given an XML
			// header and the signature namespace.
			String procXml = getXmlString( new JAXBElement<TProcEvento>(new QName("procEventoNFe"), TProcEvento.class, proc) );
			procXml = XmlUtils.removeInvalidCharacters(procXml);
			procXml = XmlUtils.removerNamespacesInvalidos(procXml);
			procXml = XmlUtils.addXmlHeader(procXml);
			procXml = XmlUtils.insertNamespaceAssinatura(procXml);
			
			// dhRegEvento from the result selects the dated folder on disk; a parse failure lands
			// in the catch below.
			Date dataEmissao = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(infEvento.getDhRegEvento());
			
			salvarXmlNoDisco(infEvento.getChNFe(), fileName, procXml, dataEmissao, codigoFilial);
			salvarXmlNoBanco(infEvento.getChNFe(), procXml);
			
		} catch (Exception ex) {
			// Failures are only logged: the situation update above is kept, while the disk and
			// database copies may be missing.
			logger.error("Erro ao recuperar arquivo assinado: {}. {}", fileName, ex.getMessage());
		}
	}

	/**
	 * Writes to the default folder, then the CNPJ from the key, then
	 * NFe/cancelamento/distribuicao/, adding a subfolder named from the registration date when the
	 * branch enables custom distribution folders.
	 */
	private void salvarXmlNoDisco(String chaveNFe, String fileName, String procXml, Date dataEmissao, String codigoFilial) {
		
		boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);
			
			StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
			diretorio.append("/")
			.append(NfeUtils.getCnpj(chaveNFe))
			.append("/NFe/cancelamento/distribuicao/");
			if(gravarDiretorioPersonalizado){
				String nomePastaPersonalizada = null;
				try {
					// If formatting fails, only a log is written and the subfolder name stays
					// null.
					nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
				} catch (ParseException e) {
					logger.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
				}
				diretorio.append("/").append(nomePastaPersonalizada).append("/");
			}
					
			FileUtil.writeAsString(new File(new File(diretorio.toString()), fileName),  procXml);
	}
	
	/**
	 * Sends only when the branch parameter "resultado" equals "S" ignoring case; the recipient
	 * string is split on ";" and blank entries are skipped, so "a;;b" sends to a and b only.
	 */
	private void enviarEmail(String id, String codigoFilial, String movimento, Long numTransacao) {
		Model model = emailService.obterParamFilialEnviaEmailNFe(codigoFilial);
		String enviaEmailNfe = model.getStr("resultado");
		String emailDestinatario = null;
		
		if (enviaEmailNfe.equalsIgnoreCase("S")) {
			emailDestinatario = emailService.obterEmailDestinatarioCancelamentoNFe(numTransacao, movimento);
			
			if (StringUtilsCustom.hasText(emailDestinatario)) {
				String[] emails = emailDestinatario.split(";");
				
				for (String email : emails) {
					
					if (StringUtilsCustom.hasText(email))
						emailService.sendEmail(TipoEmail.NFE_CANCELAMENTO, 
								id, email);
				}
				
				// The sent flag is updated once the recipient string has text, even if every split
				// entry was blank.
				emailService.atualizarEnvioEmailCancelado(movimento, numTransacao);
				
			}
		}
	}
	
	/**
	 * Reloads the note by key and copies numtransvenda into numTransacao, which is passed to
	 * salvarXml together with the XML.
	 */
	private void salvarXmlNoBanco(String chave, String procXml) {
		Model model = buscarDadosPorChaveNfe(chave);
		nfeBs.salvarXml(model.add("numTransacao", model.getLong("numtransvenda"))
			         				 .add("xmlnfecancelamento", procXml));
	}
	
	/**
	 * Runs three steps in order: the note situation through nfeBs, the order situation in
	 * atualizarSituacaoPedidoTV14, and a queue message when the central de faturamento is in use
	 * and a transaction number exists.
	 */
	private void atualizarSituacaoCancelamento(int movimento, String situacao, String chNFe, String especie,
			String nProt, String dhRegEvento, Long numTransacao) {
		Model model = Models.newModel();
		try{
			// A non-empty dhRegEvento must parse with an ISO-style offset pattern; otherwise a
			// RuntimeException stops the update before anything is written.
			if (!StringUtilsCustom.isEmpty(dhRegEvento)) {
				model.put("dtHoraCancelamentoSefaz", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(dhRegEvento));
			}
		}catch(ParseException e){
			throw new RuntimeException("Data hora concelamento inválido: "+dhRegEvento);
		}
		nfeBs.atualizarSituacaoCancelamento(movimento, situacao, chNFe, especie, nProt, dhRegEvento);
		atualizarSituacaoPedidoTV14(movimento, situacao, numTransacao);
		// The null check matters: escreverNotaFilaMensageria takes a primitive long, so a null
		// Long would fail on unboxing.
		if (nfeBs.utilizaCentralDeFaturamento() && ValidatorUtils.notNull(numTransacao)){
			escreverNotaFilaMensageria(numTransacao, TipoNf.get(movimento));
		}
	}
	
	private void escreverNotaFilaMensageria(long numTransacao, TipoNf tipoNf){
		// Publishing runs on a new thread per call, so the caller does not wait and any exception
		// from the publisher stays on that thread.
		Thread thread = new Thread(new Runnable(){
			@Override
			public void run(){
				logger.debug("ActiveMQ: Escrevendo cancelamento da nota {} na fila {}", numTransacao, Events.PROCESSAMENTO_NOTA.name());
				publisherQueue.publicarNotaFiscal(numTransacao, tipoNf);
				logger.debug("ActiveMQ: Finalizado escrita do cancelamento da nota {} na fila {}", numTransacao, Events.PROCESSAMENTO_NOTA.name());
			}
		});
		thread.start();
	}
	
	private void atualizarSituacaoPedidoTV14(int movimento, String situacao, Long numTransacao){
		// Only movimento 1 with a transaction number updates the order; the third-party path
		// passes null and so skips it.
		if(movimento == 1 && ValidatorUtils.notNull(numTransacao)){
			Model pedido = new Model();
			pedido.add("situacaonfe", situacao);
			pedido.add("numTransacao", numTransacao);
			nfeBs.atualizarSituacaoPedidoTv14(pedido);
		}
	}
	
	private Model buscarDadosPorChaveNfe (String chNFe){
		return nfeBs.buscarDadosPorChaveNfe(chNFe,null);
	}
	
	/**
	 * Marshals with the shared context as an unformatted fragment, so without an XML declaration,
	 * then removes namespaces through XmlUtils; JAXB errors become RuntimeException.
	 */
	private String getXmlString(JAXBElement<?> element) {
		StringResult result = new StringResult();
		
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.marshal(element, result);
			return XmlUtils.removerNamespacesInvalidos(result.toString());
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
	
	private TRetEnvEvento resultToRetEnvEvento(String resultadoEnvio) {
		// Wrapper tags from the service reply are removed first so unmarshalling starts at the
		// event response element.
		resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio);
		try {
			return (TRetEnvEvento) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * observacoes joins the key and the motive when present, as "CHAVE NFE: K MOTIVO: M";
	 * observacoes2 holds the return message, or a fixed text when it is empty.
	 */
	public void inserirLogAlteracaoDados(String chaveNfe, String motivo,
			String mensagemRetorno) {
	
		StringBuilder observacoes = new StringBuilder();
		StringBuilder observacoes2 = new StringBuilder();
		if(StringUtilsCustom.hasText(chaveNfe)){
			observacoes.append("CHAVE NFE: ").append(chaveNfe);
		}
		
		if(StringUtilsCustom.hasText(motivo)){
			observacoes.append(" MOTIVO: ").append(motivo);
		}
		
		if(StringUtilsCustom.hasText(mensagemRetorno)){
			observacoes2.append(mensagemRetorno);
		} else {
			observacoes2.append("NAO HOUVE MENSAGEM DE RETORNO DO SERVIDOR");
		}
		
		Model model = Models.newModel();
		model.add("observacoes", observacoes);
		model.add("observacoes2", observacoes2);
		nfeBs.inserirLogAlteracaoDadosNfe(model);
	}
	
	/**
	 * Either deadline status on the first event result triggers the normal-service fallback for
	 * SVC notes.
	 */
	private boolean isCancelamentoForaDoPrazo(String status){
		return TipoSituacaoNfe.PRAZO_CANCELAMENTO_SUPERIOR_PREVISTO.toString().equals(status)
				|| TipoSituacaoNfe.PRAZO_CANCELAMENTO_ENCERRADO.toString().equals(status);
	}

	/**
	 * State and emission type for the query come from the key; returns the query cStat or an empty
	 * string, which cancelarNf maps to 999.
	 */
	private String validarNotaCancelada(String chaveNfe, String ambiente, String filial) {
		logger.debug("Consultando a chave para confirmar se esta cancelada na Sefaz - ",chaveNfe);
		TRetConsSitNFe retConsSitNFe = consultaChave.consultar(chaveNfe, ambiente, NfeUtils.getTuf(chaveNfe),
				filial,NfeUtils.getTipoEmissaoEnum(chaveNfe));

		String retorno = "";
		
		if (!StringUtilsCustom.isEmpty(retConsSitNFe.getCStat())) {
			logger.debug("Nota cancelada na Sefaz");
			retorno = retConsSitNFe.getCStat();
		}
		
		
		return retorno;
	}
	
/**
 * Parses a signed event file back into TEvento, using the same tag removal as
 * resultToRetEnvEvento.
 */
private TEvento resultToEvento(String resultadoEnvio) {
		
		resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio);
		try {
			return (TEvento) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Marshals and signs like prepararParaEnvio, but the callback writes under
	 * NFe/terceiros/cancelamento/assinados/ instead.
	 */
	private String gerarXmlAssinadoParaTerceiros(TEnvEvento envi, final String filial, final String cnpj) {
		
		QName _EnvEvento_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "envEvento");
		JAXBElement<TEnvEvento> jaxbElement = new JAXBElement<TEnvEvento>(_EnvEvento_QNAME, TEnvEvento.class, null, envi);
		
		Model loggerModel = Models.newModel();
		loggerModel.add("evento", envi.getEvento());
		loggerModel.add("evento", envi.getIdLote());
		loggerModel.add("evento", envi.getVersao());
		loggerModel.add("_EnvEvento_QNAME", _EnvEvento_QNAME);
		logger.debug("dados do xml do cancelamento: " + loggerModel);

		String xml = getXmlString(jaxbElement);
		logger.debug("(Terceiros)xml de cancelamento gerado:" + xml);
		StringResult result = new StringResult();
		
		certificadoBS.sign(xml, "evento", "infEvento", result, filial, new ElementXmlSavior() {
			
			@Override
			public void save(String xml, String id) {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(TipoServico.OUTRO, id, "-canc");
				String assinados = configuracaoBs.getPastaPadrao() + "/"+cnpj+"/NFe/terceiros/cancelamento/assinados/";
				
				
				FileUtil.writeAsString(new File(new File(assinados), fileName),  xml.toString());
				logger.debug("(Terceiros)Arquivo : {} Assinado com sucesso", fileName);
			}
		});
		return result.toString();
	}
	
	
	
}

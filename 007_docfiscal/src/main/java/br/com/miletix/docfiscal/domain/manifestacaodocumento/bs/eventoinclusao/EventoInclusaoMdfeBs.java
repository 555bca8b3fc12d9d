/*
 * Sends the MDF-e inclusion event. enviar loads the MDF-e and its invoices from Oracle by
 * transaction number, builds the event through the converter, validates it, marshals and signs it,
 * then posts it to the state's reception URI. When the returned cStat is one of two accepted
 * codes, it updates the closure situation in the database and writes a procEventoMDFe file holding
 * the signed event and the reply. One JAXBContext per instance serves every marshal and unmarshal
 * step. Failures are logged, not thrown, and enviar always returns null.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventoinclusao;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.TEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class EventoInclusaoMdfeBs extends BusinessService {

	 /**
	  * Each instance builds its own context from the inclusion event package. On failure the error
	  * is logged and bean creation fails.
	  */
	 public EventoInclusaoMdfeBs() {
	        ObjectFactory factory = new ObjectFactory();
	        try {
	            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
	        } catch (JAXBException e) {
	            log.error(e.getMessage(), e);
	            throw new IllegalStateException(e);
	        }
	    }
	
	/**
	 * Root element name for the stored proc record, which has no element factory of its own in
	 * this class.
	 */
	private static final QName procEventoQname = new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe");
	
	@Autowired
	private CertificadoBs certificadoBS;
	
	@Autowired
	private ConfiguracaoBs configuracaoBs;
	
	@Autowired
	private SefazRequest sefazRequest;
	
	@Autowired
	private EventoInclusaoMdfeConverter eventoInclusaoConverter;
	
	/**
	 * Assigned only in the constructor and then used by the marshal, unmarshal and
	 * response-parsing helpers.
	 */
	private JAXBContext context;
	
	
	
	
	private static final Logger log = LoggerFactory.getLogger(EventoInclusaoMdfeBs.class);

	/**
	 * Strips the wrapping result tags, then unmarshals and casts the value to TMDFe; JAXB errors
	 * are rethrown as RuntimeException.
	 */
	private TMDFe getXmlNfeElement(String resultadoEnvio) {
		resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);
		try {
			return (TMDFe) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio)))
					.getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Expects "transacao" as a Long and "transacoes" as a List<Long>. An empty list gives an event
	 * with no invoices; a null list throws inside the try, and the outer catch logs it.
	 */
	public String enviar(Model params) {
		try {
			Long transacaoMDFe = params.getLong("transacao");
			List<Long> transacoes = (List<Long>) params.get("transacoes");
			
			Model mdfe = obterMdfe(transacaoMDFe);
			// The CNPJ for the event is taken from the MDF-e access key, not from the database
			// row.
			mdfe.add("cnpj", NfeUtils.getCnpj(mdfe.getStr("chavemdfe")));
			
			ListModel notas = Models.newListModel();
			for (Long transacao : transacoes) {
				notas.add(obterNota(transacao));
			}
	
			mdfe.add("notas", notas);
			
			TUf uf = NfeUtils.getTuf(mdfe.getStr("chavemdfe"));
			String filial = mdfe.getStr("codfilial");
			// The environment code stored on the MDF-e is turned into its numeric code, and that
			// string selects the reception URI.
			DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(mdfe.getStr("ambientemdfe"));
			String ambiente = String.valueOf(tipoAmbiente.getCodigo());
			
			MdfeRecepcaoEvento recepcaoEvento = new MdfeRecepcaoEvento(
					configuracaoBs.getRecepcaoEventoUri(uf.name(), ambiente, DocfiscalEnums.TipoServico.MDFE)
					,uf.getIbgeCode()
					,filial
			);
			
			// The converter receives the MDF-e model with its "notas" list, not the caller's
			// params.
			TEvento evento = eventoInclusaoConverter.create(mdfe,uf,recepcaoEvento);
			
			// A validation failure throws before signing and ends up in the outer catch, so
			// nothing is sent.
			EventoInclusaoMdfeValidator.validar(evento);
			StringResult result = new StringResult();
			String xml = getXmlString(new ObjectFactory().createEventoMDFe(evento));
			log.debug("Assinando xml da MDFe {}",xml);
			
			// Signs the infEvento element inside eventoMDFe with the branch certificate. If
			// signing throws, the error is logged and the event is not sent.
			result = assinar(filial, xml);
			// The signed event, signature included, is the one kept in the proc record.
			evento = (TEvento) ((JAXBElement<?>) context.createUnmarshaller().unmarshal(new StringSource(result.toString()))).getValue();
			
			log.debug("Passou da assinatura do xml da MDFe");
			
			TRetEvento retornoEvento = null;
			// Only a PCFException from the send sets this flag and skips the status check; any
			// other exception goes straight to the outer catch.
			boolean hasError = false;
			try{
				retornoEvento = enviar(result.toString(), recepcaoEvento);
			}catch(PCFException e){
				log.error(e.getModelError().getMessage(), e);
				hasError = true;
			}
			
			try{
				if(!hasError){
					int status = Integer.parseInt(retornoEvento.getInfEvento().getCStat());
					// Any other status, including a rejection, leaves the database and file system
					// untouched. A non-numeric cStat throws NumberFormatException, which the outer
					// catch logs.
					boolean eventoAprovado = status == DocfiscalEnums.TipoSituacaoMdfe.ENCERRAMENTO_MDFE_HOMOLOGADO.getCodigo() ||
															 status == DocfiscalEnums.TipoSituacaoMdfe.EVENTO_REGISTRADO_VINCULADO.getCodigo();
					
					if(eventoAprovado) {	
						tratarEventoAprovado(evento, retornoEvento,params);
					}
				}
			}catch(EventoInclusaoMdfeException e) {
				
			}	
			
	}catch(Exception e){
		log.error("Falha no envio do evento de inclusao da MDF-e", e);
		
	}
		
		return null;
	}
	
	/**
	 * Updates the database before writing the file, so if the date parse or SQL update throws, no
	 * file is written. The key comes from the caller's params, not from the MDF-e row.
	 */
	private void tratarEventoAprovado(TEvento evento,TRetEvento retornoEvento,Model params) {
		String chave = params.getStr("chave");
		log.debug("O evento de inclusao de {} efetuado com sucesso",chave);
		
		Model situacaoEncerramento = Models.newModel().copy(params)
				.add("protocoloEvento", retornoEvento.getInfEvento().getNProt())
				.add("dataHora", retornoEvento.getInfEvento().getDhRegEvento());
		
		atualizarSituacaoEncerramento(situacaoEncerramento);
		
		TProcEvento procEvento = new TProcEvento();
		procEvento.setEventoMDFe(evento);
		procEvento.setRetEventoMDFe(retornoEvento);
		procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
		procEvento.setVersao(evento.getVersao());
		
		String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
		
		// Files go to <default folder>/<CNPJ from the key>/MDFe/inclusao/<name from the MDF-e
		// pattern>.
		String dirInclusao = configuracaoBs.getPastaPadrao()
				+"/"
				+NfeUtils.getCnpj(chave)
				+"/MDFe/inclusao/";
		
		log.debug("Gravando arquivo de inclusao em "+dirInclusao+filename);
		
		// The namespace cleanup put the event's signature in the MDF-e namespace: it takes its own back.
		String xmlEncerramento = XmlUtils.insertNamespaceAssinatura(getXmlString(new JAXBElement<TProcEvento>(
				procEventoQname, TProcEvento.class, procEvento)));
		
		String erroGravacao = FileUtil.writeAsString(new File(dirInclusao+filename), xmlEncerramento);
		// A non-null return from writeAsString is the write error, which is only logged; the
		// database update has already been made.
		if (erroGravacao != null) {
			log.error("Falha ao gravar arquivo de inclusao {}: {}", dirInclusao+filename, erroGravacao);
		}
		
		
	}
	
	/**
	 * DateFormat.parse(String) stops after the pattern and ignores trailing text, so an offset
	 * suffix on dhRegEvento is dropped and the time is read in the JVM zone. Unparseable text
	 * throws a RuntimeException carrying the raw value.
	 */
	private void atualizarSituacaoEncerramento(Model situacaoInclusao) {
		log.debug("Atualizando situacao da MDF-e de acordo com a inclusão {}",situacaoInclusao);
		String dataHora = situacaoInclusao.getStr("dataHora");
		try {
			situacaoInclusao.put("dataHora", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataHora));
		} catch (ParseException e) {
			throw new RuntimeException("Data hora inclusao inválido: "+dataHora);
		}
		changeAllOracle("atualizar-situacao-encerramento.sql", situacaoInclusao);
		
	}
	
	/**
	 * Wraps the signed XML in the mdfeDadosMsg tag with the reception header namespace, posts it,
	 * strips the result tags from the reply, logs it and unmarshals it.
	 */
	private TRetEvento enviar(String xml, MdfeRecepcaoEvento mdfeRecepcao) {
		xml = XmlUtils.insertMdfeDadosMsgTag(xml,mdfeRecepcao.getHeaderXmlns());
		
		StringResult result = new StringResult();
		sefazRequest.execute(mdfeRecepcao, xml, result);
		String xmlResult = XmlUtils.remove2ResultTag(result.toString());
		log.info(xmlResult);
		return unMarshal(xmlResult);
	}
	
	/**
	 * The cast to JAXBElement<T> is unchecked, so a reply of another type surfaces as a
	 * ClassCastException where the caller assigns the result.
	 */
	public <T> T unMarshal(String xml) {
        try {
            Unmarshaller unmarshaller = context.createUnmarshaller();
            Object unmarshal = unmarshaller.unmarshal(new StringSource(xml));
            JAXBElement<T> ts = (JAXBElement<T>) unmarshal;
            return ts.getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }
	
	
	/**
	 * Fragment mode leaves out the XML declaration; the output then goes through the MDF-e
	 * namespace cleanup before being returned.
	 */
	private String getXmlString(JAXBElement<?> element) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller= context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(element, result);
			return XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}	
	}
	
	/**
	 * The namespace cleanup runs again on the input, then the infEvento element inside eventoMDFe
	 * is signed with the certificate of the given branch. Any failure is logged and rethrown
	 * unchecked.
	 */
	private StringResult assinar(String filial,String xml) {
		xml = XmlUtils.removerNamespacesInvalidosMdfe(xml);
		StringResult result = new StringResult();
		
		try {
			certificadoBS.sign(
					xml, 
					"eventoMDFe",
					"infEvento",
					result,
					filial,
					null
			);
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw new RuntimeException(e);
		}
		return result;
	}
	
	/**
	 * Looks up a single row by transaction number with the named SQL file; obterNota below does
	 * the same for an outgoing invoice.
	 */
	private Model obterMdfe(Long numeroTransacao){
		return findOracle("buscar-mdfe-evento-inclusao.sql", Models.newModel().add("numtransacao", numeroTransacao));
	}
	
	private Model obterNota(Long numeroTransacao){
		return findOracle("buscar-nota-saida-evento-inclusao-mdfe.sql", Models.newModel().add("numtransacao", numeroTransacao));
	}

}

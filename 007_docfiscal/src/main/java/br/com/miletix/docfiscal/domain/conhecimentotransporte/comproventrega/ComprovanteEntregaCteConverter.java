/*
 * Builds the TEvento for a CT-e delivery proof from a header Model prepared by the caller. create
 * fills infEvento from the key, UF, sequence, environment and the current time adjusted for the
 * state's timezone. It then embeds the evCECTe detail, which getEvCECTe marshals with a shared
 * static JAXBContext and reparses into a DOM Document. create writes versao into params before
 * getDetEvento reads it back, so that order matters.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.EvCECTe;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento;
import br.com.miletix.docfiscal.domain.nfe.service.information.CteRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

@Component
public class ComprovanteEntregaCteConverter {

	public static int TIME_ZONE_CONSTANT = 1 * 60 * 60 * 1000;

	/**
	 * Static and built once at class load from the ObjectFactory package; a failure there makes
	 * class initialization fail.
	 */
	private static JAXBContext context;

	@Autowired
	private ConfiguracaoTimeZone configTimeZone;

	private static Logger log = LoggerFactory.getLogger(ComprovanteEntregaCteConverter.class);

	static {
		ObjectFactory factory = new ObjectFactory();
		try {
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	public TEvento create(Model params, TUf estado, CteRecepcaoEvento recepcaoEvento) {
		String versao = recepcaoEvento.getVersao();
		String chave = params.getStr("chavecte");

		TEvento evento = new TEvento();
		evento.setVersao(versao);
		// getDetEvento reads versao back from params for versaoEvento, so this add must happen
		// before it.
		params.add("versao", versao);

		TEvento.InfEvento infEvento = new TEvento.InfEvento();
		infEvento.setChCTe(chave);
		infEvento.setCOrgao(estado.getIbgeCode().toString());
		// nSeqEvento also feeds the Id suffix built below.
		infEvento.setNSeqEvento(String.valueOf(params.getLong("numseq")));
		DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(params.getStr("ambientecte"));
		String ambiente = String.valueOf(tipoAmbiente.getCodigo());
		infEvento.setTpAmb(ambiente);

		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		// The current time is formatted with the timezone pattern, then passed to getDhEmiTimeZone
		// together with the UF enum name.
		String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

		infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dhEvento, estado.name()));
		infEvento.setTpEvento("110180");

		infEvento.setDetEvento(getDetEvento(params));

		// Id is "ID" + event type + CT-e key + the sequence passed through lpadTo with width 2 and
		// '0'; for numseq 1 the suffix is 01.
		infEvento.setId("ID" + infEvento.getTpEvento() + chave + StringUtilsCustom
				.lpadTo(infEvento.getNSeqEvento(), 2, '0'));

		infEvento.setCNPJ(params.getStr("cnpj"));

		evento.setInfEvento(infEvento);
		return evento;
	}

	private TEvento.InfEvento.DetEvento getDetEvento(Model params) {
		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		// The detail goes into the generic any slot as a DOM element, the root of the marshalled
		// evCECTe.
		det.setAny(getEvCECTe(params).getDocumentElement());
		det.setVersaoEvento(params.getStr("versao"));
		return det;
	}

	public Document getEvCECTe(Model params) {
		// chaveNfes is the list of strings the caller added to the header; the cast is unchecked.
		List<String> chavesNfe = (List<String>) params.get("chaveNfes");

		EvCECTe evCECTe = new EvCECTe();

		evCECTe.setDescEvento("Comprovante de Entrega do CT-e");
		evCECTe.setNProt(params.getStr("protocolocte"));

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		// Delivery time falls back to now when dthoraentrega is absent; dhHashEntrega is always
		// set to now.
		String dhEntrega = simpleDateFormat.format(ValidatorUtils.notNull(params.getDate("dthoraentrega")) ? params.getDate("dthoraentrega") : new Date());
		String dhHashEntrega = simpleDateFormat.format(new Date());

		evCECTe.setDhEntrega(dhEntrega);
		evCECTe.setNDoc(params.getStr("docrecebedor"));
		evCECTe.setXNome(params.getStr("nomerecebedor"));
		evCECTe.setLatitude(params.getStr("latitude"));
		evCECTe.setLongitude(params.getStr("longitude"));
		// hashentrega must already be the byte array produced by the caller's hash step.
		evCECTe.setHashEntrega((byte[]) params.get("hashentrega"));
		evCECTe.setDhHashEntrega(dhHashEntrega);

		// Each NF-e key adds one infEntrega entry in list order; a null or empty list adds none.
		if (CollectionUtils.isNotEmpty(chavesNfe)) {
			for (String chavenfe : chavesNfe) {
				evCECTe.getInfEntrega().add(getInfEntrega(chavenfe));
			}
		}

		StringResult result = new StringResult();
		Marshaller marshaller = null;
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			// The root is qualified with the CTe portal namespace, so the embedded detail element
			// carries that namespace.
			marshaller.marshal(new JAXBElement<EvCECTe>(new QName("http://www.portalfiscal.inf.br/cte", "evCECTe"),
					EvCECTe.class, evCECTe), result);
		} catch (JAXBException e1) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}

		String xml = result.toString();
		try {
			// Reparsing the marshalled text as UTF-8 bytes yields the Document whose root element
			// getDetEvento embeds.
			return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			log.debug("Erro ao converter CT-e", e);
		}
		return null;
	}

	private EvCECTe.InfEntrega getInfEntrega(String chavenfe) {
		EvCECTe.InfEntrega infEntrega = new EvCECTe.InfEntrega();
		infEntrega.setChNFe(chavenfe);
		return infEntrega;
	}
}

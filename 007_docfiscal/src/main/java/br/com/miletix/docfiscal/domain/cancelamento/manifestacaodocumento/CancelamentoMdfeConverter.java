/*
 * Builds the cancellation event for an MDF-e from a parameter model and the issuing state.
 * `create` fills the event header and calls `getDetEvento`, which calls `getEvCancMDFe`. That
 * method marshals the cancellation body to an XML fragment and parses it back into a DOM document,
 * which is attached as the event detail. One JAXB context is built when the class loads and is
 * shared by every call.
 */
package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.EvCancMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.w3c.dom.Document;

@Component
public class CancelamentoMdfeConverter {

	private static final Logger log = LoggerFactory.getLogger(CancelamentoMdfeConverter.class);

	/**
	 * Turns the locally formatted event timestamp into the value written to `dhEvento`, keyed by
	 * the state name.
	 */
	@Autowired
	private ConfiguracaoTimeZone configTimeZone;
	public static int TIME_ZONE_CONSTANT = 60 * 60 * 1000; // 1h.

	/**
	 * Each call creates its own Marshaller from this shared context.
	 */
	private static JAXBContext context;

	static {
		br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory factory = new ObjectFactory();
		try {
			// The context is bound to the package of the generated cancellation classes, so it can
			// marshal `EvCancMDFe`. If it cannot be built, class loading fails with
			// IllegalStateException.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads `chave`, `ambiente`, `cnpj`, `protocolo` and `motivo` from `params`, and writes
	 * `versao` into it.
	 */
	public TEvento create(Model params, TUf estado, MdfeRecepcaoEvento recepcaoEvento) {
		String versao = recepcaoEvento.getVersao();
		String chave = params.getStr("chave");
		TEvento evento = new TEvento();
		evento.setVersao(versao);
		// This must run before `getDetEvento`, which reads `versao` back from `params` to set the
		// detail version.
		params.add("versao", versao);

		TEvento.InfEvento infEvento = new TEvento.InfEvento();
		infEvento.setChMDFe(chave);
		infEvento.setCOrgao(estado.getIbgeCode().toString());
		// Each event built here has sequence number 1.
		infEvento.setNSeqEvento("1");
		infEvento.setTpAmb(params.getStr("ambiente"));

		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
		infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dhEvento, estado.name()));

		infEvento.setTpEvento("110111");

		infEvento.setDetEvento(getDetEvento(params));
		// With sequence "1" padded to "01", a key K gives the ID "ID110111" + K + "01".
		infEvento.setId("ID" + infEvento.getTpEvento() + chave + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
		infEvento.setCNPJ(params.getStr("cnpj"));
		evento.setInfEvento(infEvento);
		return evento;

	}

	private TEvento.InfEvento.DetEvento getDetEvento(Model params) {
		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		// The marshalled document's root element becomes the detail's `any` content.
		det.setAny(getEvCancMDFe(params).getDocumentElement());
		det.setVersaoEvento(params.getStr("versao"));
		return det;
	}

	private Document getEvCancMDFe(Model params) {
		EvCancMDFe evCancMDFe = new EvCancMDFe();
		evCancMDFe.setDescEvento("Cancelamento");
		evCancMDFe.setNProt(params.getStr("protocolo"));
		// The justification is trimmed before it goes into the XML.
		evCancMDFe.setXJust(StringUtilsCustom.trim(params.getStr("motivo")));
		StringResult result = new StringResult();
		Marshaller marshaller = null;
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			// Fragment mode leaves out the XML declaration, so the output can be embedded as an
			// element.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
			marshaller.marshal(
					new JAXBElement<EvCancMDFe>(new QName("http://www.portalfiscal.inf.br/mdfe", "evCancMDFe"), EvCancMDFe.class, evCancMDFe), result);
		} catch (JAXBException e) {
			// Marshalling errors are rethrown as an unexpected-error PCFException.
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getMessage());
		}
		String xml = result.toString();
		Document doc = null;
		try {
			// The string is encoded as UTF-8 bytes so it can be re-read as a stream into a
			// Document.
			doc = DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			log.debug("Erro cancelamento MDF-e converter", e);
		}
		return doc;
	}
}

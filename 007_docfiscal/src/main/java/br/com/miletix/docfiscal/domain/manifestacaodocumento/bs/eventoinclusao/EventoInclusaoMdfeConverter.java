/*
 * Builds the MDF-e inclusion event (`TEvento`) from a parameter `Model`, the state and the
 * reception settings. `create` fills the event header and then calls `getDetEvento`, which calls
 * `getEvIncDFeMDFe`. That method marshals an `evIncDFeMDFe` element to an XML string with the
 * shared static `JAXBContext`, then parses the string back into a DOM `Document`. The document's
 * root element becomes the detail content. `create` writes `versao` into `params` before building
 * the detail, because the detail reads it back from there.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventoinclusao;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.EvIncDFeMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.TEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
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
public class EventoInclusaoMdfeConverter {

	/**
	 * Equals one hour in milliseconds (60 × 60 × 1000).
	 */
	public static int TIME_ZONE_CONSTANT = 3600000;
	/**
	 * One context is shared by all instances, and each marshalling call creates its own
	 * `Marshaller` from it.
	 */
	private static JAXBContext context;
	@Autowired
	private ConfiguracaoTimeZone configTimeZone;
	private static Logger log = LoggerFactory.getLogger(EventoInclusaoMdfeConverter.class);

	static {
		ObjectFactory factory = new ObjectFactory();
		try {
			// Built once for the whole generated package. If this fails, the error is logged
			// and class initialization fails.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	public TEvento create(Model params, TUf estado, MdfeRecepcaoEvento recepcaoEvento) {
		String versao = recepcaoEvento.getVersao();
		String chave = params.getStr("chavemdfe");
		TEvento evento = new TEvento();
		evento.setVersao(versao);
		// This value must be stored before `getDetEvento` runs at the `setDetEvento` call, which
		// reads it back as `versaoEvento`.
		params.add("versao", versao);

		TEvento.InfEvento infEvento = new TEvento.InfEvento();
		infEvento.setChMDFe(chave);
		infEvento.setCOrgao(estado.getIbgeCode().toString());
		// The sequence is always "1", which the Id below pads to "01".
		infEvento.setNSeqEvento("1");

		// The environment code looked up from the `ambientemdfe` abbreviation is written as
		// `tpAmb`.
		DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente
				.obterPorSigla(params.getStr("ambientemdfe"));

		String ambiente = String.valueOf(tipoAmbiente.getCodigo());

		infEvento.setTpAmb(ambiente);
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
		// The current time is formatted first and then adjusted per state, using the `TUf`
		// constant name as the key.
		infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dhEvento, estado.name()));
		infEvento.setTpEvento("110115");
		infEvento.setDetEvento(getDetEvento(params));

		// The Id is built as "ID" + "110115" + key + "01"; for example, key K gives "ID110115K01".
		infEvento.setId("ID" + infEvento.getTpEvento() + chave
				+ StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));

		infEvento.setCNPJ(params.getStr("cnpj"));
		evento.setInfEvento(infEvento);
		return evento;
	}

	private TEvento.InfEvento.DetEvento getDetEvento(Model params) {
		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		det.setAny(this.getEvIncDFeMDFe(params).getDocumentElement());
		det.setVersaoEvento(params.getStr("versao"));
		return det;
	}

	public Document getEvIncDFeMDFe(Model params) {
		EvIncDFeMDFe evIncDFe = new EvIncDFeMDFe();
		evIncDFe.setDescEvento("Inclusao DF-e");
		evIncDFe.setNProt(params.getStr("protocolomdfe"));
		evIncDFe.setCMunCarrega(params.getStr("codigoMunicipioCarrega"));
		evIncDFe.setXMunCarrega(params.getStr("nomeMunicipioCarrega"));
		// Each entry of `notas` becomes one `infDoc`, in list order.
		for (Model documento : params.getListModel("notas")) {
			evIncDFe.getInfDoc().add(this.getInfDoc(documento));
		}
		StringResult result = new StringResult();
		Marshaller marshaller = null;
		try {
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			// Fragment mode leaves out the XML declaration, so the string starts at the element
			// itself.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			// Wrapping the object in a `JAXBElement` sets the root element name and the namespace
			// explicitly.
			marshaller.marshal(new JAXBElement(new QName("http://www.portalfiscal.inf.br/mdfe", "evIncDFeMDFe"),
					EvIncDFeMDFe.class, evIncDFe), result);
		} catch (JAXBException e1) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}
		// The XML is re-parsed into a DOM so that its root element can be placed in the event
		// detail as the `any` content.
		String xml = result.toString();
		try {
			return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			log.debug("Erro ao converter MDF-e", e);
		}
		// This is reached only if UTF-8 is reported as unsupported.
		return null;
	}

	/**
	 * Maps one `notas` entry to its unloading municipality code and name and its NF-e key.
	 */
	private EvIncDFeMDFe.InfDoc getInfDoc(Model documento) {
		EvIncDFeMDFe.InfDoc infDoc = new EvIncDFeMDFe.InfDoc();
		infDoc.setCMunDescarga(documento.getStr("codigoMunicipioDescarrega"));
		infDoc.setXMunDescarga(documento.getStr("nomeMunicipioDescarrega"));
		infDoc.setChNFe(documento.getStr("chavenfe"));
		return infDoc;
	}

}

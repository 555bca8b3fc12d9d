/*
 * Builds the MDF-e closure event (type 110112) as a JAXB TEvento from a request model, the issuing
 * state and the reception-event settings. create fills the infEvento header, then getDetEvento
 * marshals an evEncMDFe body, parses it into a DOM and puts its root element into detEvento. All
 * calls share one static JAXBContext and create a fresh marshaller each time. create writes
 * "versao" into the caller's model before the detail is built, because the detail reads it back
 * from there.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.DocumentUtils;
import br.com.miletix.docfiscal.domain.configuracao.timezone.ConfiguracaoTimeZone;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.EvEncMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.TEvento;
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
import java.util.SimpleTimeZone;
import java.util.TimeZone;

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
public class EncerramentoMdfeConverter {
	
	/**
	 * Milliseconds per hour (3,600,000), used to turn a raw offset in milliseconds into whole
	 * hours and back.
	 */
	public static int TIME_ZONE_CONSTANT = (1000 * 60 * 60);

	private static JAXBContext context;
	
	@Autowired
	private ConfiguracaoTimeZone configTimeZone;

	/**
	 * Declared above the static block because static initializers run in text order; placed below
	 * it, log would still be null inside the catch.
	 */
	private static Logger log = LoggerFactory.getLogger(EncerramentoMdfeConverter.class);

	static {
		ObjectFactory factory = new ObjectFactory();
		try {
			// Built once per class load from the generated event package. On failure the
			// error is logged and class initialization fails.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}
	
	
	/**
	 * Reads "chave", "ambiente" and "cnpj" here, and "protocolo", "ufCidade" and "codigoIbge"
	 * through the detail builder. As a side effect it adds "versao" to the caller's params.
	 */
	public TEvento create(Model params,TUf estado,MdfeRecepcaoEvento recepcaoEvento){
		String versao = recepcaoEvento.getVersao();
		String chave = params.getStr("chave");
		
		TEvento evento = new TEvento();
		evento.setVersao(versao);
		
		// Must happen before getDetEvento below, which takes versaoEvento from
		// params.getStr("versao").
		params.add("versao", versao);
		
		TEvento.InfEvento infEvento = new TEvento.InfEvento();
		infEvento.setChMDFe(chave);
		infEvento.setCOrgao(estado.getIbgeCode().toString());
		infEvento.setNSeqEvento("1");
		infEvento.setTpAmb(params.getStr("ambiente"));
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		// The current instant is formatted in the JVM default zone, then handed with the state's
		// name to the time-zone configuration, whose result is stored as dhEvento.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
		String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
		infEvento.setDhEvento(configTimeZone.getDhEmiTimeZone(dhEvento, estado.name()));
		infEvento.setTpEvento("110112");
		infEvento.setDetEvento(getDetEvento(params));
		
		// With nSeqEvento "1" padded to two characters, the Id is "ID" + "110112" + the access key
		// + "01".
		infEvento.setId(
				"ID"
				+ infEvento.getTpEvento()
				+ chave
				+ StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0')
		);
		infEvento.setCNPJ(params.getStr("cnpj"));
		evento.setInfEvento(infEvento);
		return evento;
	}
	
	private TEvento.InfEvento.DetEvento getDetEvento(Model params) {
		TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
		det.setAny(getEvCancMDFe(params).getDocumentElement());
		det.setVersaoEvento(params.getStr("versao"));
		return det;
	}
	
	/**
	 * Any JAXBException from marshalling becomes a PCFException with ERROR_NOT_EXPECTED.
	 */
	private Document getEvCancMDFe(Model params) {
		EvEncMDFe evEncMDFe = new EvEncMDFe();
		evEncMDFe.setDescEvento("Encerramento");
		evEncMDFe.setNProt(params.getStr("protocolo"));
		evEncMDFe.setDtEnc(dataAtual("yyyy-MM-dd"));
		evEncMDFe.setCUF(params.getStr("ufCidade"));
		evEncMDFe.setCMun(params.getStr("codigoIbge"));
		
		StringResult result = new StringResult();
		Marshaller marshaller = null;
		try {
			// A new marshaller is made per call because JAXB marshallers are not thread-safe,
			// while the static context is shared.
			marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, false);
			// Fragment mode leaves out the XML declaration, so the parsed document holds only the
			// evEncMDFe element in the MDF-e namespace.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(
		            new JAXBElement<EvEncMDFe>(
		            		new QName("http://www.portalfiscal.inf.br/mdfe", "evEncMDFe"),
		            		EvEncMDFe.class,
		            		evEncMDFe
		            ),
		            result
		     );
		} catch (JAXBException e1) {
			throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
		}
		String xml = result.toString();		
		try {
			return DocumentUtils.getDocumentFromInputStream(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			log.debug("Erro ao converter MDF-e", e);
		}
		return null;
	}
	
	private String dataAtual(String pattern) {
		GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
		
	
		TimeZone temp = TimeZone.getDefault();
		
		// Integer division truncates toward zero: a raw offset of -18,000,000 ms gives -5 and
		// takes the branch below, while -12,600,000 (UTC-03:30) gives -3. Only the raw offset is
		// checked, so daylight saving is ignored.
		int timezone = temp.getRawOffset()/TIME_ZONE_CONSTANT;
		
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
		// servidor em UTC-05:00 formata a data em UTC-04:00
		if(timezone == -5) {
			TimeZone tz = new SimpleTimeZone(-4*TIME_ZONE_CONSTANT, "UTC-04:00");
			
			simpleDateFormat.setTimeZone(tz);
		}
		
		
		return simpleDateFormat.format(new Date(calendar.getTimeInMillis()));
	}
}

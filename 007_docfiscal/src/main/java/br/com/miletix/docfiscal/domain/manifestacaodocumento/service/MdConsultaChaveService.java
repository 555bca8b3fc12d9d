package br.com.miletix.docfiscal.domain.manifestacaodocumento.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeConsulta;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

/**
 * Consulta a situação de um MDF-e pela chave (MDFeConsulta 3.00), como CtConsultaChaveService faz
 * para o CT-e. Prototype scope gives each injection point its own JAXBContext.
 */
@Component
@Scope("prototype")
public class MdConsultaChaveService {

	private static final Logger log = LoggerFactory.getLogger(MdConsultaChaveService.class);

	private static final String CONSULTAR = "CONSULTAR";

	@Autowired
	private ConfiguracaoBs configuracaoBs;
	@Autowired
	private SefazRequest sefazRequest;

	private JAXBContext context;

	public MdConsultaChaveService() {
		try {
			context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * ambiente is the environment code ("1" production, "2" homologation). Returns null when the
	 * reply cannot be read.
	 */
	public TRetConsSitMDFe consultar(String chave, String ambiente, TUf estado, String filial) {
		TConsSitMDFe consSituacao = new TConsSitMDFe();
		consSituacao.setVersao("3.00");
		consSituacao.setTpAmb(ambiente);
		consSituacao.setXServ(CONSULTAR);
		consSituacao.setChMDFe(chave);
		String xml = XmlUtils.removeInvalidCharacters(getXml(new ObjectFactory().createConsSitMDFe(consSituacao)));
		xml = XmlUtils.removerNamespacesInvalidosMdfe(xml);

		String uri = configuracaoBs.getConsultaProtocoloUri(estado.name(), ambiente, DocfiscalEnums.TipoServico.MDFE);
		return consultarChaveSefaz(xml, new MdfeConsulta(uri, estado.getIbgeCode(), filial));
	}

	private String getXml(JAXBElement<TConsSitMDFe> consSitMDFe) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(consSitMDFe, result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return result.toString();
	}

	@SuppressWarnings("unchecked")
	private TRetConsSitMDFe getXmlElement(String resultadoEnvio) {
		try {
			Object retorno = context.createUnmarshaller().unmarshal(new ByteArrayInputStream(resultadoEnvio.getBytes("UTF-8")));
			return retorno instanceof JAXBElement ? ((JAXBElement<TRetConsSitMDFe>) retorno).getValue() : (TRetConsSitMDFe) retorno;
		} catch (UnsupportedEncodingException | JAXBException e) {
			log.debug("Erro ao converter retorno da consulta do MDF-e", e);
		}
		return null;
	}

	private TRetConsSitMDFe consultarChaveSefaz(String xml, SefazServiceInformation ssi) {
		xml = XmlUtils.insertMdfeDadosMsgTag(xml, ssi.getHeaderXmlns());
		StringResult result = new StringResult();
		sefazRequest.execute(ssi, xml, result);
		String xmlResult = XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
		xmlResult = XmlUtils.remove2ResultTag(xmlResult);
		xmlResult = XmlUtils.removerFechamentoNamespaceAssinaturaInvalida(xmlResult);
		log.info(xmlResult);
		return getXmlElement(xmlResult);
	}
}

/*
 * Queries the state tax authority for the status of an NF-e by its access key. A consultation
 * request is built and marshalled to an unformatted XML fragment through a JAXB context created
 * once per instance. It is sent to a URI taken from configuration, and the reply is cleaned and
 * unmarshalled into a TRetConsSitNFe. consultar uses the state's own endpoint unless the emission
 * type is an SVC contingency type, while consultarSVC always uses the contingency endpoint
 * configured for the state.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.conssit.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.conssit.TConsSitNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeConsultaSituacao;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Prototype scope gives each injection or lookup its own instance, with its own JAXB context and
 * object factory.
 */
@Component
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class NfConsultaChaveService  {
	
	private static final String CONSULTAR = "CONSULTAR";
	@Autowired
	private ConfiguracaoBs config;
	@Autowired
	private SefazRequest sefazRequest;
	@Autowired
	private ConfiguracaoBs configuracaoBs;
	
	public NfConsultaChaveService() {
		try {
			factory = new ObjectFactory();
			// The context is built from the ObjectFactory package. On JAXBException the error is
			// logged and bean creation fails.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}
	
	private static final Logger log = LoggerFactory.getLogger(NfConsultaChaveService.class);
	private JAXBContext context;
	private ObjectFactory factory;
	
	/**
	 * tipoEmissao must not be null, because isEmissaoEmContingencia calls equals on it. The
	 * request always carries version 4.00 and service CONSULTAR, and the two branches differ only
	 * in the key used to look up the URI.
	 */
	public TRetConsSitNFe consultar(String chave, String ambiente, TUf estado, String filial, DocfiscalEnums.TipoEmissaoNFe tipoEmissao) {
		TConsSitNFe sit = new TConsSitNFe();
		sit.setChNFe(chave);
		sit.setTpAmb( ambiente );
		sit.setVersao("4.00");
		sit.setXServ(CONSULTAR);
		String xml = prepararParaEnvio(sit);

		String uri = "";
		// In contingency, the tipocontingencia configured for the state replaces the state name as
		// the key for the consultation URI.
		if(isEmissaoEmContingencia(tipoEmissao)) {
			Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", estado.name()));
			uri = config.getConsultaProtocoloUri(model.getStr("tipocontingencia"), ambiente, DocfiscalEnums.TipoServico.NFE);
		} else {
			uri = config.getConsultaProtocoloUri(estado.name(), ambiente, DocfiscalEnums.TipoServico.NFE);	
		}
		
		// The state's IBGE code, the branch and the branch's contingency server setting travel
		// with the URI to the request layer.
		NfeConsultaSituacao nfeConsultaSituacao = new NfeConsultaSituacao(uri, estado.getIbgeCode(), filial, configuracaoBs.getServidorNFeEmContingencia(filial));
		return consultarChaveSefaz(xml, estado, nfeConsultaSituacao);
	}
	
	/**
	 * Builds the same request as consultar, but skips the emission-type check and always resolves
	 * the URI through the state's configured contingency type.
	 */
	public TRetConsSitNFe consultarSVC(String chave, String ambiente, TUf estado, String filial) {
		TConsSitNFe sit = new TConsSitNFe();
		sit.setChNFe(chave);
		sit.setTpAmb( ambiente );
		sit.setVersao("4.00");
		sit.setXServ(CONSULTAR);
		String xml = prepararParaEnvio(sit);

		Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", estado.name()));
		String uri = config.getConsultaProtocoloUri(model.getStr("tipocontingencia"), ambiente, DocfiscalEnums.TipoServico.NFE);	
		
		NfeConsultaSituacao nfeConsultaSituacao = new NfeConsultaSituacao(uri, estado.getIbgeCode(), filial, configuracaoBs.getServidorNFeEmContingencia(filial));
		return consultarChaveSefaz(xml, estado, nfeConsultaSituacao);
	}	
	
	/**
	 * A fresh ObjectFactory is used only to wrap the object in its root element. Invalid
	 * characters are stripped first, then invalid namespaces are removed.
	 */
	private String prepararParaEnvio(TConsSitNFe inutNFe) {
		String baos = this.getXml(new ObjectFactory().createConsSitNFe(inutNFe));
		return XmlUtils.removerNamespacesInvalidos(XmlUtils.removeInvalidCharacters(baos));
	}
	
	/**
	 * JAXB_FRAGMENT suppresses the XML declaration and unformatted output adds no whitespace,
	 * which lets consultarChaveSefaz insert the string into the nfeDadosMsg wrapper. A
	 * JAXBException is rethrown unchecked.
	 */
	private String getXml(JAXBElement<TConsSitNFe> createConsSitNFe) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(createConsSitNFe, result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return result.toString();	
	}
	
	/**
	 * The cast expects the reply's root element to map to TRetConsSitNFe in this context, and a
	 * JAXBException is rethrown unchecked.
	 */
	private TRetConsSitNFe getXmlElement(String resultadoEnvio) {
		resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio);
		try {
			return ((JAXBElement<TRetConsSitNFe>)context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}	
	}
	
	/**
	 * The steps run in order: the body is wrapped with the service's header namespace, and the
	 * request layer writes the reply into the StringResult. The result tag is then stripped and
	 * the reply treated before it is logged and unmarshalled. getXmlElement strips the result tag
	 * a second time.
	 */
	private TRetConsSitNFe consultarChaveSefaz(String xml, TUf estado, NfeConsultaSituacao sit) {
		xml = XmlUtils.insertNfeDadosMsgTag(xml, sit.getHeaderXmlns());
		StringResult result = new StringResult();
		sefazRequest.execute(sit, xml, result);
		String xmlResult = XmlUtils.remove2ResultNfeTag(result.toString());
		xmlResult = XmlUtils.realizarTratamentoRetornoNfe(xmlResult);
		log.info(xmlResult);
		
		return getXmlElement(xmlResult);
		
	}
	
	/**
	 * Only the three SVC types (AN, RS and SP) count as contingency, and every other emission type
	 * uses the state's normal endpoint.
	 */
	boolean isEmissaoEmContingencia(DocfiscalEnums.TipoEmissaoNFe tipoEmissao) {
		return tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_AN) || tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_RS) ||
				tipoEmissao.equals(DocfiscalEnums.TipoEmissaoNFe.CONT_SVC_SP);
	}
	
}

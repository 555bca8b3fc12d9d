/*
 * Queries the tax authority for the current status of a CT-e by its access key. consultarChave
 * builds the query object, marshals it to an XML fragment, and picks the endpoint URI. The URI
 * depends on the emission type encoded in the key: contingency emissions use the state's
 * configured contingency type as the lookup key, other emissions use the state name. The XML is
 * wrapped with the message header, sent through SefazRequest, cleaned of namespaces and extra
 * tags, then unmarshalled. The JAXB context built in the constructor is shared by marshalling and
 * unmarshalling.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoEmissaoCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.service.information.CTeConsultaSituacao;
import br.com.miletix.docfiscal.domain.ct.cons.sit.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TConsSitCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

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

@Component
@Scope("prototype")
public class CtConsultaChaveService {

	public CtConsultaChaveService() {
		try {
			factory = new ObjectFactory();
			// The context covers every type in the ObjectFactory's package. A JAXBException here
			// is logged and bean creation fails.
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	private static final Logger log = LoggerFactory.getLogger(CtConsultaChaveService.class);

	private static final String CONSULTAR = "CONSULTAR";

	@Autowired
	private ConfiguracaoBs configuracaoBs;
	@Autowired
	private SefazRequest sefazRequest;

	private JAXBContext context;
	private br.com.miletix.docfiscal.domain.ct.cons.sit.ObjectFactory factory;

	/**
	 * The ambiente argument must be a constant name of TipoAmbiente, since valueOf throws
	 * IllegalArgumentException for any other text. May return null when the response cannot be
	 * unmarshalled.
	 */
	public TRetConsSitCTe consultarChave(String chave, String ambiente, TUf estado, String filial) {
		TConsSitCTe consSituacao = new TConsSitCTe();
		consSituacao.setVersao("3.00");
		consSituacao.setTpAmb(DocfiscalEnums.TipoAmbiente.valueOf(ambiente).getCodigoStr());
		consSituacao.setXServ(CONSULTAR);
		consSituacao.setChCTe(chave);
		String xml = this.prepararParaEnvio(consSituacao);
		TipoEmissaoCte tipoEmissao = TipoEmissaoCte.porCodigo(NfeUtils.getTipoEmissao(chave));
		String consultaSsi = "";
		// Keys emitted under SVCRS or SVCSP contingency are queried at the endpoint registered for
		// the state's "tipocontingenciacte" value rather than at the state's own endpoint.
		if (tipoEmissao.equals(TipoEmissaoCte.SVCRS) || tipoEmissao.equals(TipoEmissaoCte.SVCSP)) {
			Model model = this.configuracaoBs
					.obterTipoContingenciaPorEstado(Models.newModel().add("estado", estado.name()));
			consultaSsi = configuracaoBs.getConsultaProtocoloUri(model.getStr("tipocontingenciacte"),
					DocfiscalEnums.TipoAmbiente.valueOf(ambiente).getCodigoStr(), DocfiscalEnums.TipoServico.CTE);

		} else {
			consultaSsi = configuracaoBs.getConsultaProtocoloUri(estado.name(),
					DocfiscalEnums.TipoAmbiente.valueOf(ambiente).getCodigoStr(), DocfiscalEnums.TipoServico.CTE);
		}
		CTeConsultaSituacao cteConsultaSituacao = new CTeConsultaSituacao(consultaSsi, estado.getIbgeCode(), filial);
		// Namespace cleanup runs after marshalling, so the declarations JAXB emits are adjusted
		// before the body is wrapped and sent.
		xml = XmlUtils.removerNamespacesInvalidosCte(xml);
		return this.consultarChaveSefaz(xml, estado, cteConsultaSituacao);
	}

	private String prepararParaEnvio(TConsSitCTe consSitCte) {
		String xml = this.getXml(new ObjectFactory().createConsSitCTe(consSitCte));
		xml = XmlUtils.removeInvalidCharacters(xml);
		return xml;
	}

	private String getXml(JAXBElement<TConsSitCTe> createConsSitCte) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			// A fragment without formatting leaves out the XML declaration and line breaks, so the
			// body can be embedded inside the SOAP message.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(createConsSitCte, result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);

		}
		return result.toString();
	}

	/**
	 * Unmarshalling or encoding failures are logged only at debug level and give null.
	 */
	private TRetConsSitCTe getXmlElement(String resultadoEnvio) {
		@SuppressWarnings("unchecked")
		JAXBElement<TRetConsSitCTe> jaxb = null;
		try {
			jaxb = (JAXBElement<TRetConsSitCTe>) context.createUnmarshaller()
					.unmarshal(new ByteArrayInputStream(resultadoEnvio.getBytes("UTF-8")));
			return jaxb.getValue();
		} catch (UnsupportedEncodingException e) {
			log.debug("Erro ao converter tipo cte", e);
		} catch (JAXBException e) {
			log.debug("Erro ao converter tipo cte", e);
		}
		return null;
	}

	private TRetConsSitCTe consultarChaveSefaz(String xml, TUf estado, SefazServiceInformation ssi) {
		// The query body is placed inside the data-message element, using the namespace that the
		// service information supplies.
		xml = XmlUtils.insertCteDadosMsgTag(xml, ssi.getHeaderXmlns());
		StringResult result = new StringResult();
		this.sefazRequest.execute(ssi, xml, result);
		String xmlResult = result.toString();
		// The cleanup steps run in this order on the raw response before unmarshalling, so the
		// JAXB model receives the shape it expects.
		xmlResult = XmlUtils.removerNamespacesInvalidosCte(xmlResult);
		xmlResult = XmlUtils.remove2ResultTag(xmlResult);
		xmlResult = XmlUtils.removerFechamentoNamespaceAssinaturaInvalida(xmlResult);
		log.debug("Log apos a conversao do retorno do xml");
		// The whole cleaned response is written at info level.
		log.info(xmlResult);
		return this.getXmlElement(xmlResult);

	}

	public String getHeaderXmlns() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta";
	}

	public String getSoapAction() {
		return "http://www.portalfiscal.inf.br/cte/wsdl/CteConsulta/cteConsultaCT";
	}

	public String getVersao() {
		return "4.00";
	}

}

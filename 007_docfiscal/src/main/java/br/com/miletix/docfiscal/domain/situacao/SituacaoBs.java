/*
 * Builds an NF-e situation query for one access key, sends it to the state's SEFAZ endpoint and
 * returns the parsed reply. consultar fills a TConsSitNFe, serializes it through
 * prepararParaEnvio, resolves the endpoint URI from configuracaoBs by state name, environment and
 * service, and passes the XML to consultarChaveSefaz. That method wraps the XML, posts it through
 * sefazRequest and unmarshals the answer. Between calls the class shares only its injected
 * collaborators.
 */
package br.com.miletix.docfiscal.domain.situacao;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.conssit.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.conssit.TConsSitNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.XmlUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

@Component
public class SituacaoBs extends BusinessService {
	private static final String CONSULTAR = "CONSULTAR";
	@Autowired
	private JaxbXmlSerializer serializer;
	@Autowired
	private ConfiguracaoBs configuracaoBs;
	@Autowired
	private SefazRequest sefazRequest;

	private static final Logger log = LoggerFactory.getLogger(SituacaoBs.class);

	public TRetConsSitNFe consultar(String chave, String ambiente, String filial, TUf estado, DocfiscalEnums.TipoServico servico) {
		TConsSitNFe sit = new TConsSitNFe();
		sit.setChNFe(chave);
		sit.setTpAmb(ambiente);
		// The layout version is set here apart from NfeConsultaSituacao.getVersao, which also
		// returns 4.00, so a version change has to touch both places.
		sit.setVersao("4.00");
		sit.setXServ(CONSULTAR);

		String xml = prepararParaEnvio(sit);

		// The state's enum name selects the URI, while its IBGE numeric code goes to the service
		// information.
		NfeConsultaSituacao nfeConsultaSituacao = new NfeConsultaSituacao(configuracaoBs.getConsultaProtocoloUri(estado.name(), ambiente, servico),
				estado.getIbgeCode(), filial);

		return consultarChaveSefaz(xml, estado, nfeConsultaSituacao);
	}

	/**
	 * Serializing through the ObjectFactory element wrapper keeps the root element in the output;
	 * characters that XmlUtils treats as invalid are then removed.
	 */
	private String prepararParaEnvio(TConsSitNFe inutNFe) {
		String baos = serializer.getXml(new ObjectFactory().createConsSitNFe(inutNFe));

		return XmlUtils.removeInvalidCharacters(baos);
	}

	private TRetConsSitNFe consultarChaveSefaz(String xml, TUf estado, NfeConsultaSituacao sit) {
		// The body has to be wrapped in the data-message tag that carries the service namespace
		// before it is sent; the reply is written into result.
		xml = XmlUtils.insertNfeDadosMsgTag(xml, sit.getHeaderXmlns());

		StringResult result = new StringResult();

		sefazRequest.execute(sit, xml, result);

		// The result wrapper tags are stripped so the serializer sees the return element; if the
		// reply unmarshals to another type, the cast throws ClassCastException.
		String xmlResult = XmlUtils.remove2ResultNfeTag(result.toString());
		log.info(xmlResult);

		return (TRetConsSitNFe) serializer.transformXmlToBean(xmlResult);
	}
}

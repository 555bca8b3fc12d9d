package br.com.miletix.docfiscal.domain.manifestacaodocumento.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeConsulta;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.XmlUtils;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Consulta a situação de uma MDF-e pela chave no serviço MDFeConsulta do estado (consSitMDFe 3.00).
 */
@Component
@Scope("prototype")
public class MdConsultaChaveService {

	private static final String CONSULTAR = "CONSULTAR";

	@Autowired
	private ConfiguracaoBs configuracaoBs;
	@Autowired
	private SefazRequest sefazRequest;

	private final JAXBContext context;

	public MdConsultaChaveService() {
		try {
			context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @param ambiente código do ambiente (1 produção, 2 homologação)
	 */
	public TRetConsSitMDFe consultar(String chave, String ambiente, TUf estado, String filial) {
		TConsSitMDFe consSituacao = new TConsSitMDFe();
		consSituacao.setVersao("3.00");
		consSituacao.setTpAmb(ambiente);
		consSituacao.setXServ(CONSULTAR);
		consSituacao.setChMDFe(chave);

		String uri = configuracaoBs.getConsultaProtocoloUri(estado.name(), ambiente, DocfiscalEnums.TipoServico.MDFE);
		MdfeConsulta ssi = new MdfeConsulta(uri, estado.getIbgeCode(), filial);
		String xml = XmlUtils.insertMdfeDadosMsgTag(XmlUtils.removeInvalidCharacters(marshal(consSituacao)), ssi.getHeaderXmlns());

		StringResult result = new StringResult();
		sefazRequest.execute(ssi, xml, result);
		String retorno = XmlUtils.remove2ResultTag(XmlUtils.removerNamespacesInvalidosMdfe(result.toString()));
		try {
			@SuppressWarnings("unchecked")
			JAXBElement<TRetConsSitMDFe> elemento = (JAXBElement<TRetConsSitMDFe>) context.createUnmarshaller()
					.unmarshal(new StringSource(retorno));
			return elemento.getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	private String marshal(TConsSitMDFe consSituacao) {
		StringResult result = new StringResult();
		try {
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(new ObjectFactory().createConsSitMDFe(consSituacao), result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return result.toString();
	}
}

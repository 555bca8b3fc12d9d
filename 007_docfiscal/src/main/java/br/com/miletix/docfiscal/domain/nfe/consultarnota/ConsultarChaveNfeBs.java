/*
 * Queries an NF-e's status by its access key and returns the result as marshalled XML. consultar
 * resolves the branch's environment and the key's emission type, then calls
 * NfConsultaChaveService. It turns the returned TRetConsSitNFe into a "2|"-prefixed XML string and
 * writes a log entry through NfeBs before returning. The JAXB context built in the constructor is
 * shared by every call, while each marshal gets its own Marshaller.
 */
package br.com.miletix.docfiscal.domain.nfe.consultarnota;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.conssit.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.NfConsultaChaveService;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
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
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

@Component
public class ConsultarChaveNfeBs extends BusinessService {

	@Autowired
	private NfConsultaChaveService consultaChave;

	@Autowired
	private NfeBs nfeBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private JaxbXmlSerializer serializer;

	private static final Logger log = LoggerFactory.getLogger(ConsultarChaveNfeBs.class);

	private JAXBContext context;

	private ObjectFactory factory;

	/**
	 * Builds the JAXB context once from the ObjectFactory package. A failure is logged and bean
	 * creation fails.
	 */
	public ConsultarChaveNfeBs() {
		try {
			this.factory = new ObjectFactory();
			this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reads the branch parameter AMBIENTENFE as a sigla and converts it to the environment code
	 * string. The state and the emission type are both taken from the key itself through NfeUtils.
	 * The log is written only after the XML is built, so a marshalling failure skips it.
	 */
	public String consultar(ConsultarNfeInfo info) {
		String chave = info.getChaveNfe();

		Model param = Models.newModel();
		param.add("nomeParametro", "AMBIENTENFE");
		param.add("codigoFilial", info.getCodigoFilial());
		Model retornoAmbiente = configuracaoBs.obterParamFilialComoVarchar2(param);
		String ambiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(retornoAmbiente.getStr("resultado")).getCodigoStr();
		DocfiscalEnums.TipoEmissaoNFe tipoEmissao = DocfiscalEnums.TipoEmissaoNFe.porCodigo(NfeUtils.getTipoEmissao(chave));

		TRetConsSitNFe retConsSitNFe = consultaChave.consultar(chave, ambiente, NfeUtils.getTuf(chave), info.getCodigoFilial(), tipoEmissao);
		String xmlRetorno = gerarXmlRetorno(retConsSitNFe);
		inserirLogAlteracaoDados(chave, retConsSitNFe.getXMotivo(), xmlRetorno);
		return xmlRetorno;
	}

	private String gerarXmlRetorno(TRetConsSitNFe retConsSitNFe) {

		// Wraps the result in its JAXB root element so it can be marshalled, then strips invalid
		// characters and namespaces before logging and returning it.
		String xml = getXml(new ObjectFactory().createRetConsSitNFe(retConsSitNFe));
		xml = XmlUtils.removerNamespacesInvalidos(XmlUtils.removeInvalidCharacters(xml));
		log.info("Resultado da consulta: {}", xml);

		return "2|" + xml;
	}

	private String getXml(JAXBElement<TRetConsSitNFe> retConsSitNFe) {
		StringResult result = new StringResult();
		try {
			// A Marshaller is created per call because JAXBContext is thread-safe but Marshaller
			// is not. JAXB_FRAGMENT omits the XML declaration and formatting is off, so the output
			// is a single line.
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
        	marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(retConsSitNFe, result);
			return result.toString();
			
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Builds two observation texts. The first holds the key and the reason: key 3519 with reason
	 * "Autorizado" gives "CHAVE NFE: 3519 MOTIVO: Autorizado", with a leading space if the key is
	 * blank. The second holds the reply XML, or a fixed notice when it is empty.
	 */
	private void inserirLogAlteracaoDados(String chaveNfe, String motivo, String mensagemRetorno) {
		StringBuilder observacoes = new StringBuilder();
		StringBuilder observacoes2 = new StringBuilder();

		if(StringUtilsCustom.hasText(chaveNfe)) {
			observacoes.append("CHAVE NFE: ").append(chaveNfe);
		}

		if(StringUtilsCustom.hasText(motivo)) {
			observacoes.append(" MOTIVO: ").append(motivo);
		}

		if(StringUtilsCustom.hasText(mensagemRetorno)) {
			observacoes2.append(mensagemRetorno);
		} else {
			observacoes2.append("NAO HOUVE MENSAGEM DE RETORNO DO SERVIDOR");
		}

		Model model = Models.newModel();
		// The StringBuilders themselves are stored in the model, not their String values.
		model.add("observacoes", observacoes);
		model.add("observacoes2", observacoes2);
		nfeBs.inserirLogAlteracaoDadosNfe(model);
	}

}

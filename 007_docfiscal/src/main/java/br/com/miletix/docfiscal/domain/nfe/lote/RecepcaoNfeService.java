/*
 * Signs a lote of NFe XML with the branch's certificate, sends it to the SEFAZ authorization
 * endpoint chosen for the state, environment and contingency mode, and parses the reply into a
 * TRetEnviNFe. A single JAXB context, built in the constructor, serves the getXmlString overloads
 * for marshalling and the private parsers for unmarshalling. enviar runs a fixed order of steps:
 * sign (handing over a saver that writes signed XML to disk), notify listeners, wrap and send the
 * request, parse the reply, and store the parsed signed lote in the per-thread slot read by
 * getXmlAssinado. gerarXmlAssinadoParaTerceiro runs only the signing and saving step.
 */
package br.com.miletix.docfiscal.domain.nfe.lote;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.envi.TEnviNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TRetEnviNFe;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeAutorizacao;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoEmissaoNFe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Serviço que recebe um xml pronto para ser enviado.
 */
@Service
public class RecepcaoNfeService {

	private static final Logger logger = LoggerFactory.getLogger(RecepcaoNfeService.class);

	@Autowired
	private CertificadoBs certificadoBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	@Autowired
	private SefazRequest sefazRequest;

	@Autowired
	private NfeBs nfeBs;

	/**
	 * Starts as an empty TEnviNFe rather than null. Each enviar replaces it with the lote parsed
	 * back from the signed XML. Kept per thread, since each lote is sent and then read back on its
	 * own thread through this one service.
	 */
	private final ThreadLocal<TEnviNFe> xmlAssinado = ThreadLocal.withInitial(TEnviNFe::new);

	/**
	 * Builds the JAXB context from the package of the generated ObjectFactory, so every type in
	 * that package can be marshalled and unmarshalled. A failure is logged and rethrown as
	 * IllegalStateException, so the bean is never created without a context.
	 */
	public RecepcaoNfeService() {
		try {
			factory = new ObjectFactory();
			context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Callback for a lote about to be sent. It receives the XML text as passed to enviar, not the
	 * signed or wrapped request.
	 */
	public interface SendListener {
		void sending(String xml);
	}

	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and removeListener drops only its first occurrence.
	 */
	private final List<SendListener> listeners = new LinkedList<SendListener>();

	private JAXBContext context;
	private ObjectFactory factory;

	/**
	 * Marshals the lote under its enviNFe root element, then post-processes the text in a fixed
	 * order: namespace cleanup, insertion of the NFe namespace, removal of invalid characters, and
	 * the SEFAZ string treatment. JAXB errors surface as an unchecked RuntimeException.
	 */
	public String getXmlString(TEnviNFe enviNFe) {
		StringResult result = new StringResult();
		try {
			context.createMarshaller().marshal(factory.createEnviNFe(enviNFe), result);
			String enviNFeXml = result.toString();
			enviNFeXml = XmlUtils.removerNamespacesInvalidos(enviNFeXml);
			enviNFeXml = XmlUtils.insertNamespaceNfeTag(enviNFeXml);
			enviNFeXml = XmlUtils.removeInvalidCharacters(enviNFeXml);
			enviNFeXml = StringUtilsCustom.tratamentoStringSefaz(enviNFeXml);
			return enviNFeXml;
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	public void addListener(RecepcaoNfeService.SendListener listener) {
		listeners.add(listener);
	}

	public void removeListener(RecepcaoNfeService.SendListener listener) {
		listeners.remove(listener);
	}

	public TRetEnviNFe enviar(String enviNFeXml, String idLote, TUf estado,
			String ambiente, TipoServico servico, String filial, TipoEmissaoNFe tipoEmissao) {

		SefazServiceInformation ssi = getSsi(estado, ambiente, servico, filial,
				configuracaoBs.getServidorNFeEmContingencia(filial),tipoEmissao);

		StringResult result = new StringResult();

		// Digits-only CNPJ of the branch's issuer, used as a folder name. It is final so the
		// anonymous saver can capture it.
		final String cnpj = StringUtilsCustom.removeNonNumber(nfeBs.getCnpjEmitentePorFilial(filial));


		ElementXmlSavior xmlSavior = new ElementXmlSavior() {

			@Override
			public void save(String xml, String id) throws IOException {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(TipoServico.NFE, id);
				// The default target is <pastaPadrao>/<cnpj>/NFe/assinados/. It is switched to
				// .../NFe/terceiros/assinados/ when the branch parameter below evaluates to true.
				String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/assinados/";
				if (nfeBs.obterParametroComoVarchar2(filial, "UTILIZASRVTERCEIROS")) {  // PARA ENVIO VIA TERCEIROS
					assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/terceiros/assinados/";
				}
				// writeAsString reports failure through a returned message rather than by
				// throwing. A non-null message is logged and raised as an IOException to the
				// signer.
				String erro = FileUtil.writeAsString(new File(new File(assinados), fileName),
						new String(xml.toString().getBytes(Charset.forName("UTF-8"))));
				if (erro != null) {
					logger.error("N\u00e3o foi poss\u00edvel gravar o arquivo assinado: {}", fileName);
					throw new IOException(erro);
				}
				logger.debug("Arquivo {} assinado com sucesso.", fileName);
			}
		};

		logger.debug("Assinando lote " + idLote);



		// The signed output lands in result, which is read twice below: once wrapped for sending,
		// and once parsed into the per-thread signed lote.
		certificadoBs.sign(enviNFeXml, "NFe", "infNFe", result, filial,xmlSavior);


		// enviNFeXml is not yet reassigned at this point, so listeners get the caller's original
		// text rather than the signed one.
		if (!listeners.isEmpty()) {
			for (SendListener listener : listeners) {
				listener.sending(enviNFeXml);
			}
		}

		logger.debug("Enviando lote " + idLote);

		// Wraps the signed XML in the nfeDadosMsg element using the header namespace of the chosen
		// endpoint, then inserts the NFe namespace again on the wrapped text.
		enviNFeXml = XmlUtils.insertNfeDadosMsgTag(result.toString(), ssi.getHeaderXmlns());
		enviNFeXml = XmlUtils.insertNamespaceNfeTag(enviNFeXml);


		StringResult resultadoEnvio = new StringResult();

		sefazRequest.execute(ssi, enviNFeXml, resultadoEnvio);
		// The reply is parsed before the signed lote is stored. If the request or the parse
		// throws, this thread's getXmlAssinado keeps its earlier value.
		TRetEnviNFe objResult = resultToObject(resultadoEnvio.toString());

		gerarXmlAssinado(result.toString());

		return objResult;
	}

	/**
	 * Normal emission with the branch not in contingency looks up the URI by the state's own name.
	 * Otherwise the state's configured tipocontingencia replaces the state name in the lookup.
	 * Example: CONT_SVC_RS with emContingencia false still takes the contingency branch.
	 * NfeAutorizacao receives only the configured emContingencia flag, not the SVC result. A null
	 * emContingencia throws NullPointerException when it is unboxed.
	 */
	private SefazServiceInformation getSsi(TUf uf, String ambiente, TipoServico servico, String filial, Boolean emContingencia, TipoEmissaoNFe tipoEmissao) {
		String autorizacaoUri = "";
		boolean emContingenciaSVC = tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_AN) || tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_RS) || tipoEmissao.equals(TipoEmissaoNFe.CONT_SVC_SP);
		if (!emContingencia && !emContingenciaSVC) {
			autorizacaoUri = configuracaoBs.getAutorizacaoUri(uf.name(), ambiente, servico);
		} else {
			Model model = configuracaoBs.obterTipoContingenciaPorEstado(Models.newModel().add("estado", uf.name()));
			autorizacaoUri = configuracaoBs.getAutorizacaoUri(model.getStr("tipocontingencia"), ambiente, servico);
		}
		return new NfeAutorizacao(autorizacaoUri, uf.getIbgeCode(), filial, emContingencia);
	}

	/**
	 * Applies the reply corrections, logs the corrected text, and strips the duplicated Result tag
	 * before unmarshalling. The JAXBElement is then unwrapped and cast, so any root other than a
	 * TRetEnviNFe fails with ClassCastException.
	 */
	private TRetEnviNFe resultToObject(String resultadoEnvio) {
		// Nesse ponto sao necessarias algumas correcoes no xml recebido como
		// resultado.
		resultadoEnvio = XmlUtils.realizarTratamentoRetornoNfe(resultadoEnvio);
		logger.debug("Xml corrigido para o retorno do lote autorizado: " + resultadoEnvio);
		resultadoEnvio = XmlUtils.remove2ResultNfeTag(resultadoEnvio); //Para nao duplicar o Result
		try {
			return (TRetEnviNFe) ((JAXBElement) context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses the signed text, which is the same string that was wrapped for sending, back into a
	 * TEnviNFe and stores it in this thread's slot.
	 */
	private void gerarXmlAssinado(String xml){
			setXmlAssinado(resultToEnvNFe(xml));
	}

	private TEnviNFe resultToEnvNFe(String xml) {
		try {
			return (TEnviNFe) ((JAXBElement) context.createUnmarshaller().unmarshal(new StringSource(xml))).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}


	public TEnviNFe getXmlAssinado(){
		return xmlAssinado.get();
	}

	public void setXmlAssinado(TEnviNFe xmlAssinado){
		this.xmlAssinado.set(xmlAssinado);
	}

	/**
	 * Runs the same post-processing pipeline as the lote overload, but on a single note marshalled
	 * under its NFe root element.
	 */
	public String getXmlString(TNFe tnFe) {
		StringResult result = new StringResult();
		try {
			context.createMarshaller().marshal(factory.createNFe(tnFe), result);
			String tnfeXml = result.toString();
			tnfeXml = XmlUtils.removerNamespacesInvalidos(tnfeXml);
			tnfeXml = XmlUtils.insertNamespaceNfeTag(tnfeXml);
			tnfeXml = XmlUtils.removeInvalidCharacters(tnfeXml);
			tnfeXml = StringUtilsCustom.tratamentoStringSefaz(tnfeXml);
			return tnfeXml;
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Signs and saves through a saver that always writes to .../NFe/terceiros/assinados/, whatever
	 * the branch parameter says. The signed text in result is not sent, not stored per thread and
	 * not returned.
	 */
	public void gerarXmlAssinadoParaTerceiro(String enviNFeXml, String filial) {

		StringResult result = new StringResult();
		final String cnpj = StringUtilsCustom.removeNonNumber(nfeBs.getCnpjEmitentePorFilial(filial));

		ElementXmlSavior xmlSavior = new ElementXmlSavior() {

			@Override
			public void save(String xml, String id) throws IOException {
				String fileName = DocFiscalUtils.obterPadraoNomeXml(TipoServico.NFE, id);
				String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/terceiros/assinados/";

				String erro = FileUtil.writeAsString(new File(new File(assinados), fileName),
						new String(xml.toString().getBytes(Charset.forName("UTF-8"))));
				if (erro != null) {
					logger.error("N\u00e3o foi poss\u00edvel gravar o arquivo assinado: {}", fileName);
					throw new IOException(erro);
				}
				logger.debug("Arquivo {} assinado com sucesso.", fileName);
			}
		};

		certificadoBs.sign(enviNFeXml, "NFe", "infNFe", result, filial,xmlSavior);

	}


}

package br.com.miletix.docfiscal.domain.status;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.consstat.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.consstat.TConsStatServ;
import br.com.miletix.docfiscal.domain.nf.consstat.TRetConsStatServ;
import br.com.miletix.docfiscal.domain.nfe.service.information.CteStatusServico;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeStatusServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.Period;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * With prototype scope, each injection point gets its own instance, so the contingency lists and
 * the status cache are not shared between them.
 */
@Service
@Scope("prototype")
public class StatusBs extends BusinessService {
	private static final Logger logger = LoggerFactory.getLogger(StatusBs.class);

	@Autowired
	private SefazRequest sefazRequest;
	@Autowired
	private ConfiguracaoBs configuracaoBs;

	private JAXBContext nfeContext;
	private JAXBContext cteContext;

	private ObjectFactory nfeFactory;
	private br.com.miletix.docfiscal.domain.ct.cons.statserv.ObjectFactory cteFactory;

	/**
	 * Only NFE and CTE keys are ever created, in the constructor. Other services are ignored by
	 * the set, unset and is methods.
	 */
	private Map<DocfiscalEnums.TipoServico, List<String>> filiaisEmContingencia = new HashMap<>();
	private final String NFE_SERVICE_NAME = "STATUS";

	private final int CODIGO_ERRO_GERAL = 999;

	// cache das consultas de status por par de UF x servico x ambiente
	private HashMap<ServicePair, DateTime> lastCheckedStatus = new HashMap<>();
	private HashMap<ServicePair, Model> lastStatusResult = new HashMap<>();

	/**
	 * A JAXBException here is logged and bean creation fails.
	 */
	public StatusBs() {
		super();

		try {
			this.nfeFactory = new ObjectFactory();
			this.cteFactory = new br.com.miletix.docfiscal.domain.ct.cons.statserv.ObjectFactory();
			// Cria contextos de Jaxb
			nfeContext = JAXBContext.newInstance(nfeFactory.getClass().getPackage().getName());
			cteContext = JAXBContext.newInstance(cteFactory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			logger.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}

		// Inicializar listas de filiais em contingencia
		filiaisEmContingencia.put(DocfiscalEnums.TipoServico.NFE, new ArrayList<String>());
		filiaisEmContingencia.put(DocfiscalEnums.TipoServico.CTE, new ArrayList<String>());
	}

	/**
	 * Verifica se uma filial está em contingencia no servico de NFE/CTE
	 * 
	 * @param servico  NFE/CTE
	 * @param codfilial Código da filial
	 * @return true caso a filial esteja em contingencia
	 */
	public boolean isfilialEmContingencia(DocfiscalEnums.TipoServico servico, String codfilial) {
		// Returns false for any service other than NFE or CTE.
		return filiaisEmContingencia.containsKey(servico) ? filiaisEmContingencia.get(servico).contains(codfilial)
				: false;
	}

	/**
	 * Método para retornar todas as filiais em contingencia
	 * 
	 * @return Map<TipoServico   ,   Filiais[String, String...]>
	 */
	public Map<DocfiscalEnums.TipoServico, List<String>> getFiliaisEmContingencia() {
		// Returns the live map, so changes made by callers change the state of this instance.
		return this.filiaisEmContingencia;
	}

	/**
	 * Coloca uma filial em estado de contingencia para determinado serviço de
	 * nota/CTE
	 * 
	 * @param servico        servico de NFE/CTE
	 * @param codfilial Código da filial
	 */
	public void setFilialEmContingencia(DocfiscalEnums.TipoServico servico, String codfilial) {
		if (filiaisEmContingencia.containsKey(servico)) {
			// The filial is removed before it is added, so it appears at most once per service.
			unsetFilialEmContingencia(servico, codfilial);

			filiaisEmContingencia.get(servico).add(codfilial);
		}
	}

	/**
	 * Desativa estado de contingencia de uma filial para um determinado serviço de
	 * nota/CTE
	 * 
	 * @param servico        servico de NFE/CTE
	 * @param codfilial Código da filial
	 */
	public void unsetFilialEmContingencia(DocfiscalEnums.TipoServico servico, String codfilial) {
		if (filiaisEmContingencia.containsKey(servico)) {
			filiaisEmContingencia.get(servico).remove(codfilial);
		}
	}

	/**
	 * Remove todas as filiais dos estados de contingência
	 */
	public void resetContingenciaFiliais() {
		// Relies on the NFE and CTE keys created in the constructor. The lists are cleared in
		// place, so maps already handed out see the change.
		filiaisEmContingencia.get(DocfiscalEnums.TipoServico.NFE).clear();
		;
		filiaisEmContingencia.get(DocfiscalEnums.TipoServico.CTE).clear();
		;
	}

	/**
	 * Consulta o status do servico de NFE da sefaz para uma dada UF, filial,
	 * servico e ambiente
	 * 
	 * Adiciona no retorno 2 informações: code: código do retorno descricao:
	 * descrição do retorno
	 * 
	 * @param uf        UF
	 * @param servico   servico de NFE/CTE
	 * @param ambiente  ambiente de consulta
	 * @param filial    código da filial
	 * @param uri       uri para ser consultada (String.empty caso não tenha uri
	 *                  específica)
	 * @return formato retorno do status do sefaz: {code:100, descricao:'bla bla
	 *         bla'}
	 */
	public Model statusServicoNfe(TUf uf, DocfiscalEnums.TipoServico servico, DocfiscalEnums.TipoAmbiente ambiente, String filial, String uri) {
		Model resultado = Models.newModel();

		ServicePair servicePair = new ServicePair(uf, servico, ambiente);

		// RECUPERAR URL
		Model urlParam = null;
		String url = null;
		// A non-empty uri overrides the configured status URL for the UF, ambiente and servico.
		if (ValidatorUtils.notEmpty(uri)) {
			url = uri;
		} else {
			urlParam = Models.newModel().add("estado", uf.toString()).add("ambiente", ambiente.getCodigo()).add("servico", servico.getCodigo());
			url = configuracaoBs.getConsultaStatusUri(urlParam);
		}

		// The SVC-AN, SVC-RS and SVC-SP authorizers are flagged as SVC contingency on the service
		// info.
		boolean contingenciaSVC = uf == TUf.SVCAN || uf == TUf.SVCRS || uf == TUf.SVCSP;
		NfeStatusServico nfeStatusServico = new NfeStatusServico(url, uf.getIbgeCode(), filial, contingenciaSVC);

		// INICIA CONTRUCAO DO XML PARA FAZER A CONSULTA
		TConsStatServ cons = new TConsStatServ();
		// cUF takes the IBGE code of the UF as text.
		cons.setCUF(String.valueOf(uf.getIbgeCode()));
		cons.setTpAmb(ambiente.getCodigoStr());
		cons.setXServ(NFE_SERVICE_NAME);
		cons.setVersao(nfeStatusServico.getVersao());

		// prepara o xml
		String xml = prepararParaEnvioNfe(cons);

		// adiciona a tag <nfeDadosMsg>
		xml = XmlUtils.insertNfeDadosMsgTag(xml, nfeStatusServico.getHeaderXmlns());

		StringResult result = new StringResult();
		// Chama o sefaz
		try {
			// A failure in the request returns code 999 with the message. In that case the call is
			// neither counted nor cached.
			sefazRequest.execute(nfeStatusServico, xml, result);
			adicionarContadorConsultas(servicePair);
		} catch (Exception e) {
			resultado.add("code", CODIGO_ERRO_GERAL).add("descricao", "Erro ao consultar status. " + e.getLocalizedMessage());
			return resultado;
		}

		// realiza tratamento do retorno do sefaz
		String xmlResult = XmlUtils.realizarTratamentoRetornoNfe(result.toString());
		xmlResult = XmlUtils.remove2ResultNfeTag(xmlResult);

		TRetConsStatServ retornoConsulta = null;
		try {
			StringSource stringSource = new StringSource(xmlResult.toString());
			@SuppressWarnings("unchecked")
			JAXBElement<TRetConsStatServ> unmarshelled = (JAXBElement<TRetConsStatServ>) nfeContext.createUnmarshaller().unmarshal(stringSource);
			retornoConsulta = unmarshelled.getValue();

		} catch (JAXBException e) {
			// A response that cannot be unmarshalled throws, instead of returning the 999 result.
			throw new RuntimeException(e);
		}
		resultado.add("code", retornoConsulta.getCStat()).add("descricao", retornoConsulta.getXMotivo());

		// Only responses that parsed are cached, under the key of this UF, servico and ambiente.
		setConsStatusCache(resultado, servicePair);
		return resultado;
	}

	/**
	 * Consulta o status do servico de NFE da sefaz usando a filial com
	 * certificado cadastrado.
	 * 
	 * @param uf       Estado
	 * @param servico  servico nfe ou cte
	 * @param ambiente ambiente de consulta
	 * @return resultado da consulta do status (código e descrição)
	 */
	public Model statusServicoNfe(TUf uf, DocfiscalEnums.TipoServico servico, DocfiscalEnums.TipoAmbiente ambiente) {
		/* Procurar uma filial com certificado */
		String filialComCertificado = configuracaoBs.getFilialComCertificado();

		// With no filial holding a certificate, 999 is returned without contacting the sefaz.
		if (StringUtilsCustom.isEmpty(filialComCertificado))
			return Models.newModel().add("code", CODIGO_ERRO_GERAL).add("descricao", "Sem certificado cadastrado");

		// A null uri means no specific URI is given.
		return statusServicoNfe(uf, servico, ambiente, filialComCertificado, null);
	}

	/**
	 * Consulta o status do servico de CTE da sefaz para uma dada UF, serviço e
	 * ambiente
	 * 
	 * @param uf              UF
	 * @param servico         servico de CTE
	 * @param ambiente        ambiente de consulta
	 * @param codfilial       código da filial
	 * @param uri             uri para ser consultada (utilizar string.EMPTY caso
	 *                        não tenha uri específica)
	 * @return formato retorno do status do sefaz: {code:100, descricao:'bla bla
	 *         bla'}
	 */
	public Model statusServicoCte(TUf uf, DocfiscalEnums.TipoServico servico, DocfiscalEnums.TipoAmbiente ambiente, String codfilial, String uri) {
		Model resultado = Models.newModel();

		ServicePair servicePair = new ServicePair(uf, servico, ambiente);

		// RECUPERAR URL
		String url = null;
		if (ValidatorUtils.notEmpty(uri)) {
			url = uri;
		} else {
			// RECUPERAR a url da uf
			Model urlParam = Models.newModel().add("estado", uf.toString()).add("ambiente", ambiente.getCodigo()).add("servico", servico.getCodigo());
			url = configuracaoBs.getConsultaStatusUri(urlParam);
		}

		CteStatusServico cteStatusServico = new CteStatusServico(url, uf.getIbgeCode(), codfilial); 
				
		// CONSTRUCAO DO XML PARA FAZER A CONSULTA
		br.com.miletix.docfiscal.domain.ct.cons.statserv.TConsStatServ cons = new br.com.miletix.docfiscal.domain.ct.cons.statserv.TConsStatServ();
		// Unlike the NFE request, no cUF is set here. Only tpAmb, xServ and versao are filled.
		cons.setTpAmb(ambiente.getCodigoStr());
		cons.setXServ(NFE_SERVICE_NAME);
		cons.setVersao(cteStatusServico.getVersao());

		// prepara o xml
		String xml = prepararParaEnvioCte(cons);

		// adiciona a tag <cteDadosMsg>
		xml = XmlUtils.insertCteDadosMsgTag(xml, cteStatusServico.getHeaderXmlns());

		// Gerar o SOAP
		StringResult result = new StringResult();
		try {
			// The same failure rule as NFE applies: 999 is returned and nothing is counted or
			// cached. Here the exception is also logged.
			sefazRequest.execute(cteStatusServico, xml, result);
			adicionarContadorConsultas(servicePair);
		} catch (Exception e) {
			logger.error("Erro no sefazRequest.execute: ", e);
			resultado.add("code", CODIGO_ERRO_GERAL).add("descricao", "Erro ao consultar status. " + e.getLocalizedMessage());
			return resultado;
		}

		logger.debug("XML de consultaStatus retornadao pela sefaz" +result.toString());
		
		String xmlResult = XmlUtils.remove2ResultTag(result.toString());

		br.com.miletix.docfiscal.domain.ct.cons.statserv.TRetConsStatServ retornoConsulta = null;
		try {
			StringSource stringSource = new StringSource(xmlResult.toString());
			@SuppressWarnings("unchecked")
			JAXBElement<br.com.miletix.docfiscal.domain.ct.cons.statserv.TRetConsStatServ> unmarshelled = (JAXBElement<br.com.miletix.docfiscal.domain.ct.cons.statserv.TRetConsStatServ>) cteContext.createUnmarshaller().unmarshal(stringSource);
			retornoConsulta = unmarshelled.getValue();

		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		resultado.add("code", retornoConsulta.getCStat()).add("descricao", retornoConsulta.getXMotivo());

		this.setConsStatusCache(resultado, servicePair);
		return resultado;
	}

	/**
	 * Verifica o cache de consulta de status de serviço
	 * 
	 * @param servicePair Pares a ser buscado se existe consulta de status no cache
	 * @return resultado da consulta anteriormente feita a esse mesmo par de serviço
	 *         x estado x ambiente
	 */
	@SuppressWarnings("unused")
	private Model getConsStatusCache(ServicePair servicePair) {
		DateTime now = new DateTime();
		if (!lastCheckedStatus.containsKey(servicePair))
			return null;
		Period period = new Interval(lastCheckedStatus.get(servicePair), now).toPeriod();
		boolean cacheExpirou = period.getMinutes() > 3 || period.getHours() > 1;
		if (cacheExpirou)
			return null;
		// tabela nunca deveria ser nula, apenas para garantir
		return lastStatusResult.containsKey(servicePair) ? lastStatusResult.get(servicePair) : null;
	}

	/**
	 * Adiciona entrada de consulta de status de serviço em um cache de consulta
	 * 
	 * @param resultado   retorno do serviço
	 * @param servicePair par de UF x servico x ambiente a ser adicionado
	 */
	private void setConsStatusCache(Model resultado, ServicePair servicePair) {
		// Results that lack code or descricao are never cached.
		if (!resultado.containsKey("code") || !resultado.containsKey("descricao"))
			return;

		String msg = "Adicionando entrada de cache para consulta de status de servico [ %s - %s - %s ]";
		logger.debug(String.format(msg, servicePair, new DateTime(), resultado));
		// The time and the result are stored together so the cache check reads a matching pair.
		this.lastCheckedStatus.put(servicePair, new DateTime());
		this.lastStatusResult.put(servicePair, resultado);
	}

	/**
	 * Adicionar uma entrada simples ao cache de consulta de status de serviço
	 * 
	 * @param servicePair
	 */
	private void adicionarContadorConsultas(ServicePair servicePair) {
		// Only the time is recorded. lastStatusResult is filled later by setConsStatusCache, so a
		// pair whose response fails to parse keeps a time but no result.
		this.lastCheckedStatus.put(servicePair, new DateTime());
	}

	/**
	 * Prepara o XML de Consulta do Status a ser enviado para o sefaz
	 * 
	 * @param consStatServ TConsStatServ instance
	 * @return XML Consulta do Status de NFE
	 */
	private String prepararParaEnvioNfe(TConsStatServ consStatServ) {
		StringResult result = new StringResult();
		// Realiza o marshal
		try {
			Marshaller marshaller = nfeContext.createMarshaller();
			// No indentation is added, so the body is sent as a single compact fragment.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			// In fragment mode, JAXB writes no XML declaration. This lets the output be wrapped
			// inside nfeDadosMsg.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(nfeFactory.createConsStatServ(consStatServ), result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return XmlUtils.removeInvalidCharacters(result.toString());
	}

	/**
	 * Prepara o XML de Consulta do Status a ser enviado para o sefaz
	 * 
	 * @param consStatServ TConsStatServ instance
	 * @return XML Consulta do Status de CTE
	 */
	private String prepararParaEnvioCte(br.com.miletix.docfiscal.domain.ct.cons.statserv.TConsStatServ consStatServ) {
		StringResult result = new StringResult();
		// Realiza o marshal
		try {
			Marshaller marshaller = cteContext.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
			// Same as in the NFE case: no XML declaration, so the output can go inside
			// cteDadosMsg.
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(cteFactory.createConsStatServCte(consStatServ), result);
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
		return XmlUtils.removeInvalidCharacters(result.toString());
	}
}

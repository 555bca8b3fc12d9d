/*
 * Looks up taxpayer registration data through the SEFAZ registry query web service and turns the
 * reply into either a ConsultaCadastro object or a pipe-prefixed XML status string. Both public
 * entry points build a Model carrying state, environment, branch, query type and value. The
 * private consultarCadastro(Model) resolves the web-service URI for that state and environment,
 * marshals a TConsCad request with the shared JAXB context, sends it through SefazRequest, logs
 * the reply and unmarshals it into TRetConsCad. consultarCadastro(FiltroContribuinte) takes the
 * query from the caller's filter, maps every reply field to strings and throws
 * ConsultaCadastroException on bad input or failure. consultar instead loads the client's stored
 * CPF/CNPJ or IE, updates the client's HABILITADO/BLOQUEIA flags from the registry reply, and
 * reports each outcome, errors included, as a RespostaConsultaCadastro rendered by
 * gerarXmlRetorno.
 */
package br.com.miletix.docfiscal.domain.nfe.consultacadastro;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.ObjectFactory;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TConsCad;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TConsCad.InfCons;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TRetConsCad;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TRetConsCad.InfCons.InfCad;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TUfCons;
import br.com.miletix.docfiscal.domain.nfe.consultacadastro.bs.ConsultaCadastroContribuinteBs;
import br.com.miletix.docfiscal.domain.nfe.service.ErroCertificadoException;
import br.com.miletix.docfiscal.domain.nfe.service.ErroHttpException;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeConsultaCadastro;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.socket.TiposServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoConsultaCadastro;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.docfiscal.utils.validator.ValidatorUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

/**
 * Holds no per-request state; besides the injected collaborators it keeps only the JAXB context
 * built once in the constructor.
 */
@Component
public class ConsultaCadastroContribuinteService {

	@Autowired
	private JaxbXmlSerializer serializer;

	/**
	 * Reads client data and the skip-SEFAZ-validation flag, updates the client's
	 * HABILITADO/BLOQUEIA status, and records each raw registry reply.
	 */
	@Autowired
	private  ConsultaCadastroContribuinteBs consultaBs;

	/**
	 * Resolves the registry query URI per state and environment in getService.
	 */
	@Autowired
	private  ConfiguracaoBs config;

	/**
	 * Sends the prepared XML to the resolved web service and writes the reply into a StringResult.
	 */
	@Autowired
	private SefazRequest sefazRequest;
	
	/**
	 * Reads the AMBIENTENFE branch parameter in consultarCadastro(FiltroContribuinte).
	 */
	@Autowired
	private ConfiguracaoBs configuracaoBs;
	
	/**
	 * Builds the JAXB context once from the package of the generated registry-query classes, so it
	 * covers both the TConsCad request and the TRetConsCad reply; a failure here aborts bean
	 * creation with IllegalStateException.
	 */
	public ConsultaCadastroContribuinteService() {
		ObjectFactory factory = new ObjectFactory();
		try {
			this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
		} catch (JAXBException e) {
			log.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Static, so it is initialized before the constructor uses it even though it is declared after
	 * it.
	 */
	private static final Logger log = LoggerFactory.getLogger(ConsultaCadastroContribuinteService.class);
	
	/**
	 * Shared by prepararParaEnvio and unMarshal; each call creates its own marshaller or
	 * unmarshaller from it.
	 */
	private JAXBContext context;

	/**
	 * Direct lookup from a filter. Throws ConsultaCadastroException for an unknown branch, a
	 * malformed document or a missing document, and wraps any lookup failure the same way; an
	 * exempt IE returns at once without calling the web service.
	 */
	public ConsultaCadastro consultarCadastro(FiltroContribuinte dadosConsulta) {
		
		// est becomes the Model read by the private consultarCadastro: keys estado, codigofilial,
		// ambiente, valor and tipoconsulta.
		Model est = Models.newModel();
		Model amb = Models.newModel();
		
		est.add("estado",dadosConsulta.getUf());
		est.add("codigofilial",dadosConsulta.getCodigoFilial());
				
		Model params = Models.newModel();
		params.add("nomeParametro", "AMBIENTENFE");
		params.add("codigoFilial", dadosConsulta.getCodigoFilial());
				
		
		try {
			// Any failure reading the parameter is reported as a nonexistent branch. Its
			// 'resultado' value becomes 'ambiente', which getService maps to production for 'P'
			// and to homologation for anything else.
			amb = configuracaoBs.obterParamFilialComoVarchar2(params);
		} catch (Exception e) {
			log.error("Erro ao consultar parâmetro 'AMBIENTENFE' para a filial: " + dadosConsulta.getCodigoFilial(), e);
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.ERRO_FILIAL_INEXISTENTE);
		}
		
		est.add("ambiente", amb.getStr("resultado"));


		// CPF/CNPJ takes precedence over IE, and only digits are counted: '11.222.333/0001-44' has
		// 14 digits and becomes a CNPJ query, '111.222.333-44' has 11 and becomes a CPF query, and
		// any other count is rejected.
		if (StringUtilsCustom.hasText(dadosConsulta.getCnpjcpf())) {
			if (StringUtilsCustom.removeNonNumber(dadosConsulta.getCnpjcpf()).length() == 14) {
				est.add("valor", StringUtilsCustom.removeNonNumber(dadosConsulta.getCnpjcpf()));
				est.add("tipoconsulta", TipoConsultaCadastro.CNPJ);
			} else if (StringUtilsCustom.removeNonNumber(dadosConsulta.getCnpjcpf()).length() == 11){
				est.add("valor", StringUtilsCustom.removeNonNumber(dadosConsulta.getCnpjcpf()));
				est.add("tipoconsulta", TipoConsultaCadastro.CPF);
			} else {
				log.error("Inconsistência nos dados da consulta cadastro contribuinte por CNPJ/CPF");
				throw new ConsultaCadastroException(StatusErroConsultaCadastro.CNPJ_CPJ_INVALIDO);
			}			
		} else  if (StringUtilsCustom.hasText(dadosConsulta.getIe())){
			// An IE starting with 'ISE' is treated as exempt: the registry is not queried, and an
			// empty result carrying the IE_ISENTO code and message is returned.
			if (dadosConsulta.getIe().startsWith("ISE")) {
				est.add("tipoconsulta", TipoConsultaCadastro.IE_ISENTO);
				ConsultaCadastro isento = new ConsultaCadastro();
				isento.setcStat(StatusErroConsultaCadastro.IE_ISENTO.getCodigo());
				isento.setxMotivo(StatusErroConsultaCadastro.IE_ISENTO.getMensagem());
				isento.setInfCad(new ArrayList<Contribuinte>());
				return isento;
			} else {
				// Non-digit characters are stripped, so '123.456.789' is sent as '123456789'.
				est.add("valor", StringUtilsCustom.removeNonNumber(dadosConsulta.getIe()));
				est.add("tipoconsulta", TipoConsultaCadastro.IE);
			}
			
		} else {
			// Reached when neither CPF/CNPJ nor IE has text.
			log.error("Inconsistência nos dados da consulta cadastro contribuinte por IE");
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.IE_INVALIDO);
		}
		
		ConsultaCadastro retorno = new ConsultaCadastro();
		TRetConsCad retConsCad = null;
		
		try {
			// Every failure in this block, including request-building and certificate errors, is
			// rethrown as ConsultaCadastroException: HTTP errors keep their message, and anything
			// else becomes ERRO_CONVERSAO_OBJETO.
			retConsCad = this.consultarCadastro(est);
			
			List<Contribuinte> infCad = new ArrayList<Contribuinte>();
			// checkValue turns null reply fields into empty strings, so the result carries no
			// nulls for these fields.
			retorno.setCnpj(checkValue(retConsCad.getInfCons().getCNPJ()));
			retorno.setCpf(checkValue(retConsCad.getInfCons().getCPF()));
			retorno.setcStat(checkValue(retConsCad.getInfCons().getCStat()));
			retorno.setCuf(checkValue(retConsCad.getInfCons().getCUF()));
			retorno.setDhCons(checkValue(retConsCad.getInfCons().getDhCons()));
			retorno.setIe(checkValue(retConsCad.getInfCons().getIE()));
			retorno.setUf(checkValue(retConsCad.getInfCons().getUF()));
			retorno.setVerAplic(checkValue(retConsCad.getInfCons().getVerAplic()));
			retorno.setxMotivo(checkValue(retConsCad.getInfCons().getXMotivo()));

			// One Contribuinte with its Endereco is built for each registry entry, in the reply's
			// order.
			for(InfCad item : retConsCad.getInfCons().getInfCad()) {
				Contribuinte contribuinte = new Contribuinte();
				Endereco ender = new Endereco();
				
				contribuinte.setIe(checkValue(item.getIE()));
				contribuinte.setCnpj(checkValue(item.getCNPJ()));
				contribuinte.setCpf(checkValue(item.getCPF()));
				contribuinte.setUf(checkValue(item.getUF()));
				contribuinte.setcSit(checkValue(item.getCSit()));
				contribuinte.setIndCredNFe(checkValue(item.getIndCredNFe()));
				contribuinte.setIndCredCTe(checkValue(item.getIndCredCTe()));
				contribuinte.setxNome(checkValue(item.getXNome()));
				contribuinte.setxFant(checkValue(item.getXFant()));
				contribuinte.setxRegApur(checkValue(item.getXRegApur()));
				contribuinte.setCnae(checkValue(item.getCNAE()));
				// Dates are cut to the first ten characters of their string form, dropping any
				// time part; absent dates become empty strings.
				contribuinte.setdIniAtiv(!StringUtilsCustom.isEmpty(item.getDIniAtiv()) ? item.getDIniAtiv().toString().substring(0,10) : "");
				contribuinte.setdUltSit(!StringUtilsCustom.isEmpty(item.getDUltSit()) ? item.getDUltSit().toString().substring(0, 10) : "");
				contribuinte.setdBaixa(!StringUtilsCustom.isEmpty(item.getDBaixa()) ? item.getDBaixa().toString().substring(0,10) : "");
				contribuinte.setIeUnica(checkValue(item.getIEUnica()));
				contribuinte.setIeAtual(checkValue(item.getIEAtual()));
				
				ender.setCep(checkValue(item.getEnder().getCEP()));
				ender.setcMun(checkValue(item.getEnder().getCMun()));
				ender.setNro(checkValue(item.getEnder().getNro()));
				ender.setxBairro(checkValue(item.getEnder().getXBairro()));
				ender.setxCpl(checkValue(item.getEnder().getXCpl()));
				ender.setxLgr(checkValue(item.getEnder().getXLgr()));
				ender.setxMun(checkValue(item.getEnder().getXMun()));
				
				contribuinte.setEnder(ender);
				infCad.add(contribuinte);
			}
			
			retorno.setInfCad(infCad);
			
		} catch (ErroHttpException e) {
			log.error("Erro na consulta cadastro contribuinte por IE. Erro original: {}", e.getMessage());
			// Uses the web-service error code but keeps the HTTP exception's own message rather
			// than the fixed one.
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.CONSUMIR_WEB_SERVICE.getCodigo(), e.getMessage());
		} catch (Exception e) {
			log.error("Erro na consulta cadastro contribuinte por IE. Erro original: ", e);
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.ERRO_CONVERSAO_OBJETO);
		}
		
		return retorno;
	}
	
	/**
	 * Returns the empty string for null and toString() otherwise; for example, an Integer 5
	 * becomes '5'.
	 */
	private String checkValue(Object obj) {
		return !ValidatorUtils.isNotNull(obj) ? "" : obj.toString();
	}
	
	/**
	 * Check driven by a service code. Query failures are not thrown: each outcome is encoded as
	 * status, description and an 'S'/'N' enabled flag in the string from gerarXmlRetorno.
	 */
	public String consultar(ConsultaCadastroContribuinteInfo consultaInfo) {

		RespostaConsultaCadastro resposta = null;
		TRetConsCad retConsCad = null;
		Model dadosCliente = null;
		Model dadosBusca = new Model();
		
		try {
			
			//RECUPERACAO DADOS CLIENTE
			Model model = new Model();
			// model feeds only the skip-validation check. dadosBusca carries the keys that
			// getDadosCliente needs and is reused later for the exempt-client update.
			model.add("codcli", consultaInfo.getCodigoCliente());
			// parseInt throws NumberFormatException for a non-numeric service code, which ends in
			// the outer generic handler.
			model.add("tiposervico", Integer.parseInt(consultaInfo.getCodigoServico()));
			model.add("tipoParamConsultaCadastro", consultaInfo.getTipoParamConsultaCadastro().getCodigo());
			
			//VALIDA DESCONSIDERAR VALIDAÇÃO SEFAZ
			if (Integer.parseInt(consultaInfo.getCodigoServico()) == TiposServico.CONSULTAR_CONTRIBUINTE_NFE.getCodigo()) {
				// A client flagged to skip SEFAZ validation is reported as enabled without any
				// lookup.
				if(consultaBs.desconsiderarValidacaoSefaz(model)==true) { 
				resposta = new RespostaConsultaCadastro();
				resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.DESCONSIDERA_VALIDACAO_SEFAZ.getCodigo()));
				resposta.setHabilitado("S");
				resposta.setDescricao(StatusErroConsultaCadastro.DESCONSIDERA_VALIDACAO_SEFAZ.getMensagem());
				return gerarXmlRetorno(resposta, consultaInfo);
				}
				
				// CODCLI, CODFILIAL, tipoParamConsultaCadastro and tiposervico select the stored
				// client record.
				dadosBusca.add("CODCLI", consultaInfo.getCodigoCliente());
				dadosBusca.add("CODFILIAL", consultaInfo.getCodigoFilial());
				dadosBusca.add("tipoParamConsultaCadastro", consultaInfo.getTipoParamConsultaCadastro().getCodigo());
				
				dadosBusca.add("tiposervico", Integer.parseInt(consultaInfo.getCodigoServico()));
				
				try {
					// A missing or invalid stored document surfaces as ConsultaCadastroException
					// and is reported as disabled ('N') with that error's code and message.
					dadosCliente = getDadosCliente(dadosBusca);
				} catch (ConsultaCadastroException ex) {
					resposta = new RespostaConsultaCadastro();
					resposta.setStatus(Integer.parseInt(ex.getErro().getCodigo()));
					resposta.setDescricao(ex.getErro().getMensagem());
					resposta.setHabilitado("N");
					return gerarXmlRetorno(resposta, consultaInfo);
				}			
			}else if (Integer.parseInt(consultaInfo.getCodigoServico()) == TiposServico.CONSULTAR_CONTRIBUINTE_NFE2.getCodigo()) {
				if(consultaBs.desconsiderarValidacaoSefaz(model)==true) { 
				resposta = new RespostaConsultaCadastro();
				resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.DESCONSIDERA_VALIDACAO_SEFAZ.getCodigo()));
				resposta.setHabilitado("S");
				resposta.setDescricao(StatusErroConsultaCadastro.DESCONSIDERA_VALIDACAO_SEFAZ.getMensagem());
				return gerarXmlRetorno(resposta, consultaInfo);
				}
				dadosBusca.add("CODCLI", consultaInfo.getCodigoCliente());
				dadosBusca.add("CODFILIAL", consultaInfo.getCodigoFilial());
				dadosBusca.add("tipoParamConsultaCadastro", consultaInfo.getTipoParamConsultaCadastro().getCodigo());
				
				dadosBusca.add("tiposervico", Integer.parseInt(consultaInfo.getCodigoServico()));
				
				try {
					dadosCliente = getDadosCliente(dadosBusca);
				} catch (ConsultaCadastroException ex) {
					resposta = new RespostaConsultaCadastro();
					resposta.setStatus(Integer.parseInt(ex.getErro().getCodigo()));
					resposta.setDescricao(ex.getErro().getMensagem());
					resposta.setHabilitado("N");
					return gerarXmlRetorno(resposta, consultaInfo);
				}
			}
			//VALIDA SE HÁ DADOS DO CLIENTE PARA CONSULTA
			if(dadosCliente == null) {
				resposta = new RespostaConsultaCadastro();
				resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.RETORNO_CONSULTA_CADASTRO_CLIETNE.getCodigo()));
				resposta.setDescricao(StatusErroConsultaCadastro.RETORNO_CONSULTA_CADASTRO_CLIETNE.getMensagem());
				resposta.setHabilitado("N");
				return gerarXmlRetorno(resposta, consultaInfo);
			}
			
			//VALIDAÇÃO SE ISENTO
			if (dadosCliente.getInt("tipoconsulta") == TipoConsultaCadastro.IE_ISENTO.getCodigo()) {
				
				// An exempt IE counts as enabled without a registry query; BLOQUEIA is the inverse
				// of HABILITADO, so 'N' is stored.
				String habilitado = "S";
				
				resposta = new RespostaConsultaCadastro();
				resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.IE_ISENTO.getCodigo()));
				resposta.setDescricao(StatusErroConsultaCadastro.IE_ISENTO.getMensagem());
				resposta.setHabilitado(habilitado);
				
				//Atualizar Situação Cliente
				dadosBusca.add("HABILITADO", habilitado);
				dadosBusca.add("BLOQUEIA", habilitado.equals("N")?"S":"N");
				dadosBusca.add("validarclisefaz", dadosCliente.getStr("validarclisefaz"));
				// Unlike the registry path below, a failed update here is not caught locally and
				// ends in the outer handlers.
				consultaBs.atualizarCliente(dadosBusca);
				log.debug("Atualizado situação do cliente");
			
				return gerarXmlRetorno(resposta, consultaInfo);
				
			} else {			
				// The Model from getDadosCliente has neither key, so both are added before it goes
				// to the lookup and, with the reply, to inserirLog.
				dadosCliente.add("tipoParamConsultaCadastro", consultaInfo.getTipoParamConsultaCadastro().getCodigo());
				dadosCliente.add("tiposervico", Integer.parseInt(consultaInfo.getCodigoServico()));
				
				try {
					// A null reply means no URI is configured for the client's state and
					// environment.
					retConsCad = this.consultarCadastro(dadosCliente);
					
					if (retConsCad != null) {						
						log.debug("Houve retorno da consulta cadastro");
						
						if (retConsCad.getInfCons() != null) {
							
							// Only the one-occurrence and more-than-one-occurrence status codes
							// count as a found registration; any other cStat is passed through
							// with its own reason and 'N'.
							if (Integer.parseInt(retConsCad.getInfCons().getCStat()) != TipoSituacaoNfe.CONSULTA_CADASTRO_UMA_OCORRENCIA.getCodigo() &&
								Integer.parseInt(retConsCad.getInfCons().getCStat()) != TipoSituacaoNfe.CONSULTA_CADASTRO_MAIS_DE_UMA_OCORRENCIA.getCodigo() ) {
								
								log.debug(String.format("Pedido de Consulta de Contribuinte <> 111 - Código Retornado: %s - Descrição Sefaz: %s",retConsCad.getInfCons().getCStat(),retConsCad.getInfCons().getXMotivo()));
								
								resposta = new RespostaConsultaCadastro();
								resposta.setStatus(Integer.parseInt(retConsCad.getInfCons().getCStat()));
								resposta.setDescricao(retConsCad.getInfCons().getXMotivo());
								resposta.setHabilitado("N");
								return gerarXmlRetorno(resposta, consultaInfo);
							}
														
							log.debug("CSIT: " + retConsCad.getInfCons().getInfCad().get(0).getCSit());
							// Enablement comes from the first registry entry only: cSit '0' gives
							// 'N', and any other value gives 'S'.
							String habilitado = retConsCad.getInfCons().getInfCad().get(0).getCSit().equals("0")?"N":"S";	
							log.debug("habilitado: " + habilitado);
							
							
							try {
								//consultar tipoValidação
								dadosBusca = consultaBs.consultarTipoValidacao(new Model().add("CODFILIAL", consultaInfo.getCodigoFilial()));
								dadosBusca.add("HABILITADO", habilitado);
								dadosBusca.add("BLOQUEIA", habilitado.equals("N")?"S":"N");
								dadosBusca.add("CODCLI", dadosCliente.getStr("codcli"));
								dadosBusca.add("CODFILIAL", consultaInfo.getCodigoFilial());
								dadosBusca.add("validarclisefaz", dadosCliente.getStr("validarclisefaz"));
								
								log.debug("HABILITADO: "+ habilitado);
								log.debug("BLOQUEIA: " + (habilitado.equals("N")?"S":"N").toString());
								log.debug("CODCLI: " + dadosCliente.getStr("codcli"));
								log.debug("CODFILIAL: " + consultaInfo.getCodigoFilial());
								log.debug("validarclisefaz: " + dadosCliente.getStr("validarclisefaz"));
								
								consultaBs.atualizarCliente(dadosBusca);
								log.debug("Atualizado situação do cliente com retorno");
								
							} catch (Exception e) {
								// A failed update is only logged; the response is still built from
								// the registry reply.
								log.error("Erro ao tentar atualizar situação cliente: {}", e);
							}
							
							resposta = new RespostaConsultaCadastro();

							resposta.setStatus(Integer.parseInt(retConsCad.getInfCons().getCStat()));
							resposta.setDescricao(retConsCad.getInfCons().getXMotivo());
							resposta.setHabilitado(habilitado);
							return gerarXmlRetorno(resposta, consultaInfo);
						} else {
							// The reply had no infCons block.
							resposta = new RespostaConsultaCadastro();
							resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.NAO_RETONOUDADOS_WEB_SERVICE.getCodigo()));
							resposta.setDescricao(StatusErroConsultaCadastro.NAO_RETONOUDADOS_WEB_SERVICE.getMensagem());
							resposta.setHabilitado("N");
							return gerarXmlRetorno(resposta, consultaInfo);
						}
						
					} else {
						// Reached when getService found no URI.
						resposta = new RespostaConsultaCadastro();
						resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.URL_WEBSERVICE_NAO_INFORMADO.getCodigo()));
						resposta.setDescricao(StatusErroConsultaCadastro.URL_WEBSERVICE_NAO_INFORMADO.getMensagem());
						resposta.setHabilitado("N");
						return gerarXmlRetorno(resposta, consultaInfo);
					}
				} catch (ErroHttpException e) {
					// Each lookup failure maps to its own status, always with 'N'. HTTP errors
					// pass their message through; certificate and other errors use fixed messages.
					resposta = new RespostaConsultaCadastro();
					resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.CONSUMIR_WEB_SERVICE.getCodigo()));
					resposta.setDescricao(e.getMessage());
					resposta.setHabilitado("N");
					return gerarXmlRetorno(resposta, consultaInfo);

				} catch (ErroCertificadoException e) {
					resposta = new RespostaConsultaCadastro();
					resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.CERTIFICADO_NAO_LOCALIZADO.getCodigo()));
					resposta.setDescricao(StatusErroConsultaCadastro.CERTIFICADO_NAO_LOCALIZADO.getMensagem());
					resposta.setHabilitado("N");
					return gerarXmlRetorno(resposta, consultaInfo);
				} catch (Exception e) {
					resposta = new RespostaConsultaCadastro();
					resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.CONSUMIR_WEB_SERVICE.getCodigo()));
					resposta.setDescricao(StatusErroConsultaCadastro.CONSUMIR_WEB_SERVICE.getMensagem());
					resposta.setHabilitado("N");
					return gerarXmlRetorno(resposta, consultaInfo);
				}
			}
		} catch (ErroHttpException e) {
			// Failures outside the inner lookup try end here; the two handlers below report the
			// client as enabled ('S').
			resposta = new RespostaConsultaCadastro();
			resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.CONSUMIR_WEB_SERVICE.getCodigo()));
			resposta.setDescricao(e.getMessage());
			resposta.setHabilitado("N");
			return gerarXmlRetorno(resposta, consultaInfo);
		} catch (ConsultaCadastroException ex) {
			resposta = new RespostaConsultaCadastro();
			resposta.setStatus(Integer.parseInt(ex.getErro().getCodigo()));
			resposta.setDescricao(ex.getErro().getMensagem());
			resposta.setHabilitado("S");
			return gerarXmlRetorno(resposta, consultaInfo);
		} catch (Exception ex) {
			resposta = new RespostaConsultaCadastro();
			resposta.setStatus(Integer.parseInt(StatusErroConsultaCadastro.CONSULTA_CADASTRO_CLIENTE.getCodigo()));
			resposta.setDescricao(StatusErroConsultaCadastro.CONSULTA_CADASTRO_CLIENTE.getMensagem());
			resposta.setHabilitado("S");
			return gerarXmlRetorno(resposta, consultaInfo);
		}
	}

	/**
	 * Builds and sends one registry query from a Model holding estado, ambiente, codigofilial,
	 * tipoconsulta and valor. Returns null when no URI is configured, without building a request.
	 */
	private TRetConsCad consultarCadastro(Model dadosCliente) {
		TConsCad consulta = new TConsCad();
		InfCons informacao = new InfCons();

		NfeConsultaCadastro nfeConsultaCadastro = this.getService(dadosCliente);

		if (StringUtilsCustom.isEmpty(nfeConsultaCadastro.getUri())) {
			return null;
		}

		consulta.setVersao(nfeConsultaCadastro.getVersao());
		informacao.setXServ("CONS-CAD");
		TUfCons estado = TUfCons.fromValue(dadosCliente.getStr("estado"));
		informacao.setUF(estado);
		// Exactly one of CNPJ, CPF or IE is set; any tipoconsulta other than CNPJ or CPF falls
		// back to IE.
		if (dadosCliente.getInt("tipoconsulta") == TipoConsultaCadastro.CNPJ.getCodigo()) {
			informacao.setCNPJ(dadosCliente.getStr("valor"));
		} else if (dadosCliente.getInt("tipoconsulta") == TipoConsultaCadastro.CPF.getCodigo()){
			informacao.setCPF(dadosCliente.getStr("valor"));
		} else {
			informacao.setIE(dadosCliente.getStr("valor"));
		}

		consulta.setInfCons(informacao);
		String xml = prepararParaEnvio(consulta);

		log.debug("Xml de consulta retornado : "+xml);

		return this.consultaCadastroContribuinte(nfeConsultaCadastro, xml, estado,dadosCliente);

	}

	/**
	 * Wraps the XML in the message envelope, sends it, maps transport failures to exceptions and
	 * parses the reply.
	 */
	private TRetConsCad consultaCadastroContribuinte(NfeConsultaCadastro ssi, String xml, TUfCons estado,Model dadosCliente) {

		// For MT the envelope is inserted with a different helper than for the other states.
		if ("MT".equals(estado.value())) {
			xml = XmlUtils.insertNfeDadosMsgCadastro(xml, ssi.getHeaderXmlns());
		} else {
			xml = XmlUtils.insertNfeDadosMsgTag(xml, ssi.getHeaderXmlns());
		}

		StringResult result = new StringResult();
		try {
			sefazRequest.execute(ssi, xml, result);
		} catch (ErroCertificadoException e) {
			// Certificate errors are rethrown as their own type so that consultar can report
			// CERTIFICADO_NAO_LOCALIZADO.
			throw new ErroCertificadoException(e);
		} catch (Exception e) {
			String HTTP_404 = "404";
			String HTTP_500 = "500";
			// A message containing '404' or '500' is replaced with a fixed hint to check the
			// WebService address or the service's availability. Other errors are logged and
			// rethrown with their original message appended.
			if (e.getMessage().contains(HTTP_404) || e.getMessage().contains(HTTP_500)) {
				String mensagem = "Não foi possível comunicar com a Sefaz! Verifique se o endereço de WebService de Recepção de Evento nas configurações do Servidor NF-e está correto ou a disponibilidade do serviço por parte da Sefaz.";
				throw new ErroHttpException(mensagem);
			} else {
				log.error("Erro ao consumir Webservice: ", e);
			}
			throw new ErroHttpException("Erro ao consumir Webservice: " + e.getMessage());
		}


		// Strips the result wrapper tags so that the remaining XML can be unmarshalled directly
		// into TRetConsCad.
		String xmlResult = XmlUtils.removeConsultaCadastroResultTag(XmlUtils.remove2ResultNfeTag(result.toString()));
		log.info(xmlResult);

		try {
			// The raw reply is recorded before parsing, so it is kept even if unmarshalling fails;
			// a failure in either step becomes a RuntimeException.
			consultaBs.inserirLog(dadosCliente,xmlResult);
			return unMarshal(xmlResult);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Parses XML with the shared context and returns the JAXBElement's value, cast to the caller's
	 * type. The cast is unchecked, so a mismatched T fails at the caller's assignment.
	 */
	public <T> T unMarshal(String xml) {

		try {
			Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));

			return (T) ((JAXBElement<?>) unmarshal).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Maps 'P' to production and any other value to homologation, then resolves the URI from the
	 * state name and environment code. The request descriptor also carries the state's IBGE code
	 * and the branch.
	 */
	private NfeConsultaCadastro getService(Model dadosCliente) {

		log.debug("Dados de busca da URI: " + dadosCliente.toString());
		
		TUf estado = TUf.fromValue(dadosCliente.getStr("estado"));
		TipoAmbiente ambiente = dadosCliente.getStr("ambiente").equals("P") ? TipoAmbiente.PRODUCAO : TipoAmbiente.HOMOLOGACAO;
		String uri = config.getConsultaCadastroUri(estado.name(), String.valueOf(ambiente.getCodigo()), TipoServico.NFE);

		return new NfeConsultaCadastro(uri, estado.getIbgeCode(),dadosCliente.getStr("codigofilial"));
	}

	private String prepararParaEnvio(TConsCad consCad) {
		try {
			StringResult result = new StringResult();

			// Wraps the request in the ObjectFactory's consCad root element; JAXB_FRAGMENT leaves
			// out the XML declaration.
			createMasheller().marshal(new ObjectFactory().createConsCad(consCad), result);

			return result.toString();
		} catch (JAXBException ex) {
			log.error(ex.getMessage(),ex);
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.SERIALIZAR_XML_RETORNO);
		}
	}

	/**
	 * Creates a fresh marshaller from the shared context on every call.
	 */
	private Marshaller createMasheller() throws JAXBException, PropertyException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
		return marshaller;
	}
	
	/**
	 * Loads the stored client and converts it into the lookup Model: tipoParamConsultaCadastro
	 * CPF_CNPJ uses the cnpjCpf field, and any other value uses ie.
	 */
	private Model getDadosCliente (Model model) {
	
		Model dadosCliente = new Model();
		Model retorno = new Model();
		
		dadosCliente = consultaBs.consultarDadosCliente(model);

		if (model.getInt("tipoParamConsultaCadastro") == DocfiscalEnums.TipoParamConsultaCadastro.CPF_CNPJ.getCodigo()) {

			if (!StringUtilsCustom.hasText(dadosCliente.getStr("cnpjCpf"))) {
				log.error("Inconsistência nos dados da consulta");
				throw new ConsultaCadastroException(StatusErroConsultaCadastro.CNPJ_CPJ_INVALIDO);
			}

			// More than 11 digits counts as CNPJ, otherwise CPF: 14 digits gives CNPJ, 11 gives
			// CPF, and a shorter count such as 9 is still sent as CPF.
			if (StringUtilsCustom.removeNonNumber(dadosCliente.getStr("cnpjCpf")).length() > 11) {
				retorno.add("valor", StringUtilsCustom.removeNonNumber(dadosCliente.getStr("cnpjCpf")));
				retorno.add("tipoconsulta", TipoConsultaCadastro.CNPJ);
			} else {
				retorno.add("valor", StringUtilsCustom.removeNonNumber(dadosCliente.getStr("cnpjCpf")));
				retorno.add("tipoconsulta", TipoConsultaCadastro.CPF);
			}

		} else {

			if (!StringUtilsCustom.hasText(dadosCliente.getStr("ie"))) {
				log.error("Inconsistência nos dados da consulta");
				throw new ConsultaCadastroException(StatusErroConsultaCadastro.IE_INVALIDO);
			}
			
			// The 'ISE' prefix marks an exempt client; no valor is set, and consultar then skips
			// the registry.
			if (dadosCliente.getStr("ie").startsWith("ISE")) {
				retorno.add("tipoconsulta", TipoConsultaCadastro.IE_ISENTO);
			} else {
				retorno.add("valor", StringUtilsCustom.removeNonNumber(dadosCliente.getStr("ie")));
				retorno.add("tipoconsulta", TipoConsultaCadastro.IE);
			}
		}

		// Copies the remaining keys that consultar and the lookup read, renaming codigoFilial to
		// codigofilial.
		retorno.add("codigofilial", dadosCliente.getStr("codigoFilial"));
		retorno.add("estado", dadosCliente.getStr("estado"));
		retorno.add("serialcertificado", dadosCliente.getStr("serialcertificado"));
		retorno.add("ambiente",dadosCliente.getStr("ambiente"));
		retorno.add("codcli", dadosCliente.getStr("codcli"));
		retorno.add("validarclisefaz", dadosCliente.getStr("validarclisefaz"));

		
		// A document with no digits, such as 'ABC', passes the hasText checks above but is
		// rejected here. The CNPJ_CPJ_INVALIDO code is used for an IE as well.
		if (retorno.getInt("tipoconsulta") != TipoConsultaCadastro.IE_ISENTO.getCodigo()) {
			String valorConsulta = StringUtilsCustom.removeNonNumber(retorno.getStr("valor"));
			if(!StringUtilsCustom.hasText(valorConsulta)) {
				log.error("Inconsistência nos dados da consulta");
				throw new ConsultaCadastroException(StatusErroConsultaCadastro.CNPJ_CPJ_INVALIDO);
			}
		}
		
		return retorno;
		
	}

	/**
	 * Marshals the response with its own JAXB context, strips invalid characters and the XML
	 * header, and prefixes the service code, giving '7|<...>' for service code 7. Any failure
	 * becomes SERIALIZAR_XML_RETORNO.
	 */
	private String gerarXmlRetorno(RespostaConsultaCadastro resposta,ConsultaCadastroContribuinteInfo info) {
		try {

			JAXBContext context = JAXBContext.newInstance(RespostaConsultaCadastro.class);
			StringResult result = new StringResult();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
			marshaller.marshal(resposta, result);
			String xml = XmlUtils.removeInvalidCharacters(result.toString());
			xml = XmlUtils.removeXmlHeader(xml);

			return String.format("%s|%s", info.getCodigoServico(), xml);
		} catch (Exception ex) {
			log.error("Erro ao serializar arquivo de retorno", ex);
			throw new ConsultaCadastroException(StatusErroConsultaCadastro.SERIALIZAR_XML_RETORNO);
		}

	}

}

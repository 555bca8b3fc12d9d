/*
 * Exposes the configuration screen's HTTP endpoints under the "configuracao" path. Almost all of
 * them are POST handlers that pass the request Model to the injected ConfiguracaoBs and return its
 * Model or ListModel as the JSON body. Save handlers call bs in a fixed order (validate or test,
 * persist, then restart or save related data) and report the outcome through a "return" or
 * "retorno" flag. Two GET handlers stream zip downloads straight into the servlet response: one
 * packs encrypted configuration, certificate and web-service data, and the other lets bs write the
 * log files. The controller's only state is bs and the logger, and a few handlers build small
 * results or fixed lists themselves.
 */
package br.com.miletix.docfiscal.service.configuracao;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.CryptUtil;
import br.com.miletix.docfiscal.framework.util.ModelWrapper;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.SystemUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StreamUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

@Controller
@RequestMapping(value = "configuracao")
public class ConfiguracaoFs extends DocfiscalFrontServiceControler {

	private static final Logger log = LoggerFactory.getLogger(ConfiguracaoFs.class);
	
	/**
	 * Business service behind most handlers. The controller adds at most key wrapping, label
	 * building or exception-to-flag conversion around its calls.
	 */
	@Autowired
	private ConfiguracaoBs bs;

	/**
	 * Persists first and restarts second, so the restarted services start with the new values. Any
	 * exception, including one from the restart after the save has already happened, becomes a
	 * PCFException with code GENERAL that carries only the original message.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarConfiguracao", method = RequestMethod.POST)
	public Model salvarConfiguracao(@RequestBody Model model){
		try{
			bs.atualizarConfiguracao(model);
			bs.reiniciarServicos();
			return Models.newModel().add("return", true);
		}catch(Exception e){
			throw new PCFException(ModelError.GENERAL, e.getMessage());
		}
	}
	
	/**
	 * Same persistence as salvarConfiguracao but with no restart, so the new values take effect
	 * only when the services next restart.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarProxy", method = RequestMethod.POST)
	public Model salvarProxy(@RequestBody Model model){
		try{
			bs.atualizarConfiguracao(model);
			return Models.newModel().add("return", true);
		}catch(Exception e){
			throw new PCFException(ModelError.GENERAL, e.getMessage());
		}
	}
	
	/**
	 * The connection test runs before anything is saved, so a bad connection that throws
	 * SQLException leaves the stored configuration untouched. The "return" flag carries whatever
	 * initBancoDeDados yields after the restart. An SQLException from any step is logged and
	 * returned as return=false with its message, while other exceptions propagate to the
	 * framework.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarConfiguracaoBancoDados", method = RequestMethod.POST)
	public Model salvarConfiguracaoBancoDados(@RequestBody Model model) {
		try {
			log.debug("Testando conexão: {}", model);
			bs.testarConexaoBancoDados(model);
			bs.atualizarConfiguracao(model);
			bs.reiniciarServicos();
			return Models.newModel().add("return", bs.initBancoDeDados());
		} catch (SQLException e) {
			log.error("Falha ao salvar configurações de conexão com o banco.", e);
			Model resp = Models.newModel().add("return", false).add("msg", e.getMessage());
			return resp;
		}
	}

	/**
	 * When cadastroWSValido rejects the params, nothing is written and the result is return=false.
	 * Otherwise the web-service addresses, the general configuration and the contingency type are
	 * saved in that order from the same params.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarConfiguracaoEnderecoWebservicesNfe", method = RequestMethod.POST)
	public Model salvarConfiguracaoEnderecoWebservicesNfe(@RequestBody Model params) {
		if (bs.cadastroWSValido(params)) {
			bs.atualizarWs(params);
			bs.atualizarConfiguracao(params);
			bs.salvarTipoContingencia(params);
			return new Model().add("return", true);
		}
		return Models.newModel().add("return", false);
	}

	/**
	 * Same flow as the NF-e variant: validate, then save the web-service addresses, the
	 * configuration and the contingency type from one params Model.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarConfiguracaoEnderecoWebservicesCte", method = RequestMethod.POST)
	public Model salvarConfiguracaoEnderecoWebservicesCte(@RequestBody Model params) {
		if (bs.cadastroWSValido(params)) {
			bs.atualizarWs(params);
			bs.atualizarConfiguracao(params);
			bs.salvarTipoContingencia(params);
			return new Model().add("return", true);
		}
		return Models.newModel().add("return", false);
	}

	/**
	 * Unlike the NF-e and CT-e variants, this handler saves no contingency type; it stores only
	 * the web-service addresses and the configuration.
	 */
	@ResponseBody
	@RequestMapping(value = "salvarConfiguracaoEnderecoWebservicesMdfe", method = RequestMethod.POST)
	public Model salvarConfiguracaoEnderecoWebservicesMdfe(@RequestBody Model params) {
		if (bs.cadastroWSValido(params)) {
			bs.atualizarWs(params);
			bs.atualizarConfiguracao(params);
			return new Model().add("return", true);
		}
		return Models.newModel().add("return", false);
	}

	/**
	 * Only tests the connection and never saves. The flag key here is "retorno", not the "return"
	 * key the save handler uses. Any exception becomes retorno=false plus its message instead of
	 * an error response.
	 */
	@ResponseBody
	@RequestMapping(value = "testarConexaoBancoDados", method = RequestMethod.POST)
	public Model testarConexaoBancoDados(@RequestBody Model model) {
		try {
			log.debug("Testando conexão: {}", model);
			bs.testarConexaoBancoDados(model);
			log.debug("Testando conexão: {}", model);
			return Models.newModel().add("retorno", true);
		} catch (Exception e) {
			String msg = e.getMessage();
			log.debug(msg);
			return Models.newModel().add("retorno", false).add("msg", msg);
		}
	}

	@ResponseBody
	@RequestMapping(value = "buscarConfiguracoesBancoDados", method = RequestMethod.POST)
	public Model buscarConfiguracoesBancoDados() {
		return bs.getConfiguracaoBancoDados();
	}

	/**
	 * Filtering happens entirely in bs, based on the fields of the request params.
	 */
	@ResponseBody
	@RequestMapping(value = "obterWs", method = RequestMethod.POST)
	public Model obterWs(@RequestBody Model params) {
		return bs.listarWebservicesPorAmbienteEstadoServico(params);
	}

	@ResponseBody
	@RequestMapping(value = "estados", method = RequestMethod.POST)
	public ListModel obterEstados() {
		return bs.obterEstados();
	}

	@ResponseBody
	@RequestMapping(value = "ambientes", method = RequestMethod.POST)
	public ListModel obterAmbientes() {
		return bs.obterAmbientes();
	}

	@ResponseBody
	@RequestMapping(value = "servicos", method = RequestMethod.POST)
	public ListModel obterServicos() {
		return bs.listarServicos();
	}

	/**
	 * Returns bs's list unchanged; the bs method name keeps its odd capitalisation.
	 */
	@ResponseBody
	@RequestMapping(value="listarIPNFe", method = RequestMethod.POST)
	public ListModel obterListaIPNFe() {
		return bs.getLIstaIPNFe();
	}

	@ResponseBody
	@RequestMapping(value = "obterConfiguracoes", method = RequestMethod.POST)
	public Model obterConfiguracoes() {
		return bs.getConfiguracoes();
	}

	/**
	 * The bs result is wrapped in a ModelWrapper before its fields are read. For example, when
	 * "servico" equals the CT-e code string, the value of "tipocontingenciacte" is copied; for any
	 * other service, "tipocontingencia" is used. The value is written into the request model,
	 * which is echoed back, so the caller's other fields return unchanged.
	 */
	@ResponseBody
	@RequestMapping(value = "obterTipoContingenciaPorEstado", method = RequestMethod.POST)
	public Model obterTipoContingenciaPorEstado(@RequestBody Model model) {
		Model contingenciaEstado = new ModelWrapper(bs.obterTipoContingenciaPorEstado(model));
		if (model.getStr("servico").equals(DocfiscalEnums.TipoServico.CTE.getCodigoStr())) {
			model.add("tipocontingencia", contingenciaEstado.getStr("tipocontingenciacte"));
		} else {
			model.add("tipocontingencia", contingenciaEstado.getStr("tipocontingencia"));
		}
		return model;
	}

	/**
	 * Milliseconds since the epoch on the server clock, which lets the client compare its own time
	 * with the server's.
	 */
	@ResponseBody
	@RequestMapping(value = "obterTimeInMillis", method = RequestMethod.POST)
	public Model obterTimeInMillis() {
		return Models.newModel().add("data", Calendar.getInstance().getTimeInMillis());
	}

	/**
	 * The status URI is computed by bs and stored in the same model before the query, so
	 * consultarStatusNfe receives it there; any "uri" the client sent is overwritten.
	 */
	@ResponseBody
	@RequestMapping(value = "consultarStatus", method = RequestMethod.POST)
	public Model consultarStatus(@RequestBody Model model) {
		model.add("uri", bs.getConsultaStatusUri(model));
		return bs.consultarStatusNfe(model);
	}

	/**
	 * Writes the archive directly to the servlet output stream and returns a bodiless
	 * ResponseEntity with OK. The archive has three text entries, each encrypted with CryptUtil:
	 * the configuration as JSON, the certificate file as Base64, and the web-service list as JSON.
	 * An IOException, such as an unreadable certificate path, is rethrown unchecked.
	 */
	@Transactional(readOnly=true)
	@RequestMapping(value = "/configuracoes.zip", method = RequestMethod.GET)
	public ResponseEntity<byte[]> exportar(HttpServletResponse resp) {
		ServletOutputStream respOut = null;
		ZipOutputStream respOutZip = null;
		try {
			respOut = resp.getOutputStream();
			respOutZip = new ZipOutputStream(respOut);
			
			ZipEntry config = new ZipEntry("configuracoes");
			ZipEntry cert = new ZipEntry("certificado.pfx");
			ZipEntry webservices = new ZipEntry("webservices");
			ObjectMapper mapper = new ObjectMapper();
			// Jackson 1 (codehaus) serialises the Model returned by bs to a JSON string before it
			// is encrypted.
			String configs = mapper.writeValueAsString(bs.getConfiguracoes());
			configs = CryptUtil.criptografar(configs);
			this.addZipEntry(respOutZip, config, configs);
			
			// The whole certificate file is read into memory and Base64-encoded, because CryptUtil
			// works on strings. As a result, "certificado.pfx" in the zip holds encrypted text,
			// not the raw binary file.
			String certificado = CryptUtil.criptografar(java.util.Base64.getEncoder().encodeToString(FileUtils.readFileToByteArray(new File(bs.getCertificadoPath()))));
			this.addZipEntry(respOutZip, cert, certificado);
			
			String ws = mapper.writeValueAsString(bs.listarWebservices());
			ws = CryptUtil.criptografar(ws);
			this.addZipEntry(respOutZip, webservices, ws);

			resp.addHeader("Content-Type", "application/zip");
			resp.setHeader("Content-Disposition", "attachment; filename=PCNFC-e-config.zip");
			return new ResponseEntity<>(HttpStatus.OK);
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
		    close(respOutZip);
			close(respOut);
		}
	}
	
	/**
	 * Opens the entry, copies the string as UTF-8 bytes and closes the entry. Calls must run one
	 * after another, because a ZipOutputStream accepts data for only one open entry at a time. The
	 * parameter names come from the first caller but apply to every entry.
	 */
	private void addZipEntry(ZipOutputStream respOutZip, ZipEntry config, String configs) throws IOException, JsonGenerationException, JsonMappingException {
		respOutZip.putNextEntry(config);
		StreamUtils.copy(configs, Charset.forName("UTF-8"), respOutZip);
		respOutZip.closeEntry();
	}

	/**
	 * Null-tolerant close that turns IOException into an unchecked exception. When called from a
	 * finally block, a thrown exception replaces any exception already propagating.
	 */
	private void close(Closeable out) {
		if (out != null ) {
			try {
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Expects a multipart part named "file". When it is absent, the result is resultado=false and
	 * bs is never called; otherwise bs imports the configuration from the uploaded file and builds
	 * the response.
	 */
	@ResponseBody
	@RequestMapping(value = "uploadConfiguracoes", method = RequestMethod.POST)
	public Model uploadConfiguracoes( 
            MultipartHttpServletRequest request) throws Throwable {
		MultipartFile multipartFile = request.getFile("file");
		if (multipartFile == null) {
			return Models.newModel().add("resultado", false);
		}
		return bs.importarConfiguracoes(multipartFile);
	}
	
	/**
	 * Same upload contract as uploadConfiguracoes: part "file" is required, and resultado=false is
	 * returned without touching bs when it is missing.
	 */
	@ResponseBody
	@RequestMapping(value = "uploadcertificado", method = RequestMethod.POST)
	public Model uploadCertificado( 
            MultipartHttpServletRequest request) throws Throwable {
		MultipartFile multipartFile = request.getFile("file");
		if (multipartFile == null) {
			return Models.newModel().add("resultado", false);
		}
		return bs.uploadCertificado(multipartFile);
	}
	
	/**
	 * bs writes the log archive itself into respOut. Any exception is logged and rethrown as a
	 * PCFException with code WRITE_FILE. respOutZip stays null here, so only respOut is actually
	 * closed.
	 */
	@Transactional(readOnly=true)
	@RequestMapping(value = "/log.zip", method = RequestMethod.GET)
	public ResponseEntity<byte[]> exportarLog(HttpServletResponse resp) {
		ServletOutputStream respOut = null;
		ZipOutputStream respOutZip = null;
		try {
			respOut = resp.getOutputStream();
			bs.obterArquivosLog(respOut);

			resp.addHeader("Content-Type", "application/zip");
			resp.setHeader("Content-Disposition", "attachment; filename=log.zip");
			return new ResponseEntity<>(HttpStatus.OK);
		} catch(Exception e) {
			log.error("Erro ao exportar log.", e);
			throw new PCFException(ModelError.WRITE_FILE, e.getMessage());
		}  finally {
		    close(respOutZip);
			close(respOut);
		}
	}
	
	@ResponseBody
	@RequestMapping(value="listarCertificado", method = RequestMethod.POST)
	public ListModel listarCertificado() {
		return bs.listarCertificado();
	}
	
	@ResponseBody
	@RequestMapping(value="verificarInstalacao", method = RequestMethod.POST)
	public Model verificarInstalacao() {
		return bs.verificarInstalacao();
	}
	
	@ResponseBody
	@RequestMapping(value="excluirCertificado", method = RequestMethod.POST)
	public Model excluirCertificado(@RequestBody Model model) {
		return bs.excluirCertificado(model);
	}
	
	@ResponseBody
	@RequestMapping(value = "obterTiposContingencia", method = RequestMethod.POST)
	public ListModel obterTiposContingencia() {
		return bs.listarTiposContingencia();
	}

	/**
	 * Adds a display label to every branch in bs's list in place. For example, codigo "1" and
	 * descricao "Centro" yield "1 - Centro"; a missing field shows as "null" through string
	 * concatenation.
	 */
	@ResponseBody
	@RequestMapping(value = "listarFilial", method = RequestMethod.POST)
	public ListModel listarFilial() {
		ListModel listaFiliais = bs.listarFilial();
		for (Model model : listaFiliais) {
			model.add("codigoDescricao", model.getStr("codigo") + " - " + model.getStr("descricao"));
		}
		return listaFiliais;
	}

	@ResponseBody
	@RequestMapping(value = "carregarParametros", method = RequestMethod.POST)
	public Model carregarParametros() {
		return bs.carregarParametros();
	}

	/**
	 * Shares its bs call with recuperarVersaoServico, so both routes return the same Model.
	 */
	@ResponseBody
	@RequestMapping(value = "consultarVersao", method = RequestMethod.POST)
	public Model consultarVersao() {
		return bs.recuperarVersaoModel();
	}

	@ResponseBody
	@RequestMapping(value = "recuperarHora", method = RequestMethod.POST)
	public Model recuperarHora() {
		return bs.recuperarHorarios();
	}

	@ResponseBody
	@RequestMapping(value = "salvarConfiguracaoCertificado", method = RequestMethod.POST)
	public Model salvarConfiguracaoCertificado(@RequestBody Model model){
		try{
			return bs.atualizarCertificadoFilial(model);
		}catch(PCFException e){
			return new Model().add("return", false).add("errorMessage", e.getDetails());
		}
	}

	@ResponseBody
	@RequestMapping(value = "/recuperarDataAtivacao", method = RequestMethod.POST)
	public Model recuperarDataAtivacao() {
		return bs.recuperarDataAtivacao();
	}

	/**
	 * A new SimpleDateFormat is created on each call because that class is not thread-safe to
	 * share between requests. The pattern gives a two-digit day and month and a four-digit year,
	 * separated by slashes.
	 */
	@ResponseBody
	@RequestMapping(value = "/recuperarDataBuscaDocs", method = RequestMethod.POST)
	public Model recuperarDataBuscaDocs() {
		Date data = bs.recuperarDataBuscaDocs();
		String informacao = new SimpleDateFormat("dd/MM/yyyy").format(data);
		return Models.newModel().add("data", informacao);
	}

	@ResponseBody
	@RequestMapping(value = "/consultarTotalNota", method = RequestMethod.POST)
	public Model consultarTotalNota() {
		return bs.consultarTotalNotaNfe();
	}

	@ResponseBody
	@RequestMapping(value = "/consultarTotalCte", method = RequestMethod.POST)
	public Model consultarTotalCte() {
		return bs.consultarTotalCte();
	}

	@ResponseBody
	@RequestMapping(value = "/consultarTotalCceCte", method = RequestMethod.POST)
	public Model consultarTotalCceCte() {
		return bs.consultarTotalCceCte();
	}

	@ResponseBody
	@RequestMapping(value = "/consultarTotalCceNfe", method = RequestMethod.POST)
	public Model consultarTotalCceNfe() {
		return bs.consultarTotalCceNfe();
	}

	@ResponseBody
	@RequestMapping(value = "/verificarServicosHabilitados", method = RequestMethod.POST)
	public Model verificarServicosHabilitados() {
		return bs.obterServicosHabilitados();
	}

	@ResponseBody
	@RequestMapping(value = "/consultarTotalMdfe", method = RequestMethod.POST)
	public Model consultarTotalMdfe() {
		return bs.consultarTotalMdfe();
	}

	@ResponseBody
	@RequestMapping(value = "/possuiConexaoInternet", method = RequestMethod.POST)
	public Model possuiConexaoInternet() {
		return bs.possuiConexaoInternet();
	}

	@ResponseBody
	@RequestMapping(value = "/recuperarVersaoServico", method = RequestMethod.POST)
	public Model recuperarVersaoServico() {
		return bs.recuperarVersaoModel();
	}

	@ResponseBody
	@RequestMapping(value = "/recuperarVersaoDisponivel", method = RequestMethod.POST)
	public Model recuperarVersaoDisponivel() {
		return bs.recuperarVersaoDisponivel();
	}

	@ResponseBody
	@RequestMapping(value = "/recuperarVersaoSefaz", method = RequestMethod.POST)
	public Model recuperarVersaoSefaz() {
		return bs.recuperarVersaoSefaz();
	}

	@ResponseBody
	@RequestMapping(value = "/servicoEmailEstaAtivo", method = RequestMethod.POST)
	public Model servicoEmailEstaAtivo() {
		return bs.servicoEmailEstaAtivo();
	}

	@ResponseBody
	@RequestMapping(value = "/modoDebugEstaAtivo", method = RequestMethod.POST)
	public Model modoDebugEstaAtivo() {
		return bs.modoDebugEstaAtivo();
	}

	/**
	 * The Java method name differs from its route, and ativarServicoContingenciaAutomatica calls
	 * it directly to read the current state.
	 */
	@ResponseBody
	@RequestMapping(value = "/modoContingenciaEstaAtiva", method = RequestMethod.POST)
	public Model modoContingenciaAtiva() {
		return bs.servicoContingenciaAtivo();		
	}

	/**
	 * Wraps the bs flag under "ativo"; unlike most handlers here, it uses neither "return" nor
	 * "resultado".
	 */
	@ResponseBody
	@RequestMapping(value = "/servicosEstaoAtivos", method = RequestMethod.POST)
	public Model servicosEstaoAtivos() {
		Model model = Models.newModel();
		model.add("ativo", bs.servidorAtivo());
		return model;		
	}

	@ResponseBody
	@RequestMapping(value = "/ativarServicos", method = RequestMethod.POST)
	public Model ativarServicos(@RequestBody Model params) {
		return bs.ativarServicos(params.getBoo("ativar"));
	}

	/**
	 * Reads the current state from the "resultado" key of modoContingenciaAtiva and calls bs only
	 * when the requested state differs. "jaAtivo" reports the state before any change. For
	 * example, a request with ativar=true while jaAtivo is false triggers bs and still answers
	 * jaAtivo=false.
	 */
	@ResponseBody
	@RequestMapping(value = "/ativarServicoContingencia", method = RequestMethod.POST)
	public Model ativarServicoContingenciaAutomatica(@RequestBody Model params) {
		Boolean ativar = params.getBoo("ativar");
		Boolean jaAtivo = this.modoContingenciaAtiva().getBoo("resultado");
		Model model = Models.newModel().add("jaAtivo", jaAtivo);
		if (ativar != jaAtivo) {
			bs.ativarServicoContingenciaAutomatica(ativar);
		}
		return model;
	}

	/**
	 * Same toggle pattern as contingency, but both flags are unboxed into primitives before they
	 * are compared.
	 */
	@ResponseBody
	@RequestMapping(value = "/ativarModoDebug", method = RequestMethod.POST)
	public Model ativarModoDebug(@RequestBody Model params) {
		boolean ativar = params.getBoo("ativar");
		boolean jaAtivo = this.modoDebugEstaAtivo().getBoo("resultado");
		Model model = Models.newModel().add("jaAtivo", jaAtivo);
		if (ativar != jaAtivo) {
			bs.ativarServicoDebug(ativar);
		}
		return model;
	}

	/**
	 * SystemUtils reports the operating system of the server JVM, not of the browser making the
	 * request.
	 */
	@ResponseBody
	@RequestMapping(value = "/verficarSoWindows", method = RequestMethod.POST)
	public Model verficarSoWindows() {
		return Models.newModel().add("isWindows", SystemUtils.IS_OS_WINDOWS);
	}

	@ResponseBody
	@RequestMapping(value = "/buscarCertificadosInstalados", method = RequestMethod.POST)
	public ListModel buscarCertificadosInstalados() {
		return bs.buscarCertificadosInstalados();
	}

	/**
	 * bs's validation result is wrapped under "return", rather than returned as a Model from bs.
	 */
	@ResponseBody
	@RequestMapping(value = "/validarServicosHabilitados", method = RequestMethod.POST)
	public Model validarServicosHabilitados() {
		return Models.newModel().add("return", bs.validarServicosHabilitados());
	}
	
	@ResponseBody
	@RequestMapping(value = "/gerarCacerts", method = RequestMethod.POST)
	public Model gerarCacerts() {
		return bs.gerarCacerts();
	}

	/**
	 * Any exception from the validation becomes return=false, with the message under "mensagem".
	 * This overload has a request body; the no-argument overload below is mapped to the separate
	 * "validarEmail" route.
	 */
	@ResponseBody
	@RequestMapping(value = "validarConfiguracaoEmail", method = RequestMethod.POST)
	public Model validarConfiguracaoEmail(@RequestBody Model model) {
		try {
			return Models.newModel().add("return", bs.validarConfiguracaoEmail(model));
		} catch (Exception e) {
			return Models.newModel().add("return", Boolean.FALSE).add("mensagem", e.getMessage());
		}
	}

	@ResponseBody
	@RequestMapping(value = "validarEnviarEmailTeste", method = RequestMethod.POST)
	public Model enviarEmailTeste(@RequestBody Model model){
		return bs.enviarEmailTeste(model);
	}
	@ResponseBody
	@RequestMapping(value = "validarEmail", method = RequestMethod.POST)
	public Model validarConfiguracaoEmail(){
		return bs.validarConfiguracaoEmail();
	}

	@ResponseBody
	@RequestMapping(value = "validarServicoDotNet", method = RequestMethod.POST)
	public Model validarServicoDotNetAtivo() {
		return bs.obterStatusServicoDotNet();
	}

	@ResponseBody
	@RequestMapping(value = "testarCertificado", method = RequestMethod.POST)
	public Model testarCertificado(@RequestBody Model model) {
		return bs.testarCertificado(model);
	}

	/**
	 * Combines the two socket port checks into one response under separate keys, calling bs once
	 * for each.
	 */
	@ResponseBody  
	@RequestMapping(value = "obterStatusPortaSocketServicosEmail", method = RequestMethod.POST)
	public Model obterStatusPortaSocketServicosEmail(){
		Model model = Models.newModel();
		model.add("mensagemPortaSocketEmail", bs.obterStatusPortaSocketEmail());
		model.add("mensagemPortaSocketServidor", bs.obterStatusPortaSocketNfe());
		return model;
	}

	@ResponseBody
	@RequestMapping(value = "obterOrdemProcessamentoNfe", method = RequestMethod.POST)
	public ListModel obterOrdemProcessamentoNfe() {
		return bs.obterOrdemProcessamentoNfe();
	}

	/**
	 * Unlike the other lookups, this handler is mapped to GET, so the current configuration dump
	 * can be fetched with a plain request.
	 */
	@ResponseBody
	@RequestMapping(value = "dumpConfig", method = RequestMethod.GET)
	public Model dumpConfig(){
		return bs.getCurrentConfigurationDump();
	}

	@ResponseBody
	@RequestMapping(value = "obterFiliaisEmailConfiguradoWinthor", method = RequestMethod.POST)
	public ListModel obterFiliaisEmailConfiguradoWinthor(){
		return bs.obterFiliaisEmailConfiguradoWinthor();
	}

	/**
	 * Only the "codigoFilial" field of the body reaches bs; any other fields the client sends are
	 * ignored.
	 */
	@ResponseBody
	@RequestMapping(value = "testarConfEmailWinthor", method = RequestMethod.POST)
	public Model testarConfEmailWinthor(@RequestBody Model filialTeste){
		return bs.testarConfiguracaoEmailWinthor(filialTeste.getStr("codigoFilial"));
	}

	/**
	 * Fixed list built without bs, in ascending order. Code 0 is labelled "Sem timeout", and every
	 * other entry uses its number as both the code and the description.
	 */
	@ResponseBody
	@RequestMapping(value = "listarLimiteTimeout", method = RequestMethod.POST)
	public ListModel listarLimiteTimeout() {
		ListModel listModel = new ListModel();
		listModel.add(Models.newModel().add("codigo", 0).add("descricao", "Sem timeout"));
		listModel.add(Models.newModel().add("codigo", 5).add("descricao", 5));
		listModel.add(Models.newModel().add("codigo", 10).add("descricao", 10));
		listModel.add(Models.newModel().add("codigo", 30).add("descricao", 30));
		listModel.add(Models.newModel().add("codigo", 60).add("descricao", 60));
		listModel.add(Models.newModel().add("codigo", 90).add("descricao", 90));
		listModel.add(Models.newModel().add("codigo", 180).add("descricao", 180));
		listModel.add(Models.newModel().add("codigo", 300).add("descricao", 300));
		return listModel;
	}

	@ResponseBody
	@RequestMapping(value = "calculoThreadProcessamentoNFe", method = RequestMethod.POST)
	public Model calculoThreadProcessamentoNFe() {
		return bs.calculoThreadProcessamentoNFe();		
	}
}

/*
 * Runs a one-time check of the licence and of the PCServer service guardian, then turns the
 * outcome into display messages. iniciarVerificacao is synchronized and returns at once in the dev
 * environment. Otherwise it reads the certifier application row from Oracle and stores its client
 * code. It then checks PCServer and then the licence service. Any exception is logged and
 * swallowed, and statusVerificado becomes true in every case. The two status objects are created
 * lazily and cached. getStatusMsg builds a model holding an exibirMsg flag and a list of
 * level/text entries. The shared Unirest client is shut down when the bean is destroyed.
 */
package br.com.miletix.docfiscal.licenca;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import com.mashape.unirest.http.Unirest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class LicencaBs extends BusinessService {

	/**
	 * Passed to the query as "versaoMinima" to filter certifier application rows.
	 */
	private final String VERSAO_MINIMA = "100";
	private StatusLicenca ultimoStatusLicenca;
	private StatusPCServer ultimoStatusPCServer;
	private boolean statusVerificado = false;
	private static final Logger logger = LoggerFactory.getLogger(LicencaBs.class);
	/**
	 * Client code taken from the first certifier row. It is the value handed to each status object
	 * when that object is first created.
	 */
	private long codCliPC;

	public synchronized void iniciarVerificacao() {
		ListModel appCertificador = Models.newListModel();
		try {
			// This first call creates and caches the PCServer status with the codCliPC held at
			// that moment, which is 0 on a fresh bean, because it runs before codCliPC is read.
			if (getStatusPCServer().isDevEnv()) {
				this.statusVerificado = true;
				return;
			}

			appCertificador = this.listOracle("listar-aplicativo-certificador.sql",
					Models.newModel().add("versaoMinima", VERSAO_MINIMA));

			// An empty result jumps to the catch block. Neither check then runs, and because
			// unverified status objects report active, the licence is treated as valid.
			if (CollectionUtils.isEmpty(appCertificador)) {
				throw new Exception("Nenhum dado de licença ou agente certificador encontrado!");
			}
			this.codCliPC = appCertificador.get(0).getInt("codclipc").intValue();

			// PCServer is checked before the licence. Its retries can take up to ten attempts
			// spaced ten seconds apart, and this whole synchronized method blocks during that
			// time.
			getStatusPCServer().verificar();
			if (!getStatusPCServer().isStatusAtivo()) {
				logger.debug(getStatusPCServer().toString());
				logger.debug("Há um problema de conectividade com o guardião de serviços PCServer.");
			}

			// Client code, database id and version from the same first row feed the hash that
			// StatusLicenca compares against the authenticator's reply.
			getStatusLicenca().verificar(appCertificador.get(0).getStr("codclipc"), appCertificador.get(0).getStr("idbanco"),
					appCertificador.get(0).getInt("versao"));
			if (!getStatusLicenca().isStatusAtivo()) {
				logger.debug(getStatusLicenca().toString());
				logger.debug("Há um problema de conectividade com o serviço de autenticação.");
			}
		} catch (Exception e) {
			logger.error("Erro ao buscar versao do agente certificador.", e);
		}
		this.statusVerificado = true;
	}

	/**
	 * Valid only when both checks report active. Each check also reports active before it has run.
	 */
	public boolean isStatusLicencaValido() {
		return this.getStatusLicenca().isStatusAtivo() && this.getStatusPCServer().isStatusAtivo();
	}

	public boolean isStatusVerificado() {
		return statusVerificado;
	}

	private StatusLicenca getStatusLicenca() {
		if (this.ultimoStatusLicenca == null) {
			this.ultimoStatusLicenca = new StatusLicenca(this.codCliPC);
		}
		return this.ultimoStatusLicenca;
	}

	private StatusPCServer getStatusPCServer() {
		if (this.ultimoStatusPCServer == null) {
			this.ultimoStatusPCServer = new StatusPCServer(this.codCliPC);
		}
		return this.ultimoStatusPCServer;
	}

	private String getMsgCabecalhoInativo() {
		return "<b>[PC - 1989] Seu servidor Docfiscal foi paralizado!</b><br/><br/>".concat("<b>Motivo:</b><br/>");
	}

	private String getMsgRodapeInativo() {
		return "<br/>".concat("Você pode encontrar mais detalhes sobre problemas de autenticação na ")
				.concat("<a href='http://kb.example/pages/viewpage.action?pageId=192106650' target='blank'>Base de conhecimento.</a>");
	}

	/**
	 * Adds the licence message and reports STATUS_FORA only when the licence is inactive;
	 * otherwise the list is left unchanged.
	 */
	private TipoStatus processarMsgAutenticacao(List<String> mensagens) {
		TipoStatus status = TipoStatus.STATUS_OK;
		if (!getStatusLicenca().isStatusAtivo()) {
			String msg = getStatusLicenca().getMsg();
			mensagens.add(msg);
			status = TipoStatus.STATUS_FORA;
		}
		return status;
	}

	private TipoStatus processarMsgPcServer(List<String> mensagens) {
		TipoStatus status = TipoStatus.STATUS_OK;
		if (!getStatusPCServer().isStatusAtivo()) {
			String msg = getStatusPCServer().getMsg();
			mensagens.add(msg);
			status = TipoStatus.STATUS_FORA;
		}
		return status;
	}

	/**
	 * Each item is followed by "<br/>"; an empty list gives "".
	 */
	private String listStringToStringHtml(List<String> lista) {
		String str = "";
		for (String item : lista) {
			str += item.concat("<br/>");
		}
		return str;
	}

	/**
	 * Before verification the result is an info entry telling the user to wait, with exibirMsg
	 * true. After verification, if both checks are active, no messages were collected, so the info
	 * text is "" and exibirMsg is false. Otherwise a danger entry is built. Example: licence down
	 * and PCServer fine gives header + licence message + "<br/>" + footer.
	 */
	public Model getStatusMsg() {
		boolean exibirMsg = false;
		List<String> mensagens = new ArrayList<>();
		ListModel mensagemExibir = Models.newListModel();
		if (!statusVerificado) {
			exibirMsg = true;
			mensagemExibir.add(getMsg("info",
					"<b>Verificando guardião de serviços e serviço de autenticação. Aguarde...</b>"));
		} else {
			processarMsgAutenticacao(mensagens);
			processarMsgPcServer(mensagens);

			if (getStatusLicenca().isStatusAtivo() && getStatusPCServer().isStatusAtivo()) {
				exibirMsg = false;
				mensagemExibir.add(getMsg("info", listStringToStringHtml(mensagens)));
			} else {
				exibirMsg = true;
				String msg = getMsgCabecalhoInativo();
				msg += listStringToStringHtml(mensagens);
				msg += getMsgRodapeInativo();
				mensagemExibir.add(getMsg("danger", msg));
			}
		}

		Model model = Models.newModel();
		model.add("exibirMsg", exibirMsg);
		model.add("statusLicencaMsg", mensagemExibir);
		return model;
	}

	private Model getMsg(String level, String text) {
		return new Model().add("lvl", level).add("txt", text);
	}

	/**
	 * Unirest holds global static state, so it is shut down once when the bean is destroyed. A
	 * failure here is only logged as a warning.
	 */
	@PreDestroy
	public void shutdownUnirest() {
		try {
			Unirest.shutdown();
		} catch (Exception e) {
			logger.warn("Não foi possível fechar conexão Unirest. {}", e.getMessage());
		}
	}

}

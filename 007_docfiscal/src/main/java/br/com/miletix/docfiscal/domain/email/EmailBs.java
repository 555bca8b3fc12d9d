/*
 * Sends fiscal-document e-mails (NF-e, CT-e, correction letters and cancellations) with the
 * document's XML attached and, when one is found, its PDF, and keeps the mail queue tables in
 * step. Callers reach the private synchronized sendEmail through the public sendEmail or through
 * enviarEmailsPendentes. That method picks subject and body by TipoEmail, checks the hourly and
 * daily send limits, and locates the attachments on disk or rebuilds the XML from the database. It
 * then chooses SMTP settings from the branch's parameters or the server configuration, sends,
 * marks the document as sent and removes its queue row. The limit counters and their window
 * timestamps change only inside that synchronized path, and each request gets back a
 * pipe-separated status string.
 */
package br.com.miletix.docfiscal.domain.email;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EmailValidator;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.mail.EmailException;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Business service bean whose data access goes through the inherited findOracle, listOracle,
 * changeAllOracle, addOracle and deleteOracle helpers, each given a named SQL resource and a Model
 * of bind values; the getServidor... mail settings getters used below are inherited as well.
 */
@Component
public class EmailBs extends BusinessService {

    /**
     * Started and stopped together with the scheduler; emailEstaAtivo needs both running.
     */
    @Autowired
    private EmailSocketService emailSocketService;

    @Autowired
    private EmailSchedulerService emailSchedulerService;

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    private static final Logger log = LoggerFactory.getLogger(EmailBs.class);


    /**
     * Start times of the current daily and hourly counting windows; diaMudou and horaMudou move
     * them to now whenever a window has elapsed, so those checks have side effects.
     */
    private DateTime inicioEnviosDia = new DateTime();
    private DateTime inicioEnviosHora = new DateTime();
    /**
     * Sends counted in the current day and hour windows, compared against the configured maxima in
     * atingiuLimiteEnvios and increased after each successful send.
     */
    private static int quantEmailsEnviadosDia = 0;
    private static int quantEmailsEnviadosHora = 0;

    /**
     * Starts both delivery services, then runs the update that sets rows with errors back to
     * not-processed; if that update fails it is only logged, so startup still completes.
     */
    public void iniciarEmails() {
        emailSocketService.iniciarEmails();
        emailSchedulerService.iniciarProcessamento();
        marcarEmailsParaReprocessar();
    }

    /**
     * Stops both services without touching any queue row.
     */
    public void pararEmails() {
        emailSocketService.pararEmails();
        emailSchedulerService.pararProcessamento();
    }


    /**
     * Runs one update for the transaction, binding the movement, the transaction number and the
     * pre-billing flag 'S' or 'N' computed by isNotaPreFaturada.
     */
    public void atualizarEnvioEmailCancelado(String movimento, Long numTransacao) {
        Model model = Models.newModel();
        model.add("movimento", movimento);
        model.add("numTransacao", numTransacao);
        model.add("prefaturamento", isNotaPreFaturada(numTransacao));
        changeFirstOracle("atualizar-envio-email-cancelado.sql", model);
    }

    /**
     * Gives 'S' when the count query returns qtd above zero and 'N' otherwise; for example qtd 2
     * gives 'S' and qtd 0 gives 'N'. It returns a string because atualizarEnvioEmailCancelado
     * binds that value into its update.
     */
    public String isNotaPreFaturada(Long numTransacao) {
        Model model = new Model();
        model.add("numtransacao", numTransacao);
        return findOracle("existe-nota-pre-faturada.sql", model).getInt("qtd") > 0 ? "S" : "N";
    }

    /**
     * Sends a free-form message with the server SMTP settings and sender; an EmailException is
     * logged and swallowed, so callers get no signal that delivery failed.
     */
    public void emailAvulso(String assunto, String texto, File attachment, String[] emails) {
        MailBuilder message = emailFromAppConf();
        message.from(getServidorEmailConfiguracaoEmailremetente(), getServidorEmailConfiguracaoNomeRemetente());
        message.to(emails);
        message.subject(assunto);

        if (attachment != null) {
            message.content(texto, attachment.getAbsolutePath());
        }
        message.content(texto);
        try {
            message.send();
        } catch (EmailException e) {
            log.error("Erro ao enviar e-mail avulso. ", e);
        }
    }

    /**
     * True only when both the socket service and the scheduler report processing; if either is
     * stopped the result is false.
     */
    public boolean emailEstaAtivo() {
        return emailSocketService.emProcessamento() && emailSchedulerService.emProcessamento();
    }

    public void emailTeamFalhaSchema(String texto, File attachment) {
    }

    /**
     * Passes a fixed one-address recipient list to emailAvulso and inherits its log-and-continue
     * handling of send errors.
     */
    public void emailTeam(String titulo, String texto, File attachment) {
        String[] emails = new String[] { "equipe@suporte.example" };
        emailAvulso(titulo, texto, attachment, emails);
    }

    /**
     * Envia os e-mails pendentes na base de dados.
     */
    public synchronized void enviarEmailsPendentes() {
        // The list is empty, never null, when the query fails, so a database error here just means
        // this run sends nothing.
        ListModel emailsPendentes = buscarEmailsPendentes();

        for (Model emailPendente : emailsPendentes) {
            // Each row has its own try, so a failing row is logged and the loop goes on to the
            // next one.
            try {
                EmailValidator validator = new EmailValidator();
                // The address is lowercased before validation, matching the lowercase form
                // gravarFilaMonitorados stores.
                String email = StringUtilsCustom.string(emailPendente.getStr("email")).toLowerCase();
                String chaveNfe = emailPendente.getStr("chavenfe");
                if (ValidatorUtils.notEmpty(chaveNfe) && validator.isValid(email)) {
                    log.debug("Enviando e-mail pendente para: {} ", emailPendente);
                    // Every queued row is sent as TipoEmail.NFE with emailFila true, which tells
                    // sendEmail not to insert the row again when the send limit is reached.
                    String resultado = sendEmail(TipoEmail.NFE, chaveNfe, email, true);
                    log.debug("Resultado do envio: {}", resultado);
                } else {
                    log.debug("Enviando pendente inválido: {}", emailPendente);
                    // Rows with an empty key or an address the validator rejects get the error
                    // text instead of a send.
                    atualizarErroEnvio("E-mail inválido", chaveNfe, email);
                }
            } catch (Exception e) {
                log.debug("Erro ao enviar email pendente: {}{}", emailPendente, e);
            }
        }
    }

    /**
     * Envia e-mail de um determinado tipo buscando por chaveAcesso.
     *
     * @param tipoEmail
     * @param chaveAcesso
     * @return resultado do envio do e-mail
     */
    public String sendEmail(TipoEmail tipoEmail, String chaveAcesso, String destinatario) {
        // Entry point for direct requests; emailFila false means a request stopped by the send
        // limit is written to the queue.
        return sendEmail(tipoEmail, chaveAcesso, destinatario, false);
    }

    /**
     * Recebe os parâmetros para testar o envio do email de configuração
     *
     * @param params Parametros
     */
    public void testarEnvioEmail(Model params) throws EmailException {
        // Builds the SMTP client only from the submitted form values, not from saved
        // configuration, so the values under test are exactly the ones used.
        MailBuilder message = MailBuilder.getEmail();
        message.host(params.getStr("servidor.email.configuracao.smtp.host"), params.getInt("servidor.configuracao.email.smtp.porta"));
        message.tls(params.getBoo("servidor.email.configuracao.tls"));
        message.ssl(params.getBoo("servidor.email.configuracao.ssl"));

        // Credentials are set only when the form's auth flag is true.
        if (params.getBoo("servidor.email.configuracao.smtp.auth")) {
            message.defaultAuthenticator(params.getStr("servidor.email.configuracao.usuario"), params.getStr("servidor.email.configuracao.senha"));
        }

        String bcc = params.getStr("servidor.email.configuracao.emailcopia");
        // The test message goes from the sender address to that same address, and the copy address
        // is added as BCC only when it is non-null and non-empty.
        message.from(params.getStr("servidor.email.configuracao.emailremetente"), null);
        message.to(params.getStr("servidor.email.configuracao.emailremetente"));

        if (bcc != null && !bcc.isEmpty()) {
            message.bcc(bcc);
        }

        // Apenas um teste simples de envio de e-mail
        message.subject("Servidor DocFiscal 3.1 (Teste de e-mail)");
        message.content("Teste de configuração de e-mail realizada.\n\n" + "Não é um Spam.\n\n"
                + "Empresa Exemplo, \"Nossos Clientes Recomendam!\"");
        // Unlike emailAvulso, a send failure reaches the caller as an EmailException.
        message.send();
        log.debug("Propriedades do e-mail: {}.", message.toString());

    }

    /**
     * Obtem o email do destinatário ao enviar email de cancelamento do CT-e.
     *
     * @param numTransacao
     */
    public String obterEmailDestinatarioCancelamentoCTe(Long numTransacao) {
        Model modelBusca = Models.newModel().add("numTransacao", numTransacao);
        // Returns the CT-e recipient only when the address has text; otherwise it logs and returns
        // null, which callers must handle.
        Model emailDestinatario = findOracle("buscar-email-destinatario-entrada-cte.sql", modelBusca);

        if (StringUtilsCustom.hasText(emailDestinatario.getStr("email"))) {
            return emailDestinatario.getStr("email");
        }

        log.debug("Erro ao obter email do destinatário");
        return null;
    }

    // Cancelamento NFe
    /**
     * Obtém o email do destinatário ao enviar email de cancelamento da NF-e.
     *
     * @param numTransacao
     * @param movimento o movimento da nota, valores aceitaveis (E)=entrada, (S)=saida
     * @return email do destinatário
     */
    public String obterEmailDestinatarioCancelamentoNFe(Long numTransacao, String movimento) {
        Model modelBusca = Models.newModel().add("numTransacao", numTransacao);
        Model emailDestinatario = null;
        // movimento must not be null; 'S' in any case selects the outgoing-note query, and every
        // other value, 'E' included, selects the incoming one.
        if (movimento.equalsIgnoreCase("S")) {
            emailDestinatario = findOracle("obter-destinatario-email-nfe-saida.sql", modelBusca);
        } else {
            emailDestinatario = findOracle("obter-destinatario-email-nfe-entrada.sql", modelBusca);
        }

        if (StringUtilsCustom.hasText(emailDestinatario.getStr("email"))) {
            return emailDestinatario.getStr("email");
        }

        log.debug("Erro ao obter email do destinatário");
        return null;
    }

    /**
     * Reads branch parameter ENVIAEMAILCANCELADOCTE as text through ConfiguracaoBs; the caller
     * reads the value from the returned Model.
     */
    public Model obterParamFilialEnviaEmailCTe(String codigoFilial) {
        Model model = Models.newModel();
        model.add("nomeParametro", "ENVIAEMAILCANCELADOCTE");
        model.add("codigoFilial", codigoFilial);
        return configuracaoBs.obterParamFilialComoVarchar2(model);
    }

    /**
     * Same lookup as the CT-e variant, for parameter ENVIAEMAILCANCELADONFE.
     */
    public Model obterParamFilialEnviaEmailNFe(String codigoFilial) {
        Model model = Models.newModel();
        model.add("nomeParametro", "ENVIAEMAILCANCELADONFE");
        model.add("codigoFilial", codigoFilial);
        return configuracaoBs.obterParamFilialComoVarchar2(model);
    }

    /**
     * Retorna verdadeiro caso o limite de envios diários ou horários tenha sido atingido.
     *
     * @return
     */
    private boolean atingiuLimiteEnvios() {
        final Integer maxDia = getServidorMaxEmailDia();
        final Integer maxHora = getServidorMaxEmailHora();

        // Both maxima must be configured; Spring's Assert.notNull throws IllegalArgumentException
        // when either is null, so sendEmail fails before anything is sent.
        Assert.notNull(maxDia);
        Assert.notNull(maxHora);

        // The hour check runs first, and a whole elapsed day implies at least 24 elapsed hours, so
        // when a day has passed both counters reset together; diaMudou also moves the hour window
        // start.
        if (horaMudou()) {
            quantEmailsEnviadosHora = 0;
        }
        if (diaMudou()) {
            quantEmailsEnviadosDia = 0;
        }

        // Example: with maxDia 500 and maxHora 50, once 50 sends are counted in the current hour
        // window the next request is blocked, even if only 200 were sent that day.
        if (quantEmailsEnviadosDia >= maxDia || quantEmailsEnviadosHora >= maxHora) {
            log.warn("O limite para envio de emails foi atingido.");
            log.warn(String.format("[max dia: %s ][enviados dia: %s ][max hora: %s ][enviados hora: %s ]", maxDia,
                    quantEmailsEnviadosDia, maxHora, quantEmailsEnviadosHora));
            return true;
        }

        return false;
    }

    /**
     * Called only after a successful send. The window checks in atingiuLimiteEnvios ran just
     * before, so normally neither window has changed and both counts rise by one (10 and 3 become
     * 11 and 4); if a boundary passed during the send, the affected counter restarts at 1.
     */
    private void atualizarContadorEnviados() {
        Assert.notNull(quantEmailsEnviadosHora);
        Assert.notNull(quantEmailsEnviadosDia);

        if (diaMudou()) {
            quantEmailsEnviadosHora = 1;
            quantEmailsEnviadosDia = 1;
        } else if (horaMudou()) {
            quantEmailsEnviadosHora = 1;
            quantEmailsEnviadosDia++;
        } else {
            quantEmailsEnviadosHora++;
            quantEmailsEnviadosDia++;
        }
    }

    /**
     * Atualiza o erro de envio de um e-mail.
     *
     * @param erro
     * @param chaveAcesso
     * @param destinatarios
     */
    private void atualizarErroEnvio(String erro, String chaveAcesso, String... destinatarios) {
        // One update per recipient; an empty varargs array updates nothing.
        for (String destinatario : destinatarios) {
            Model params = Models.newModel();
            // A null key or address is bound as an empty string, not null.
            params.add("chavenfe", chaveAcesso != null ? chaveAcesso.trim() : "");
            params.add("email", destinatario != null ? destinatario.trim() : "");
            // Error text is cut to its first 60 characters, so a 75-character exception message
            // keeps characters 0 to 59; null or empty text is bound unchanged.
            params.add("erro", ValidatorUtils.notEmpty(erro) && erro.length() > 60 ? erro.substring(0, 60) : erro);

            try {
                log.debug("Atualizando email com erro: {} ", erro);
                // A failing update is only logged, so recording an error never interrupts the
                // caller.
                changeAllOracle("alterar-email-nfe-com-erro.sql", params);
            } catch (Exception e) {
                log.debug("Erro ao tentar atualizar erro no e-mail: {}", e);
            }

        }
    }

    /**
     * Retorna a lista de e-mails pendentes. Esta lista pode ser vazia.
     *
     * @return
     */
    private ListModel buscarEmailsPendentes() {
        try {
            ListModel emaislPendentes = listOracle("listar-email-nfe-pendente.sql");
            return emaislPendentes;
        } catch (Exception e) {
            log.debug("Erro ao buscar emails pendentes: {}", e);
            return Models.newListModel();
        }
    }

    private boolean diaMudou() {
        DateTime agora = new DateTime();
        // Counts whole days from the window start with Joda's Days.daysBetween, not from midnight;
        // when it fires both window starts move to now, so the hour window restarts as well.
        if (Days.daysBetween(inicioEnviosDia, agora).getDays() >= 1) {
            inicioEnviosDia = new DateTime();
            inicioEnviosHora = new DateTime();
            return true;
        }
        return false;
    }

    /**
     * Retorna um email construído a partir dos parâmetros de configuração do servidor DocFiscal.
     *
     * @return
     */
    private MailBuilder emailFromAppConf() {
        log.debug("Usando configurações do servidor DocFiscal.");
        // Host, port, TLS and SSL come from the server configuration getters, with the port
        // converted by Integer.valueOf.
        MailBuilder message = MailBuilder
                .getEmail()
                .host(getServidorEmailConfiguracaoServidorSmtp(),
                        Integer.valueOf(getServidorEmailConfiguracaoPortaSmtp()))
                .tls(Boolean.valueOf(getServidorEmailConfiguracaoTls()))
                .ssl(Boolean.valueOf(getServidorEmailConfiguracaoSsl()));

        // Credentials are added only when SMTP authentication is enabled in the server
        // configuration.
        if (getServidorEmailConfiguracaoSmtpAuth()) {
            log.debug("Autenticação SMTP habilitada.");
            message.defaultAuthenticator(
                    getServidorEmailConfiguracaoUsuario(),
                    getServidorEmailConfiguracaoSenha());
        }
        return message;
    }

    /**
     * Retorna um email formado a partir de parâmetros do WinThor. Os dados são obtidos da rotina 132 - Configuração de
     * email
     *
     * @param paramWinthor
     * @return
     */
    private MailBuilder emailFromWinthorConf(Model paramWinthor) {

        // TLS is on for any non-empty ativarTls other than 'N' in any case: 'S' or any other
        // letter turns it on, and null or empty turns it off.
        boolean possuiTLS = !StringUtilsCustom.isEmpty(paramWinthor.getStr("ativarTls"))
                && !paramWinthor.getStr("ativarTls").equalsIgnoreCase("N");

        // SSL only for 'S' in any case. ativarSsl is non-null here because
        // contemDadosEmailSuficientes132 checks it before sendEmail picks this builder.
        MailBuilder message =
                MailBuilder.getEmail()
                        .host(paramWinthor.getStr("servidorSmtp"), paramWinthor.getInt("porta"))
                        .ssl(paramWinthor.getStr("ativarSsl").equalsIgnoreCase("S"))
                        .tls(possuiTLS);

        // Usuário e senha do WinThor (Rotina 132)
        String usuario = paramWinthor.getStr("usuario");
        String senha = paramWinthor.getStr("senha");

        // Authentication is set when either the user or the password is non-empty; both are
        // non-null here for the same reason as ativarSsl.
        if (!usuario.isEmpty() || !senha.isEmpty()) {
            log.debug("Autenticação de email habilitada para usuário {} do WinThor.", usuario);
            message.defaultAuthenticator(usuario, senha);
        }

        return message;
    }

    /**
     * Retorna verdadeiro se passou ao menos uma hora desde o inicio de envio.
     *
     * @return
     */
    private boolean horaMudou() {
        DateTime agora = new DateTime();
        // Counts whole hours since the window start; once at least one has passed, the hour window
        // restarts at now.
        if (Hours.hoursBetween(inicioEnviosHora, agora).getHours() >= 1) {
            inicioEnviosHora = new DateTime();
            return true;
        }
        return false;
    }

    private String getDiretorioPdfEmail(TipoEmail tipoEmail) {
        // Both NF-e types use the DANFE directory and CT-e uses the DACTE one; every other type
        // gets an empty string, which makes obterPdf log and attach no PDF.
        switch (tipoEmail) {
            case NFE:
            case NFE_MONITORADO:
                return getServidorEmailEnvioemailDiretorioPdfDanfe();
            case CTE:
                return getServidorEmailEnvioemailDiretorioPdfDacte();
            default:
                return "";
        }
    }

    /**
     * Inserts a queue row for the key and address unless one already exists for them; both values
     * are trimmed and the address is lowercased before the lookup and the insert.
     */
    private synchronized void gravarFilaMonitorados(String chaveAcesso, String destinatario, String codfilial) {
        // Garante que apenas um registro por chave e destinatario sera criado
        if (!StringUtilsCustom.hasText(chaveAcesso) || !StringUtilsCustom.hasText(destinatario)) {
            log.debug("Requisição de envio de e-mail inválida. Email ou chave sao nulos.");
            return;
        }

        Model params = Models.newModel();
        params.add("chavenfe", chaveAcesso != null ? chaveAcesso.trim() : "");
        params.add("email", destinatario != null ? destinatario.trim().toLowerCase() : "");
        log.debug("gravar email na fila (PCEMAIL): Verificando existencia de nota com chave {}", chaveAcesso);
        try {
            ListModel registrosExistentes = listOracle("listar-email-nfe-pendente-por-chave.sql", params);
            // The insert happens only when the lookup finds no row, with tipoenvio 'E' and
            // processando 'S'; the method is synchronized, so two threads on this bean cannot both
            // pass the check before either inserts.
            if (registrosExistentes.size() == 0) {
                params.add("codfilial", codfilial);
                params.add("tipoenvio", "E");
                params.add("processando", "S");
                log.debug("Inserindo na fila " + params);
                addOracle("inserir-fila-monitorados.sql", params);
                log.debug("Inserção concluida" + params);
            }
        } catch (Exception e) {
            // Errors are only logged, and the caller still returns its normal status string.
            log.error("Erro ao tentar gravar o e-mail na fila da PCEMAIL " + params, e);
        }
    }

    private void marcarComoEnviado(TipoEmail tipoEmail, String chaveAcesso) {
        Model params = Models.newModel();
        params.add("chave", chaveAcesso);
        // For both NF-e types all three updates (incoming, outgoing and pre-billed outgoing) run
        // for the key without first checking which record holds it; CT-e runs one update, CCE
        // marks nothing, and any other type is only logged.
        switch (tipoEmail) {
            case NFE:
            case NFE_MONITORADO:
                changeAllOracle("marcar-enviada-nfe-entrada.sql", params);
                changeAllOracle("marcar-enviada-nfe-saida.sql", params);
                changeAllOracle("marcar-enviada-nfe-saida-prefat.sql", params);
                break;
            case CTE:
                changeAllOracle("marcar-enviada-cte.sql", params);
                break;
            case CCE:
                break;
            default:
                log.debug(String.format("%s %s", tipoEmail, chaveAcesso));
        }
    }

    private void marcarEmailsParaReprocessar() {
        Model params = Models.newModel();
        try {
            log.debug("Reabilitando email com erro para reprocessar");
            changeAllOracle("marcar-todos-erros-para-nao-processado.sql", params);
        } catch (Exception e) {
            log.debug("Erro ao tentar reabilitar emails com erro", e);
        }

    }

    /**
     * Finds the distribution XML for a key: first the expected file on disk, then an alternative
     * name, and last the XML text stored in the database, which is written to the expected path.
     * Returns null when no record or XML exists, and throws IllegalArgumentException for an empty
     * key or a null type.
     */
    private File obterArquivoDistribuicao(String chaveAcesso, TipoEmail tipoEmail, boolean isCancelamento) {

        log.debug("Obtendo xml para a chave {} e tipo email {}", chaveAcesso, tipoEmail);

        // id keeps the value exactly as received, the event id for cancellations, because
        // cancellation files are named after it.
        String id = chaveAcesso;

        if (StringUtils.isEmpty(chaveAcesso)) {
            throw new IllegalArgumentException("A chave informada para obtenção do arquivo de distribuição está vazia");
        }

        if (tipoEmail == null) {
            throw new IllegalArgumentException("O tipo de e-mail informado e nulo e, portanto, invalido: ");
        }

		String chaveSemDigVerificador = chaveAcesso;
		if (isCancelamento) {
			// For cancellations the access key is derived from the event id with
			// NfeUtils.getChave.
			chaveAcesso = NfeUtils.getChave(chaveAcesso);
		}

		String cnpj = null;
		// A key longer than 44 characters takes its CNPJ from the text after the first six
		// characters and keeps the original input as lookup key; otherwise some digits are
		// replaced by '%' to form the lookup key and the CNPJ is read from the key itself.
		if (chaveAcesso.length() > 44) {//is cancelamento
			cnpj = NfeUtils.getCnpj(chaveAcesso.substring(6));
		} else {
			char charToUse = "%".toCharArray()[0];
			chaveSemDigVerificador = NfeUtils.removerDigitosMutantes(chaveAcesso, charToUse);
			cnpj = NfeUtils.getCnpj(chaveAcesso);
		}

		String extensao = ".xml";
		Model documento = null;
		Long transacao = null;
		String movimento = null;
		Date dataEmissao = null;
		String filial = null;

		// obterRegistroDocumento returns an empty Model rather than null when nothing matches, so
		// this emptiness test is the only check needed before reading fields.
		documento = obterRegistroDocumento(chaveSemDigVerificador, tipoEmail);

		if (CollectionUtils.isEmpty(documento)) {
			log.debug("Nenhum documento pode ser encontrado. A busca pelos dados da nota {} não teve resultado.", chaveAcesso);
			return null;
		}

		transacao = documento.getLong("transacao");
		movimento = documento.getStr("movimento");
		// The key is replaced by the one stored in the record, so every non-cancellation file name
		// from here on uses the stored key.
		chaveAcesso = documento.getStr("chave");
		dataEmissao = documento.getDate("dtemissao");
		filial = documento.getStr("codfilial");

		log.debug("Documento retornado: " + documento);

		String prefixoArquivo = tipoEmail.getPrefixo();
		String sufixoArquivo = tipoEmail.getSufixo();
		String complementoCaminho = obterComplementoCaminho(dataEmissao, filial,  tipoEmail.getComplArquivo());
		// The folder is the default folder, then the CNPJ, then the type's subfolder, which may be
		// followed by a date-named folder when the branch has personalized folders turned on.
		String caminhoDistribuicao = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/" + complementoCaminho;

		/* No caso do cancelamento o arquivo possuirá o id como nome */
		String nomeArquivo = prefixoArquivo + (isCancelamento ? id : chaveAcesso) + extensao;
		// Example: with prefix P and suffix S, the expected name is P + key + '.xml' and the
		// alternative is key + S + '.xml'; for cancellations the original id takes the key's place
		// in both.
		File arquivo = new File(new File(caminhoDistribuicao), nomeArquivo);

		String nomeArquivoAlternativo = ((isCancelamento ? id : chaveAcesso) + sufixoArquivo + extensao);
		File arquivoAlternativo = new File(new File(caminhoDistribuicao), nomeArquivoAlternativo);

		if (arquivo.exists()) { // O arquivo existe no disco
			return arquivo;
		} else if (arquivoAlternativo.exists()) {
			log.debug("O arquivo não existe em {}", arquivo.getAbsolutePath());
			return arquivoAlternativo;
		}

		log.debug("O arquivo não existe em {}", arquivoAlternativo.getAbsolutePath());

		// Fallback: the XML is read from the column named by the type's getCampoDocE, for the
		// record's transaction and movement.
		String conteudoXml = obterXmlDocumento(transacao, movimento, tipoEmail.getCampoDocE());

		if (!StringUtils.isEmpty(conteudoXml)) {

			log.debug("Recuperando arquivo no disco com informacoes do banco de dados.");
			try {
				// The recovered text is written as UTF-8 to the expected path, not the alternative
				// one, so later lookups find it on disk; a write failure is logged and the method
				// ends by returning null.
				FileUtils.writeStringToFile(arquivo, conteudoXml, "UTF-8");
				return arquivo;
			} catch (Exception e) {
				log.error("Erro ao recuperar xml no disco a partir dos dados do banco", e);
			}

		} else {
			log.error("O arquivo não foi encontrado no banco de dados. Nada pode ser feito.");
		}

		log.debug("O arquivo nao pode ser encontrado em nenhum lugar conhecido");
		return null;
	}

    private Model obterInformacoesNotaFiscal(String chaveAcesso) {
        // A null key gives a null note; otherwise the note row is returned, and callers read
        // codfilial, transacao, dtemissao, movimento and carregamento from it.
        if (null!=chaveAcesso) {
            Model params = Models.newModel();
            params.add("chavenfe", chaveAcesso);
            Model retorno = findOracle("obter-filial-por-chave-nfe.sql", params);
            return retorno;
        }
        return null;
    }

    /**
     * Retorna um pdf de acordo com o tipo de email.
     *
     * @param tipoEmail
     * @param chaveAcesso
     * @return
     */
    private File obterPdf(TipoEmail tipoEmail, String chaveAcesso,Model nota) {
        File anexoPdf = null;

        // Starts from the per-type PDF directory; for NF-e a structured subpath may be appended to
        // it.
        String diretorioPdf = getDiretorioPdfEmail(tipoEmail);
        
        if(this.isTipoEmailNFe(tipoEmail)) {
        	String codigoFilial = nota.getStr("codfilial");
        	
        	Model modelDiretorio = this.obterConfiguracaoDiretorioEstruturadoDanfe();
        	// A missing configuration row counts as 'N'.
        	String diretorioEstruturado = ValidatorUtils.notNull(modelDiretorio) ? modelDiretorio.getStr("direstruturadoselecionado") : "N";
            
        	// The structured layout applies only when the configuration says 'S' and the branch
        	// prints boletos automatically; the flag set on nota then decides the file name here
        	// and the sent-log insert after delivery.
        	if("S".equalsIgnoreCase(diretorioEstruturado) && this.gerarPDFDiretorioEstruturado(codigoFilial)) {
            	diretorioPdf = diretorioPdf.concat(this.montarDiretorioEstruturadoDanfe(nota,modelDiretorio,chaveAcesso));
            	nota.add("possuiDiretorioEstruturado", true);
            }
        }
        
        if (!StringUtils.isEmpty(diretorioPdf)) {
            try {
                File diretorio = new File(diretorioPdf);

                // A missing directory gives no PDF, and the message goes out with the XML alone.
                if (!diretorio.exists()) {
                    log.debug("Diretorio dos arquivos PDF não existe");
                    return anexoPdf;
                }

                // The nine characters at offsets 25 to 33 of the key are parsed as an integer to
                // drop leading zeros, so '000001234' becomes '1234'; a shorter key or non-digits
                // there throw, the catch below sets the PDF to null, and the message goes without
                // one.
                String numeroNota = chaveAcesso.substring(25, 34);
                numeroNota = String.valueOf(Integer.parseInt(numeroNota));

                String nomeArquivo = null;
                
                if(nota.getBoo("possuiDiretorioEstruturado")) {
                	nomeArquivo = this.obterNomeArquivoPdfDiretorioEstruturado(nota, numeroNota);
                }else {
                	// Otherwise the expected name is the key with every non-digit removed.
                	nomeArquivo = StringUtilsCustom.removeNonNumber(chaveAcesso);
                }

                /*
                 * O nome do arquivo pdf pode ser o nome esperado ou apenas o numero da nota, portanto ambos sao
                 * aceitos.
                 */
                anexoPdf = new File(diretorio, nomeArquivo + ".pdf");
                if (!anexoPdf.exists()) {
                    // The second candidate is the bare number, such as '1234.pdf'. The returned
                    // File may still not exist, which is why sendEmail checks exists before
                    // attaching it.
                    anexoPdf = new File(diretorio, numeroNota + ".pdf");
                }
            } catch (Exception ex) {
            	log.debug("Não foi possível carregar o PDF para enviar e-mail:");
            	anexoPdf = null;
            }
        } else {
            String msg = String.format("O diretorio para envio do %s não foi devidamente cadastrado.",
                tipoEmail);
            log.debug(msg);
        }
        
        return anexoPdf;
    }

    private String obterNomeArquivoPdfDiretorioEstruturado(Model nota, String numeroNota) {
		final String prefixo = "merge-";
		// Example: number '1234' and transaction 98765 give 'merge-1234-98765'.
		return prefixo.concat(numeroNota.concat("-").concat(Long.toString(nota.getLong("transacao"))));
	}

	/**
	 * Returns the first row of the document query for the key and type name, or an empty Model
	 * when there is none or the query throws, so callers test for emptiness, not null.
	 */
	private Model obterRegistroDocumento(String chave, TipoEmail tipoEmail) {
        log.debug("Obtendo registros de documentos para chave {} à enviar como email {}", chave, tipoEmail);
        Model md = new Model();
        md.put("chave", chave);
        md.put("tipo", tipoEmail.toString());
        ListModel lista = null;
        try {
            lista = listOracle("obter-documentos-xml.sql", md);
            if (!CollectionUtils.isEmpty(lista)) {
                return lista.get(0);
            }
        } catch (Exception e) {
            log.error("Erro ao obter o documento", e);
        }

        return Models.newModel();
    }

    /**
     * Retorna um xmlSefaz de acordo com o tipo de email.
     *
     * @param tipoEmail
     * @param chaveAcesso
     * @param isCancelamento
     * @return
     */
    private File obterXml(TipoEmail tipoEmail, String chaveAcesso, boolean isCancelamento) {

        // Turns an IllegalArgumentException or any I/O error from obterArquivoDistribuicao into a
        // logged null, which sendEmail counts as a failed send.
        try {
            File anexoXml = obterArquivoDistribuicao(chaveAcesso, tipoEmail, isCancelamento);

            log.debug("anexo xml em " + (anexoXml != null ? anexoXml.getAbsolutePath() : " [nulo]"));

            return anexoXml;
        } catch (Exception e) {
            log.error("Não foi possível carregar o XML para enviar e-mail: ", e.getMessage());
        }

        return null;
    }

    /**
     * Reads the stored document row by transaction and movement and returns the column named by
     * campoDocEletronico; an empty row gives null.
     */
    private String obterXmlDocumento(Long transacao, String movimento, String campoDocEletronico) {
        Model md = new Model();
        md.put("transacao", transacao);
        md.put("movimento", movimento);
        Model model = findOracle("obter-xml-distribuicao.sql", md);
        if (CollectionUtils.isEmpty(model)) {
            return null;
        }
        return model.getStr(campoDocEletronico);
    }

    /**
     * Remove um e-mail da fila de emails que estao aguardando para serem processados
     *
     * @param chaveAcesso
     * @param destinatarios
     */
    private void removerFilaMonitorados(String chaveAcesso, String... destinatarios) {
        // Deletes the queue row for the trimmed key and each trimmed recipient; a failed delete is
        // logged and the next recipient is still processed.
        for (String destinatario : destinatarios) {
            Model params = Models.newModel();
            params.add("chavenfe", chaveAcesso != null ? chaveAcesso.trim() : "");
            params.add("email", destinatario != null ? destinatario.trim() : "");

            try {
                deleteOracle("remover-fila-monitorados.sql", params);
            } catch (Exception e) {
                log.debug("Erro ao tentar remover o e-mail na fila: {}", e);
            }
        }
    }

    private synchronized String sendEmail(TipoEmail tipoEmail, String chaveAcesso, String destinatario, boolean emailFila) {
        String id = null;
        boolean isCancelamento = false;

        /*
         * No caso de id de eventos de cancelamento, a chave é formada por "ID"+"chave acesso" deste modo é preciso
         * ajustar a chave.
         */
        if (!tipoEmail.equals(TipoEmail.CCE) && StringUtilsCustom.removeNonNumber(chaveAcesso).length() > 44) {
            // More than 44 digits left after removing non-digits marks a cancellation event id
            // (correction letters are excluded); id keeps the original and the plain access key is
            // derived from it.
            isCancelamento = true;
            id = chaveAcesso;
            chaveAcesso = NfeUtils.getChave(id);
        }

        Model nota = obterInformacoesNotaFiscal(chaveAcesso);
        // When the key is null, nota is null and codigoFilial stays null.
        String codigoFilial = ValidatorUtils.notNull(nota) ? nota.getStr("codfilial") : null;

        String assunto = "";
        String mensagem = "";
        String retornoSocket = "";

        // Picks subject, body and the status prefix of the reply: '5' for NF-e, '6' for CT-e, '8'
        // for correction letters, and an empty prefix for both cancellation types.
        switch (tipoEmail) {
            case NFE:
                assunto = getServidorEmailNfeAssunto();
                mensagem = getServidorEmailNfeMensagem();
                retornoSocket = "5";
                break;
            case NFE_MONITORADO:
                assunto = getServidorEmailNfeAssunto();
                mensagem = getServidorEmailNfeMensagem();
                retornoSocket = "5";
                /* Nao enviar o xml na NFE modo monitorado */
                gravarFilaMonitorados(chaveAcesso, destinatario, codigoFilial);
                // A monitored NF-e is only queued here, never sent, and the reply reports status 1
                // at once without reaching the limit check.
                return retornoSocket + "|" + "1|" + destinatario + "|" + chaveAcesso;
            case CTE:
                assunto = getServidorEmailCteAssunto();
                mensagem = getServidorEmailCteMensagem();
                retornoSocket = "6";
                break;
            case CCE:
                assunto = getServidorEmailCceAssunto();
                mensagem = getServidorEmailCceMensagem();
                retornoSocket = "8";
                break;
            case NFE_CANCELAMENTO:
                assunto = getServidorEmailNfeCancelamentoAssunto();
                mensagem = getServidorEmailNfeCancelamentoMensagem();
                break;
            case CTE_CANCELAMENTO:
                assunto = getServidorEmailCteCancelamentoAssunto();
                mensagem = getServidorEmailCteCancelamentoMensagem();
                break;
            default:
                break;
        }

        // An empty body is replaced by '---'.
        if(ValidatorUtils.empty(mensagem)) {
        	mensagem = "---";
        }

        // At the limit nothing is sent: a direct request is written to the queue, a queued row
        // (emailFila true) is left as it is, and the reply still reports status 1, for example
        // '6|1|<destinatario>|<chave>' for a CT-e.
        if (atingiuLimiteEnvios()) {
            if (!emailFila) {
                /* Modo normal, nao enviar arquivo */
                gravarFilaMonitorados(chaveAcesso, destinatario, codigoFilial);
            }
            return retornoSocket + "|" + "1|" + destinatario + "|" + chaveAcesso;
        }

        boolean hasError = false;
        // For cancellations the XML lookup gets the event id so that the file named after it is
        // found; the PDF lookup always uses the plain key.
        File anexoXml = obterXml(tipoEmail, isCancelamento ? id : chaveAcesso, isCancelamento);
        File anexoPdf = obterPdf(tipoEmail, chaveAcesso,nota);

        if (anexoXml != null) {

            try {

                // The document record is fetched with the masked key and supplies the variables
                // that executarParseVariaveis fills into subject and body.
                String chaveSemDigVer = NfeUtils.removerDigitosMutantes(chaveAcesso, "%".toCharArray()[0]);
                Model documento = obterRegistroDocumento(chaveSemDigVer, tipoEmail);
                assunto = StringUtilsCustom.executarParseVariaveis(assunto, chaveAcesso, documento);
                mensagem = StringUtilsCustom.executarParseVariaveis(mensagem, chaveAcesso, documento);

                // Obtem os parametros de configuração do WinThor, caso exista esta integração
                Model paramWinthor = buscarParametrosEmailWinthor(codigoFilial);

                String remetente = null;
                String nomeRemetente = null;
                String[] bcc = null;
                MailBuilder message;

                // Verifica se os parametros de integração estão disponíveis para enviar as notas
                if (contemDadosEmailSuficientes132(paramWinthor)) {
                    // Utiliza os parametros personalizados de email
                    message = this.emailFromWinthorConf(paramWinthor);
                    // The branch's parameters supply sender, sender name and copies when
                    // contemDadosEmailSuficientes132 accepts them; the copies are split on commas
                    // into the BCC list, so 'a,b' gives two entries.
                    remetente = paramWinthor.getStr("emailRemente");
                    nomeRemetente = paramWinthor.getStr("nomeRemente");

                    String copias = paramWinthor.getStr("emailCopia");
                    if (null != copias && !copias.isEmpty()) {
                        bcc = copias.split(",");
                    }
                } else {
                    // Utiliza os parametros do servidor
                    message = this.emailFromAppConf();
                    // Otherwise the server configuration supplies the sender, the sender name and
                    // the comma-separated copies the same way.
                    remetente = getServidorEmailConfiguracaoEmailremetente();
                    nomeRemetente = getServidorEmailConfiguracaoNomeRemetente();

                    String copias = getServidorEmailConfiguracaoCopia();
                    if (null != copias && !copias.isEmpty()) {
                        bcc = copias.split(",");
                    }
                }

                message.from(remetente, nomeRemetente).to(destinatario).bcc(bcc).subject(assunto);

                // Both attachments go only when the PDF file exists; otherwise the XML alone is
                // attached.
                if (null != anexoPdf && anexoPdf.exists() &&  null != anexoXml && anexoXml.exists()) {
                    message.content(mensagem, anexoXml.getAbsolutePath(), anexoPdf.getAbsolutePath());
                } else {
                    message.content(mensagem, anexoXml.getAbsolutePath());
                }

                // The steps after the send run only once send returns: count it, mark the document
                // sent, drop its queue row and log a DANFE send. An exception in any of them
                // reaches the catches below as a send error, although the message has already
                // gone.
                message.send();
                atualizarContadorEnviados();
                marcarComoEnviado(tipoEmail, chaveAcesso);
                removerFilaMonitorados(chaveAcesso, destinatario);

                // Only attempted when a PDF File was chosen; inserirEmailEnviadoComDanfe applies
                // its own conditions.
                if(ValidatorUtils.notNull(anexoPdf)) {
                	this.inserirEmailEnviadoComDanfe(nota, chaveAcesso,anexoPdf.getAbsolutePath(),anexoPdf.getName(),destinatario);
                }

            } catch (PCFException e) {
                // A database failure: nothing was queued, so the caller receives status 0; a row of
                // the queue stays there for the next interval.
                log.error("Erro ao enviar e-mail:", e);
                hasError = true;

            } catch (Exception ex) {

                log.error("Limites de envio -> Hora: {} Diario: {}", getServidorMaxEmailHora(), getServidorMaxEmailDia());
                log.error("Erro ao enviar e-mail:", ex);
                // Any other failure, SMTP errors included, stores the exception message on the
                // queue row and reports status 0.
                atualizarErroEnvio(ex.getLocalizedMessage(), chaveAcesso, destinatario);
                hasError = true;

            }
        } else {
            // Without an XML nothing is sent: the reply reports status 0 and no error is written
            // to the queue row.
            hasError = true;
        }

        /* 1=enviado, 0=falha */
        return retornoSocket + "|" + (hasError ? "0" : "1") + "|" + destinatario + "|" + chaveAcesso;
    }

    /**
     * Verifica se nas informacoes de parametro do email encaminhado por "buscarParametrosEmailWinthor" contem os
     * parametros suficientes para realizar comunicação e envio dos emails de distribuição
     *
     * @param parametrosEmail
     * @return
     */
    public boolean contemDadosEmailSuficientes132(Model parametrosEmail) {
        // True only when the Model exists and the server, port, user, password, SSL flag and
        // sender entries are all non-null; TLS, sender name and copies are optional, and empty
        // strings pass this check.
        return null != parametrosEmail
                && null != parametrosEmail.get("servidorSmtp")
                && null != parametrosEmail.get("porta")
                && null != parametrosEmail.get("usuario")
                && null != parametrosEmail.get("senha")
                && null != parametrosEmail.get("ativarSsl")
                && null != parametrosEmail.get("emailRemente");
    }

    /**
     * Retorna um model com os parametros de configuração para email do WinThor.
     *
     * @param codigoFilial
     *            - Código da filial
     *
     * @return Configuracoes de email da filial especificada.
     */
    public Model buscarParametrosEmailWinthor(String codigoFilial) {
        Model newModel = Models.newModel();
        newModel.put("codfilial", codigoFilial);
        // A null result becomes an empty Model, which contemDadosEmailSuficientes132 rejects, so
        // sendEmail falls back to the server configuration.
        Model paramWinthor = findOracle("obter-configuracao-email-filial-winthor.sql", newModel);
        if (paramWinthor != null) {
            return paramWinthor;
        }
        return Models.newModel();
    }

    /**
     * Retorna o complemento do caminho da pasta de distribuição, incluindo a pasta personalizada por data quando
     * configurada para a filial.
     *
     * @param dataEmissao
     * @param codigoFilial
     *
     * @return
     */
    private String obterComplementoCaminho(Date dataEmissao, String codigoFilial, String diretorio) {
    	// Example: with type folder F and personalized folders on for the branch, the result is F,
    	// then the emission date formatted by DateUtils, then '/'; with them off it is F
    	// unchanged.
    	StringBuffer complementoArquivo = new StringBuffer(diretorio);


    	boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);
    	if (gravarDiretorioPersonalizado) {
    		String nomePastaPersonalizada = this.obterDataPersonalizada(dataEmissao,
    				"Erro ao formatar a data para nomenclatura da pasta do xml de distribuição ao enviar o email");
    		complementoArquivo.append(nomePastaPersonalizada).append("/");
    	}

    	return complementoArquivo.toString();
    }

    /**
     * Verifica se o sistema está imprimindo boletos automaticamente atraves do parametro "Imprimir boleto
     * automaticamente" (IMPNFEBOLETOAUTOMA).
     *
     * @param codigoFilial
     * @return
     */
    private boolean imprimeBoletoAutomaticamente(String codigoFilial) {
        boolean imprimeBoletoAutomaticamente = false;

        Model parametros = Models.newModel();
        parametros.add("nomeParametro", "IMPNFEBOLETOAUTOMA");
        parametros.add("codigoFilial", codigoFilial);
        Model consulta = configuracaoBs.obterParamFilialComoVarchar2(parametros);
        // 'S' in any case for IMPNFEBOLETOAUTOMA gives true; any other value, or none, gives
        // false.
        imprimeBoletoAutomaticamente = "S".equalsIgnoreCase(consulta.getStr("resultado"));

        return imprimeBoletoAutomaticamente;
    }

    /**
     * Retorna true ou false para o parametro do sistema "GRAVAR LOG ENVIO DE EMAIL NO BANCO DE DADOS"
     * (GRAVARLOGENVIOEMAILNOBANCO). Se o parametro estiver ativado, o envio do danfe e do boleto por email é
     * registrado no banco de dados.
     *
     * @param codigoFilial
     * @return true, registrar o envio do danfe atual
     */
    private boolean gravarLogEnvioEmailNoBancoDeDados(String codigoFilial) {
        Model parametros = Models.newModel();
        parametros.add("nomeParametro", "GRAVARLOGENVIOEMAILNOBANCO");
        parametros.add("codigoFilial", codigoFilial);
        Model consulta = configuracaoBs.obterParamFilialComoVarchar2(parametros);
        // Same rule as for the boleto parameter: only 'S' in any case turns the logging on.
        return "S".equalsIgnoreCase(consulta.getStr("resultado"));
    }

    /**
     * Busca no banco de dados a configuracao do diretorio estruturado do DANFE no diretorio do email.
     *
     * @return Model contendo a configuracao do diretorio estruturado
     */
    private Model obterConfiguracaoDiretorioEstruturadoDanfe() {
        // Reads the single structured-directory configuration; obterPdf treats a null result as
        // turned off.
        return findOracle("obter-configuracao-diretorioestruturado-danfe.sql");
    }

    /**
     * Verifica se o parametro "Imprimir boleto automaticamente" esta ativado atraves do metodo
     * imprimeBoletoAutomaticamente().
     *
     * @param codigoFilial
     * @return
     */
    private boolean gerarPDFDiretorioEstruturado(String codigoFilial) {
    	// Structured PDF folders are used only for branches whose IMPNFEBOLETOAUTOMA is 'S'.
    	return this.imprimeBoletoAutomaticamente(codigoFilial);
    }

    private boolean isTipoEmailNFe(TipoEmail tipoEmail) {
    	// Covers NFE and NFE_MONITORADO only; cancellation types are not treated as NF-e here.
    	return tipoEmail.equals(TipoEmail.NFE_MONITORADO) || tipoEmail.equals(TipoEmail.NFE);
    }

	/**
	 * Builds a subpath starting with '/' from up to five parts (branch CNPJ, compact date, slashed
	 * date, type and load number), each with its configured selection flag and order number.
	 */
	private String montarDiretorioEstruturadoDanfe(Model nota, Model diretorioEstruturado ,String chaveAcesso) {

		final String FILIAL = "FILIAL";
		final String DATA_COMPLETA = "DATACOMPLETA";
		final String DATA_PARCIAL = "DATAPARCIAL";
		final String TIPO = "TIPO";
		final String CARREGAMENTO = "CARREGAMENTO";
		// The CNPJ comes from the access key through NfeUtils.getCnpj, not from the note row.
		final String cnpjFilial = NfeUtils.getCnpj(chaveAcesso);
		final Date dataEmissao = nota.getDate("dtemissao");
		final Integer numCarregamento = nota.getInt("carregamento");

		boolean filialSelecionado = "S".equalsIgnoreCase(diretorioEstruturado.getStr("filialselecionado"));
		boolean formatoDataCompleta = "S".equalsIgnoreCase(diretorioEstruturado.getStr("anomesdiaaaaaselecionado"));
		boolean formatoDataParcial = "S".equalsIgnoreCase(diretorioEstruturado.getStr("anomesdiayyyyselecionado"));
		boolean tipoSelecionado = "S".equalsIgnoreCase(diretorioEstruturado.getStr("tiposelecionado"));
		boolean carregamentoSelecionado = "S".equalsIgnoreCase(diretorioEstruturado.getStr("numcarregamentoselecionado"));

		int ordemFilial = diretorioEstruturado.getInt("filialselecionadoordem");
		int ordemDataCompleta = diretorioEstruturado.getInt("anomesdiaaaaaordem");
		int ordemDataParcial = diretorioEstruturado.getInt("anomesdiayyyyordem");
		int ordemTipo = diretorioEstruturado.getInt("tipoordem");
		int ordemCarregamento = diretorioEstruturado.getInt("numcarregamentoordem");

		// Keyed by configured order number, so two parts with the same number collide and only the
		// one put later is kept and appended.
		Map<Integer, Map<String, Boolean>> mapaOrdem = new HashMap<>();
		mapaOrdem.put(ordemFilial, this.obterMapaValor(FILIAL, filialSelecionado));
		mapaOrdem.put(ordemDataCompleta, this.obterMapaValor(DATA_COMPLETA, formatoDataCompleta));
		mapaOrdem.put(ordemDataParcial, this.obterMapaValor(DATA_PARCIAL, formatoDataParcial));
		mapaOrdem.put(ordemTipo, this.obterMapaValor(TIPO, tipoSelecionado));
		mapaOrdem.put(ordemCarregamento, this.obterMapaValor(CARREGAMENTO, carregamentoSelecionado));

		StringBuffer diretorio = new StringBuffer("/");

		// Every part in the map is visited whether selected or not; unselected parts add nothing
		// except TIPO, which adds 'geral/' in place of 'merge/'.
		for (Map.Entry<Integer, Map<String, Boolean>> mapa : mapaOrdem.entrySet()) {
			Map<String, Boolean> mapaValor = mapa.getValue();
			for (Map.Entry<String, Boolean> valores : mapaValor.entrySet()) {
				boolean selecionado = valores.getValue();
				switch (valores.getKey()) {
				case FILIAL:
					this.obterNomeDiretorioPorFilial(cnpjFilial, diretorio, selecionado);
					break;
				case DATA_COMPLETA:
					this.obterNomeDiretorioPorDataCompleto(dataEmissao, diretorio, selecionado);
					break;
				case DATA_PARCIAL:
					this.obterNomeDiretorioPorDataParcial(dataEmissao, diretorio, selecionado);
					break;
				case TIPO:
					this.obterNomeDiretorioPorTipo(diretorio, selecionado);
					break;
				case CARREGAMENTO:
					this.obterNomeDiretorioPorCarregamento(numCarregamento, diretorio, selecionado);
					break;
				}
			}
		}

		return diretorio.toString();
	}

	private StringBuffer obterNomeDiretorioPorCarregamento(Integer numCarregamento, StringBuffer diretorio,boolean selecionado) {
		// When selected, load 345 gives '345/' and zero or less gives 'semcarregamento/'; when not
		// selected nothing is added.
		return diretorio.append((selecionado
						? (numCarregamento > 0 ? String.valueOf(numCarregamento).concat("/") : "semcarregamento/") : ""));
	}

	private StringBuffer obterNomeDiretorioPorTipo(StringBuffer diretorio,boolean selecionado) {
		return diretorio.append((selecionado ? "merge/" : "geral/"));
	}

	private StringBuffer obterNomeDiretorioPorDataParcial(Date dataEmissao, StringBuffer diretorio, boolean selecionado) {
		// The emission date becomes three nested folders, year, month and day, each followed by
		// '/'.
		return diretorio.append(selecionado ? new SimpleDateFormat("yyyy/MM/dd").format(dataEmissao).concat("/") : "");
	}

	private StringBuffer obterNomeDiretorioPorDataCompleto(Date dataEmissao, StringBuffer diretorio, boolean selecionado) {
		// The emission date becomes a single eight-digit year-month-day folder followed by '/'.
		return diretorio.append(selecionado ? new SimpleDateFormat("yyyyMMdd").format(dataEmissao).concat("/") : "");
	}

	private StringBuffer obterNomeDiretorioPorFilial(String cnpjFilial, StringBuffer diretorio, boolean selecionado) {
		// The CNPJ becomes one folder when selected.
		return diretorio.append(selecionado ? cnpjFilial.concat("/") : "");
	}

	/**
	 * A single-entry map, so the loop in montarDiretorioEstruturadoDanfe sees exactly one name and
	 * flag for each order number.
	 */
	private Map<String, Boolean> obterMapaValor(String chave, Boolean valor) {
		Map<String, Boolean> mapaValor = new HashMap<>();
		mapaValor.put(chave, valor);
		return mapaValor;
	}

	/**
	 * Returns null when DateUtils throws ParseException, after logging the message passed in.
	 */
	private String obterDataPersonalizada(Date dataEmissao, String mensagem) {
        String nomePastaPersonalizada = null;
        try {
            nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
        } catch (ParseException e) {
            log.error(mensagem);
        }
		return nomePastaPersonalizada;
	}

	/**
	 * Logs a DANFE e-mail only for notes that used the structured PDF folder and whose branch has
	 * GRAVARLOGENVIOEMAILNOBANCO set to 'S'; diretorio receives the PDF's absolute path, file name
	 * included.
	 */
	private void inserirEmailEnviadoComDanfe(Model nota,String chaveAcesso, String diretorio, String nomeArquivo,String email) {

		boolean gravarLogEnvioNoBanco = this.gravarLogEnvioEmailNoBancoDeDados(nota.getStr("codfilial"));

		if(nota.getBoo("possuiDiretorioEstruturado")&& gravarLogEnvioNoBanco) {
			Model model = new Model();
			model.add("transacao",nota.getLong("transacao"));
			model.add("dtemissao",nota.getDate("dtemissao"));
			model.add("movimento",nota.getStr("movimento"));
			model.add("chavenfe",chaveAcesso);
			model.add("carregamento",nota.getLong("carregamento"));
			// dataenvio is the time of this insert, taken just after the send.
			model.add("dataenvio",new Date());
			model.add("email",email);
			model.add("diretorio",diretorio);
			model.add("codfilial",nota.getStr("codfilial"));

			addOracle("inserir-email-enviado-servidor-danfe.sql", model);

			log.debug("Enviando arquivo pdf com o merge DANFE e o Boleto");
			log.debug("\nPDF: " + nomeArquivo);
			log.debug("\nDiretorio: " + diretorio);
		}

	}

}

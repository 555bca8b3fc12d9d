/*
 * Session-bound challenge login for partners. login looks up and validates the partner named by
 * idparceiro and hands back a random idlogin. confirmarLogin checks the client's desafio against
 * that idlogin, marks the session logged in and records the caller's IP. assinar then returns
 * signature data only for that partner, and only from that IP. The fields parceiroAtual,
 * randomDaSessao, logado and ipLogado carry this state between calls, so the calls must come in
 * that order, and logoff resets them; validarAssinatura and clienteDeveAutorizar use none of that
 * state.
 */
package br.com.miletix.docfiscal.service.autorizacao;

import br.com.miletix.docfiscal.framework.jdbc.Dao;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.docfiscal.service.configuracao.ConfiguracaoFs;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.repopc.docfiscal.validator.AutorizacaoBs;
import br.com.miletix.repopc.docfiscal.validator.TipoRetorno;
import br.com.miletix.repopc.docfiscal.validator.entidade.DadosAssinatura;
import br.com.miletix.repopc.docfiscal.validator.entidade.Parceiro;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroBloqueadoException;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroExpiradoException;
import br.com.miletix.repopc.docfiscal.validator.exception.ParceiroInexistenteException;
import br.com.miletix.repopc.docfiscal.validator.exception.TokenExpiradoException;
import br.com.miletix.repopc.docfiscal.validator.exception.TokenInvalidoException;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Session scope gives each HTTP session its own instance, which is what lets the mutable fields
 * below carry login state from one request to the next.
 */
@Controller
@Scope("session")
@RequestMapping("autorizador")
public class AutorizadorFs extends DocfiscalFrontServiceControler {

    private static final String PARCEIRO_BLOQUEADO = "PARCEIRO_BLOQUEADO";
    private static final String TOKEN_INVALIDO = "TOKEN_INVALIDO";
    private static final String TOKEN_EXPIRADO = "TOKEN_EXPIRADO";
    private static final String ASSINATURA_INVALIDA = "ASSINATURA_INVALIDA";
    private static final Logger logger = LoggerFactory.getLogger(AutorizadorFs.class);
    private static final String ERRO_DESCONHECIDO = "ERRO_DESCONHECIDO";
    private static final String SESSAO_INVALIDA = "SESSAO_INVALIDA";
    private static final String TAG_UIDREGISTRO = "uidregistro";
    private static final String TAG_IDPARCEIRO = "idparceiro";
    private static final String DESAFIO_LOGIN_INVALIDO = "DESAFIO_LOGIN_INVALIDO";
    private static final String TAG_ASSINATURA = "assinatura";
    private static final String TAG_DESAFIO = "desafio";
    private static final String TAG_IDLOGIN = "idlogin";
    private static final String IDLOGIN_INVALIDO = "IDLOGIN_INVALIDO";
    private static final String RETURN_OK = "OK";
    private static final String TAG_RETURN = "return";
    private static final String TAG_CODIGO = "codigo";
    private static final String TAG_MSG = "msg";
    private static final String PARCEIRO_INVALIDO = "PARCEIRO_INVALIDO";
    private static final String PARCEIRO_CAD_EXPIRADO = "PARCEIRO_CAD_EXPIRADO";
    @Autowired
    private AutorizacaoBs autorizacaoBs;
    @Autowired
    private Dao dao;
    @Autowired
    private HttpServletRequest httpRequest;
    /**
     * Partner validated by the last successful login; it is null before that and after logoff, and
     * confirmarLogin and assinar both require it.
     */
    private Parceiro parceiroAtual = null;
    /**
     * idlogin issued to the client and later checked against the desafio; login resets it to "#@"
     * until a partner passes validation.
     */
    private String randomDaSessao = "#@";
    /**
     * Set only by a matching desafio in confirmarLogin and cleared by logoff; while it is true,
     * login returns the existing idlogin without validating again.
     */
    private boolean logado = false;
    /**
     * Remote address recorded when confirmarLogin succeeds; assinar refuses requests coming from
     * any other address.
     */
    private String ipLogado = "#@";

    /**
     * Hands the Dao's Oracle data source and Derby controller to the business layer whenever it
     * reports itself unconfigured, so endpoints can call this before every business call.
     */
    private void prepararSessao() {
        if (!autorizacaoBs.isDaoConfigurado()) {
            autorizacaoBs.setDataSources(dao.getOracleDataSourceController().getDataSource(), dao.getDerbyDataSourceController());
        }
    }

    /**
     * Efetua a validação geral da entidade e prepara o model de retorno em
     * caso de inconsistências de dados do parceiro
     *
     * @param parceiro parceiro a ser validado
     */
    private Model obterValidacaoParceiro(Parceiro parceiro) {
        Model retorno = Models.newModel();
        try {
            // Each of the three partner exceptions maps to its own return string plus the
            // TipoRetorno code and description, and returns at once; any other exception escapes
            // to the calling endpoint, which reports it as an unknown error.
            autorizacaoBs.validarParceiro(parceiro);
        } catch (ParceiroInexistenteException ex) {
            logger.error("Ocorreu um erro ao efetuar login: {}", ex.getMessage());
            retorno.add(TAG_RETURN, PARCEIRO_INVALIDO);
            retorno.add(TAG_CODIGO, TipoRetorno.PARCEIRO_INEXISTENTE.getCodigo());
            retorno.add(TAG_MSG, TipoRetorno.PARCEIRO_INEXISTENTE.getDescricao());
            return retorno;
        } catch (ParceiroBloqueadoException ex) {
            logger.error("Ocorreu um erro ao efetuar login: {}", ex.getMessage());
            retorno.add(TAG_RETURN, PARCEIRO_BLOQUEADO);
            retorno.add(TAG_CODIGO, TipoRetorno.PARCEIRO_BLOQUEADO.getCodigo());
            retorno.add(TAG_MSG, TipoRetorno.PARCEIRO_BLOQUEADO.getDescricao());
            return retorno;
        } catch (ParceiroExpiradoException ex) {
            logger.error("Ocorreu um erro ao efetuar login: {}", ex.getMessage());
            retorno.add(TAG_RETURN, PARCEIRO_CAD_EXPIRADO);
            retorno.add(TAG_CODIGO, TipoRetorno.PARCEIRO_CAD_EXPIRADO.getCodigo());
            retorno.add(TAG_MSG, TipoRetorno.PARCEIRO_CAD_EXPIRADO.getDescricao());
            return retorno;
        }
        // Callers compare the return entry with OK to decide whether to go on, and this is the
        // only path here that yields OK.
        return retorno.add(TAG_RETURN, RETURN_OK);
    }

    /**
     * Prepara modelo de retorno com erro desconhecido
     *
     * @param e exception lançada
     * @return erro desconhecido
     */
    private Model obterRetornoComErroDesconhecido(Throwable e) {
        Model erro = Models.newModel();
        erro.add(TAG_RETURN, ERRO_DESCONHECIDO);
        erro.add(TAG_CODIGO, TipoRetorno.ERRO_DESCONHECIDO.getCodigo());
        // The exception message is appended straight after the TipoRetorno description, so msg
        // shows both together.
        erro.add(TAG_MSG, TipoRetorno.ERRO_DESCONHECIDO.getDescricao() + e.getMessage());
        return erro;
    }

    /**
     * Efetua o login na sessão com base no parceiro informado.
     *
     * @param model modelo que deve conter o parâmetro idparceiro
     * @return Modelo de retorno conforme resultado da operação
     */
    @ResponseBody
    @RequestMapping(value = "login", method = RequestMethod.POST)
    public Model login(@RequestBody Model model) {
        try {
            Model retorno = Models.newModel();
            // An already confirmed session gets its current idlogin back unchanged, and the
            // idparceiro in the body is not read.
            if (logado && parceiroAtual != null) {
                retorno.add(TAG_RETURN, RETURN_OK);
                retorno.add(TAG_IDLOGIN, randomDaSessao);
            } else {
                prepararSessao();
                //Inicia com um idlogin falso até o parceiro ser validado
                randomDaSessao = "#@";
                // Clearing the partner before validating means a failed login leaves no partner
                // for confirmarLogin to use.
                parceiroAtual = null;
                String idParceiro = model.getStr(TAG_IDPARCEIRO);
                logger.debug("Parceiro a logar: {}", idParceiro);
                Parceiro parceiro = autorizacaoBs.getParceiro(idParceiro);
                retorno = obterValidacaoParceiro(parceiro);
                // Only a partner that passes every check is stored and receives an idlogin;
                // otherwise the validation error model is returned as it is.
                if (retorno.get(TAG_RETURN).equals(RETURN_OK)) {
                    parceiroAtual = parceiro;
                    int randomico = new SecureRandom().nextInt();
                    // The absolute value is padded by %010d with leading zeros to ten digits, e.g.
                    // -12345 gives 0000012345.
                    randomDaSessao = String.format("%010d", Math.abs(randomico));
                    retorno.add(TAG_IDLOGIN, randomDaSessao);
                }
            }
            return retorno;
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao efetuar login:", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

    /**
     * Permite realizar a verificação se o código desafio calculado pelo
     * servidor é igual ao informado.
     *
     * @param model modelo com o código desafio.
     * @return Modelo de retorno conforme resultado da operação
     */
    @ResponseBody
    @RequestMapping(value = "confirmarLogin", method = RequestMethod.POST)
    public Model confirmarLogin(@RequestBody Model model) {
        try {
            prepararSessao();
            String desafio = model.getStr(TAG_DESAFIO);
            // Rejects the call when no partner passed login or no desafio was sent, before the
            // business layer is asked to compare anything.
            if (parceiroAtual == null || StringUtils.isEmpty(randomDaSessao) || StringUtils.isEmpty(desafio)) {
                Model erro = Models.newModel();
                erro.add(TAG_RETURN, IDLOGIN_INVALIDO);
                erro.add(TAG_CODIGO, TipoRetorno.IDLOGIN_INVALIDO.getCodigo());
                erro.add(TAG_MSG, TipoRetorno.IDLOGIN_INVALIDO.getDescricao());
                return erro;
            }
            Model retorno = Models.newModel();
            // The business layer decides whether the desafio matches the partner and the idlogin
            // issued by login. On a mismatch the session stays not logged in and keeps the same
            // idlogin, so another desafio can be tried.
            if (autorizacaoBs.isDesafioLoginValido(parceiroAtual, randomDaSessao, desafio)) {
                logado = true;
                // The caller's address is fixed here so that assinar only serves the client that
                // completed the challenge.
                ipLogado = httpRequest.getRemoteAddr();
                retorno.add(TAG_RETURN, RETURN_OK);
            } else {
                retorno.add(TAG_RETURN, DESAFIO_LOGIN_INVALIDO);
                retorno.add(TAG_CODIGO, TipoRetorno.DESAFIO_LOGIN_INVALIDO.getCodigo());
                retorno.add(TAG_MSG, TipoRetorno.DESAFIO_LOGIN_INVALIDO.getDescricao());
            }
            return retorno;
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao confirmar login:", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

    /**
     * Resets the four session fields to their not-logged-in values; it makes no business call, so
     * prepararSessao is not needed here.
     */
    @ResponseBody
    @RequestMapping(value = "logoff", method = RequestMethod.POST)
    public Model logoff() {
        try {
            // parceiroAtual and idlogin are cleared, so the next login validates again and
            // issues a new idlogin.
            logado = false;
            ipLogado = "";
            parceiroAtual = null;
            randomDaSessao = "#@";
            return Models.newModel().add(TAG_RETURN, RETURN_OK);
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao efetuar logoff:", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

    /**
     * Permite recuperar o idParceiro, a assinatura e o uIdRegistro do parceiro
     *
     * @return modelo com os dados da assinatura, conforme resultado da operação
     */
    @ResponseBody
    @RequestMapping(value = "assinar", method = RequestMethod.POST)
    public Model assinar() {
        try {
            prepararSessao();
            Model retorno = Models.newModel();
            // Three conditions must all hold: a confirmed login, a stored partner, and the same
            // remote address as at confirmation. Otherwise the answer is SESSAO_INVALIDA with the
            // not-authenticated code.
            if (logado && parceiroAtual != null && ipLogado.equals(httpRequest.getRemoteAddr())) {
                //Busca novamente o parceiro para validar os dados atuais
                parceiroAtual = autorizacaoBs.getParceiro(parceiroAtual.getIdParceiro());
                retorno = obterValidacaoParceiro(parceiroAtual);
                if (retorno.getStr(TAG_RETURN).equals(RETURN_OK)) {
                    // Signature data is fetched only after the refreshed partner validates, and
                    // its three values are added to the OK model.
                    DadosAssinatura dados = autorizacaoBs.obterAssinatura(parceiroAtual);
                    retorno.add(TAG_IDPARCEIRO, dados.getIdParceiro());
                    retorno.add(TAG_UIDREGISTRO, dados.getuIdRegistro());
                    retorno.add(TAG_ASSINATURA, dados.getAssinatura());
                }
            } else {
                retorno.add(TAG_RETURN, SESSAO_INVALIDA);
                retorno.add(TAG_CODIGO, TipoRetorno.PARCEIRO_NAO_AUTENTICADO.getCodigo());
                retorno.add(TAG_MSG, TipoRetorno.PARCEIRO_NAO_AUTENTICADO.getDescricao());
            }
            return retorno;
        } catch (TokenExpiradoException ex) {
            logger.error("Ocorreu um erro ao assinar: {}", ex.getMessage());
            Model erro = Models.newModel();
            erro.add(TAG_RETURN, TOKEN_EXPIRADO);
            erro.add(TAG_CODIGO, TipoRetorno.TOKEN_EXPIRADO.getCodigo());
            erro.add(TAG_MSG, TipoRetorno.TOKEN_EXPIRADO.getDescricao());
            return erro;
        } catch (TokenInvalidoException ex) {
            logger.error("Ocorreu um erro ao assinar: {}", ex.getMessage());
            Model erro = Models.newModel();
            erro.add(TAG_RETURN, TOKEN_INVALIDO);
            erro.add(TAG_CODIGO, TipoRetorno.TOKEN_INEXISTENTE.getCodigo());
            erro.add(TAG_MSG, TipoRetorno.TOKEN_INEXISTENTE.getDescricao());
            return erro;
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao assinar: ", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

    /**
     * Verifica se o cliente exige autorização
     *
     * @return Modelo de retorno conforme resultado da operação
     */
    @ResponseBody
    @RequestMapping(value = "clienteDeveAutorizar", method = RequestMethod.GET)
    public Model clienteDeveAutorizar() {
        try {
            prepararSessao();
            // Here return carries the value of isClienteExigeAutorizacao itself, not a status
            // string as in the other endpoints.
            return Models.newModel().add(TAG_RETURN, autorizacaoBs.isClienteExigeAutorizacao());
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao obter necessidade de autorização:", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

    @ResponseBody
    @RequestMapping(value = "validarAssinatura", method = RequestMethod.POST)
    public Model validarAssinatura(@RequestBody Model model) {
        // Reads the keys assinatura, idParceiro and uIdRegistro, spelled differently from the
        // idparceiro and uidregistro keys that login and assinar use. It works without any login
        // in this session.
        String assinatura = model.getStr("assinatura");
        String idParceiro = model.getStr("idParceiro");
        String uIdRegistro = model.getStr("uIdRegistro");
        try {
            prepararSessao();
            Model retorno = Models.newModel();
            // The partner is validated first, and the signature is checked only when that returns
            // OK, so a blocked or expired partner gets its partner error rather than a signature
            // result.
            Parceiro parceiro = autorizacaoBs.getParceiro(idParceiro);
            retorno = obterValidacaoParceiro(parceiro);
            if (retorno.getStr(TAG_RETURN).equals(RETURN_OK)) {
                // Invalid signature data adds ASSINATURA_INVALIDA with its code and description to
                // the model returned by the partner validation.
                if (!autorizacaoBs.isDadosAssinaturaValida(assinatura, idParceiro, uIdRegistro)) {
                    retorno.add(TAG_RETURN, ASSINATURA_INVALIDA);
                    retorno.add(TAG_CODIGO, TipoRetorno.ASSINATURA_INVALIDA.getCodigo());
                    retorno.add(TAG_MSG, TipoRetorno.ASSINATURA_INVALIDA.getDescricao());
                } else {
                    // A valid signature adds OK again together with a fixed message and no code.
                    retorno.add(TAG_RETURN, RETURN_OK);
                    retorno.add(TAG_MSG, "Assinatura válida");
                }
            }
            return retorno;
        } catch (Exception e) {
            logger.error("Ocorreu um erro ao validar assinatura:", e);
            return obterRetornoComErroDesconhecido(e);
        }
    }

}

/*
 * Builds a connectivity report by probing three remote services over HTTP and returning one status
 * entry per service. getStatusConectividade runs the backoffice, PcServer and DocFiscal checks in
 * that order, so the list positions are fixed. Each check builds an HttpClientRequest with the
 * POST template and its URL or URLs, then executes a service path. A non-null stream counts as
 * success; a null stream or any exception counts as failure, with a message naming the host. Every
 * entry is built by criarMensagemStatus, and no failure is thrown to the caller.
 */
package br.com.miletix.autenticador.frontoffice.domain.conectividade;

import br.com.miletix.autenticador.frontoffice.framework.request.HttpClientRequest;
import br.com.miletix.autenticador.frontoffice.framework.request.HttpClientTemplatePost;
import br.com.miletix.autenticador.frontoffice.framework.utils.ConfigurationReader;
import br.com.miletix.autenticador.frontoffice.framework.utils.ServicePath;
import br.com.miletix.autenticador.frontoffice.framework.utils.URL;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;

@Controller
public class ConectividadeBs {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConectividadeBs.class);

    public ListModel getStatusConectividade() {
        ListModel detalhes = Models.newListModel();
        detalhes.add(getConectividadeBackoffice());
        detalhes.add(getConectividadePcServer());
        detalhes.add(getConectividadeDocFiscal());
        return detalhes;
    }

    /**
     * Every status entry has exactly the keys item, status and msg, so consumers can read all
     * three checks the same way.
     */
    private Model criarMensagemStatus(String item, Boolean status, String msg){
        Model retorno = Models.newModel();
        retorno.add("item", item);
        retorno.add("status", status);
        retorno.add("msg", msg);
        return retorno;
    }

    /**
     * Passes both the primary and the secondary backoffice URL to one request and reports a single
     * status for them.
     */
    private Model getConectividadeBackoffice() {
        Model callBack = Models.newModel();
        // The semicolons are removed only for display in failure messages, so "host;" is shown as
        // "host"; the request itself uses the URL constants unchanged.
        String servidorPrimario = URL.ADDRESS_PRIMARY_BACKOFFICE.toString().replace(";","");
        String servidorSecundario = URL.ADDRESS_SECONDARY_BACKOFFICE.toString().replace(";","");
        try {
            LOGGER.info("Conectividade Backoffice -> Iniciar o teste de conex\u00e3o com o servidor da Acme Software");
            HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class,
                    new URL[]{URL.ADDRESS_PRIMARY_BACKOFFICE,URL.ADDRESS_SECONDARY_BACKOFFICE});
            InputStream input = httpClient.execute(ServicePath.STATUS_BACKOFFICE);
            // A null stream from execute is reported as a failure, just like an exception.
            if(input != null){
                callBack = criarMensagemStatus("Servidor de licen\u00e7as", Boolean.TRUE,"Conex\u00e3o com servidor est\u00e1 dispon\u00edvel.");
            } else {
                String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http porta '80' ao host: %s \n %s ", servidorPrimario, servidorSecundario);
                callBack = criarMensagemStatus("Servidor de licen\u00e7as", Boolean.FALSE, msg);
                LOGGER.error("Conectividade Backoffice -> Erro ao tentar conectar no servidor de licen\u00e7a.");
            }
            // closeQuietly closes the stream and ignores close errors; it also accepts null, so
            // this line is reached on both branches.
            IOUtils.closeQuietly(input);
        } catch(Exception e) {
            String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http porta '80' ao host: %s \n %s ", servidorPrimario, servidorSecundario);
            callBack = criarMensagemStatus("Servidor de licen\u00e7as", Boolean.FALSE, msg);
            LOGGER.error("Conectividade Backoffice -> Erro ao tentar conectar no servidor de licen\u00e7a. Detalhes: ", e);
        }
        return callBack;
    }

    private Model getConectividadePcServer() {
        Model callBack = Models.newModel();;
        String strServer = URL.ADDRESS_PCSERVER.getValue().replace(";","");
        // The port is read only for the failure message text; the request itself is built from the
        // URL constant.
        String strPorta = ConfigurationReader.getPort();
        try {
            LOGGER.info("Conectividade PcServer -> Iniciar o teste de conex\u00e3o com o pcserver");
            HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, new URL[]{URL.ADDRESS_PCSERVER});
            InputStream input = httpClient.execute(ServicePath.OBTER_CONFIGURACAO_BANCO_PCSERVER);
            if(input != null){
                callBack = criarMensagemStatus("PcServer", Boolean.TRUE,"Conex\u00e3o com pcserver est\u00e1 dispon\u00edvel.");
            } else {
                String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http na port '%s' ao host %s", strPorta, strServer);
                callBack = criarMensagemStatus("PcServer", Boolean.FALSE, msg);
                LOGGER.error("Conectividade PcServer -> Erro ao tentar conectar ao pcserver.");
            }
            IOUtils.closeQuietly(input);
        } catch(Exception e){
            String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http na porta '%s' ao host %s", strPorta, strServer);
            callBack = criarMensagemStatus("PcServer", Boolean.FALSE, msg);
            LOGGER.error("Conectividade PcServer -> Erro ao tentar conectar ao pcserver. Detalhes: ", e);
        }
        return callBack;
    }

    /**
     * Same pattern as the PcServer check, using the DocFiscal address and its own service path.
     */
    private Model getConectividadeDocFiscal() {
        Model callBack = Models.newModel();;
        String strServer = URL.ADDRESS_DOCFISCAL.getValue().replace(";","");
        String strPorta = ConfigurationReader.getPort();
        try {
            LOGGER.info("Conectividade DocFiscal -> Iniciar o teste de conex\u00e3o com o DocFiscal");
            HttpClientRequest httpClient = new HttpClientRequest(HttpClientTemplatePost.class, new URL[]{URL.ADDRESS_DOCFISCAL});
            InputStream input = httpClient.execute(ServicePath.OBTER_CONFIGURACAO_BANCO_DOCFISCAL);
            if(input != null){
                callBack = criarMensagemStatus("DocFiscal", Boolean.TRUE,"Conex\u00e3o com DocFiscal est\u00e1 dispon\u00edvel.");
            } else {
                String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http na port '%s' ao host %s", strPorta, strServer);
                callBack = criarMensagemStatus("DocFiscal", Boolean.FALSE, msg);
                LOGGER.error("Conectividade DocFiscal -> Erro ao tentar conectar ao DocFiscals.");
            }
            IOUtils.closeQuietly(input);
        } catch(Exception e){
            String msg = String.format("Conex\u00e3o teve problemas. Verifique as permiss\u00f5es para acesso http na porta '%s' ao host %s", strPorta, strServer);
            callBack = criarMensagemStatus("DocFiscal", Boolean.FALSE, msg);
            LOGGER.error("Conectividade DocFiscal -> Erro ao tentar conectar ao DocFiscal. Detalhes: ", e);
        }
        return callBack;
    }

}

/*
 * Resolves the endpoint addresses of fiscal web services for a given state, environment and
 * service, and saves that configuration. Every getter builds or takes a parameter model with the
 * keys estado, ambiente and servico, passes it through listarWebServices, and reads one column
 * from the row found. salvarWebService validates the input, upserts the web service row, then
 * updates the general configuration and the contingency type through ConfiguracaoBs. Queries are
 * named SQL resources run by the BusinessService base class.
 */
package br.com.miletix.docfiscal.domain.configuracao.enderecowebservice;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EnderecoWebServiceBs extends BusinessService {

    private static final Logger log = LoggerFactory.getLogger(EnderecoWebServiceBs.class);

    /**
     * Receives the configuration and contingency updates that salvarWebService makes after the web
     * service row is written.
     */
    @Autowired
    private ConfiguracaoBs configuracaoBs;

    /**
     * Works as an upsert: the update query runs first, and the insert query runs with the same
     * model only when changeAll reports false.
     */
    public void atualizarWebService(Model model) {
        if (!changeAll("atualizar-webservice.sql", model)) {
            add("inserir-webservice.sql", model);
        }
    }

    /**
     * The caller's model goes straight to listarWebServices, so it must already hold estado,
     * ambiente and servico, or a PCFException is thrown.
     */
    public String getQrcodeUrl(Model model) {
        String QRCODE = "qrcode";
        return listarWebServices(model).getStr(QRCODE);
    }

    /**
     * Unlike its sibling getters, this one takes servico as a raw string instead of a TipoServico,
     * so the caller supplies the code directly.
     */
    public String getInutilizacaoUri(String estado, String ambiente, String servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico).add("ambiente", ambiente);
        return listarWebServices(param).getStr("inutilizacao");
    }

    /**
     * The enum's getCodigo value is what goes into the servico parameter. The other
     * TipoServico-based getters follow the same pattern and differ only in the column they read.
     */
    public String getConsultaProtocoloUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("consProtocolo");
    }

    public String getConsultaStatusUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("statusServico");
    }

    public String getRecepcaoEventoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("recepcaoEvento");
    }

    public String getDownloadUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("download");
    }

    public String getConsultaDestinatarioUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("consDestinatario");
    }

    public String getRetRecepcaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("retRecepcao");
    }

    public String getRetAutorizacaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("retAutorizacao");
    }

    public String getRecepcaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        // Returns null when the lookup yields no row instead of dereferencing it; when a row
        // exists, the query runs a second time to read the column.
        return ValidatorUtils.notNull(listarWebServices(param)) ? listarWebServices(param).getStr("recepcao") : null;
    }

    public String getAutorizacaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("autorizacao");
    }

    /**
     * Overload for callers that already hold a parameter model; the same three keys are required.
     */
    public String getConsultaStatusUri(Model model) {
        return listarWebServices(model).getStr("statusServico");
    }

    public String getConsultaCadastroUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        final Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo())
                .add("ambiente", ambiente);
        return listarWebServices(param).getStr("consCadastro");
    }

    public ListModel listarEstados() {
        return list("listar-estados.sql");
    }

    public ListModel listarAmbientes() {
        return list("listar-ambientes.sql");
    }

    public ListModel listarServicos() {
        return list("listar-servicos.sql");
    }

    /**
     * Requires ambiente, estado and servico all to be non-null, otherwise it throws a PCFException
     * with NULL_PARAM before any query runs. When they are present, find returns the matching row
     * model, and each getter reads one column from it.
     */
    public Model listarWebServices(Model params) {
        log.debug("Listando webservices para: " + params.toString());
        if (!ValidatorUtils.isNull(params.get("ambiente")) && !ValidatorUtils.isNull(params.get("estado"))
                && !ValidatorUtils.isNull(params.get("servico"))) {
            return find("listar-webservices.sql", params);
        } else {
            throw new PCFException(ModelError.NULL_PARAM, "Erro ao listar os webservices.");
        }
    }

    /**
     * Writes happen in sequence: the web service row, then the configuration, then the contingency
     * type. When validation fails nothing is written and the result carries return false;
     * otherwise it carries return true.
     */
    public Model salvarWebService(Model params) {
        if (validarParametros(params)) {
            atualizarWebService(params);
            configuracaoBs.atualizarConfiguracao(params);
            configuracaoBs.salvarTipoContingencia(params);
            return new Model().add("return", true);
        }

        return Models.newModel().add("return", false);
    }

    /**
     * Accepts the input only when estado resolves to a non-null TUf and tipocontingencia is
     * present; no other key is checked here.
     */
    private boolean validarParametros(Model params) {

        TUf uf = TUf.valueOf(params.getStr("estado"));
        if (uf == null) {
            return false;
        }

        if (params.getStr("tipocontingencia") == null) {
            return false;
        }

        return true;
    }
}

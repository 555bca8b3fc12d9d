/*
 * Carries one CT-e cancellation request from a positional string array to CteCancelamentoService
 * and returns that service's XML reply. extrair fills the fields from the array and executar then
 * passes this object to service.cancel, so extrair or the setters must run first. Exceptions
 * thrown by cancel are logged and turned into an error XML built by the same service, so callers
 * get a string back in both cases.
 */
package br.com.miletix.docfiscal.domain.cancelamento.cte;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CancelamentoCteInfo extends ServiceInfo {
    private String chaveCte;
    private String justificativa;
    private Long numeroTransacao;
    private boolean notaSaida;
    private String protocolo;
    private String ambiente;
    private String cnpj;
    private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.CTE;
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    private CteCancelamentoService service;

    @Override
    public void extrair(String[] data) {
        super.extrair(data);
        // The array needs at least eleven elements. A value shorter than 15 characters is parsed,
        // so "12345" gives 12345, and a non-numeric one such as "abc" throws
        // NumberFormatException. Anything 15 characters or longer becomes 0 without being parsed.
        this.numeroTransacao = data[10].length() < 15 ? Long.parseLong(data[10]) : 0L;
        this.chaveCte = data[6];
        this.protocolo = data[7];
        this.justificativa = data[8];
    }


    @Override
    public String executar() {
        try {
            String xml = service.cancel(this);
            return xml;
        } catch (Exception e) {
            // The exception's message is the only detail passed to gerarRetornoComErro; the full
            // stack trace reaches only the log.
            logger.error("Erro ao cancelar Ct-e", e);
            return service.gerarXmlRetorno(service.gerarRetornoComErro(e.getMessage()));
        }
    }


    public String getCnpj() {
        return cnpj;
    }

    public void setCnpj(String cnpj) {
        this.cnpj = cnpj;
    }

    public String getAmbiente() {
        return ambiente;
    }

    public void setAmbiente(String ambiente) {
        this.ambiente = ambiente;
    }

    public String getChaveCte() {
        return chaveCte;
    }

    public void setChaveCte(String chaveCte) {
        this.chaveCte = chaveCte;
    }

    public String getJustificativa() {
        return justificativa;
    }

    public void setJustificativa(String justificativa) {
        this.justificativa = justificativa;
    }

    public Long getNumeroTransacao() {
        return numeroTransacao;
    }

    public void setNumeroTransacao(Long numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

    public boolean isNotaSaida() {
        return notaSaida;
    }

    public void setNotaSaida(boolean notaSaida) {
        this.notaSaida = notaSaida;
    }

    public String getProtocolo() {
        return protocolo;
    }

    public void setProtocolo(String protocolo) {
        this.protocolo = protocolo;
    }

    public CteCancelamentoService getService() {
        return service;
    }

    public void setService(CteCancelamentoService service) {
        this.service = service;
    }

    public DocfiscalEnums.TipoServico getServico() {
        return servico;
    }

    public void setServico(DocfiscalEnums.TipoServico servico) {
        this.servico = servico;
    }

    /**
     * Fixed event values: the description is always "Cancelamento" and the sequence number is
     * always "1".
     */
    public String getDescricaoEvento() {
        return "Cancelamento";
    }

    public String getNumeroSequencia() {
        return "1";
    }
}

/*
 * Reads a positional string array into the fields of an NF-e cancellation request and forwards
 * them to NfeCancelamentoService.cancel. As a prototype-scoped Spring bean, each lookup yields a
 * new instance, so these fields belong to one request. extrair must run before executar, because
 * executar reads the key, protocol and justification that extrair fills, while ambiente and cnpj
 * come only from their setters.
 */
package br.com.miletix.docfiscal.domain.cancelamento.nfe;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CancelamentoNfeInfo extends ServiceInfo {

    private String chaveNfe;

    private String justificativa;

    private Long numeroTransacao;

    private boolean notaSaida;

    private String protocolo;
    
    private String ambiente;
    
    private String cnpj;
    
    /**
     * Defaults to NFE and is passed to the service unless setServico replaces it.
     */
    private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.NFE;
    
    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Injected by Spring and used only by executar.
     */
    @Autowired
    private NfeCancelamentoService service;

    @Override
    public void extrair(String[] data) {
       logger.debug("extraindo dados da string recebida: " + data);
       super.extrair(data);
        
       // Values shorter than 15 characters are parsed, so "123" gives 123, while a value of 15 or
       // more characters gives 0; a short non-numeric or empty value makes parseLong throw
       // NumberFormatException.
       numeroTransacao = data[10].length() < 15 ? Long.parseLong(data[10]) : 0l;

       // data[6] has two meanings: with a positive transaction number it is an "S" outgoing-note
       // flag, compared without case, and chaveNfe keeps whatever value it had; otherwise data[6]
       // is the access key itself.
       if(numeroTransacao > 0) {
          notaSaida = data[6].equalsIgnoreCase("S"); 
       } else {
           chaveNfe = data[6];
       }

       protocolo = data[7];
       justificativa = data[8];
    }

    @Override
    public String executar() {
        logger.debug("iniciando execucao do cancelamento");
        // The state code is taken from the access key through NfeUtils.getTuf, so chaveNfe must be
        // set before this call.
        return service.cancel(chaveNfe, protocolo, getCodigoFilial(), justificativa, NfeUtils.getTuf(chaveNfe), getAmbiente(), getCnpj(), getServico());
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

    public String getChaveNfe() {
        return chaveNfe;
    }

    public void setChaveNfe(String chaveNfe) {
        this.chaveNfe = chaveNfe;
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

    public NfeCancelamentoService getService() {
        return service;
    }

    public void setService(NfeCancelamentoService service) {
        this.service = service;
    }

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}
}

/*
 * Holds one EPEC send request, parsed from a positional string array, and runs it through
 * NfeEpecService. A caller first calls extrair, which fills the base fields and then movimento,
 * chaveNfe and numeroTransacao. executar reads those fields, so it must come after extrair. The
 * bean has prototype scope, so each lookup from the Spring container yields a separate instance
 * and one request's fields are not shared with another.
 */
package br.com.miletix.docfiscal.domain.nfe.epec;

import br.com.miletix.docfiscal.domain.nfe.service.NfeEpecService;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.models.Model;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class EnvioEpecInfo extends ServiceInfo {

    private long numeroTransacao;
    private String movimento;
    private String chaveNfe;

    @Autowired
    private NfeEpecService service;

    @Override
    public void extrair(String[] data) {
        super.extrair(data);
        this.movimento = data[6];
        this.chaveNfe = data[7];
        // Only a value shorter than 15 characters is parsed; a longer one leaves the transaction
        // at 0. Long.parseLong throws NumberFormatException for non-numeric text.
        this.numeroTransacao = data[10].length() < 15 ? Long.parseLong(data[10])
                : 0L;
    }

    @Override
    public String executar() {
        String envio = null;
        // When the service check returns false, nothing is sent and the service's in-processing
        // message is returned instead.
        if (service.verificarSituacaoNfeEpec(numeroTransacao, movimento)) {
            Model nota = obterNotaAEnviar(numeroTransacao, movimento);
            envio = service.enviarLote(nota, obterTipoAmbiente(nota.getStr("ambientenfe")),
                    String.valueOf(getCodigoFilial()), chaveNfe);
        } else {
            envio = service.obterMensagemNotaEmProcessamento();
        }
        return envio;
    }

    public long getNumeroTransacao() {
        return numeroTransacao;
    }

    public void setNumeroTransacao(long numeroTransacao) {
        this.numeroTransacao = numeroTransacao;
    }

    public String getMovimento() {
        return movimento;
    }

    public void setMovimento(String movimento) {
        this.movimento = movimento;
    }

    public String getChaveNfe() {
        return chaveNfe;
    }

    public void setChaveNfe(String chaveNfe) {
        this.chaveNfe = chaveNfe;
    }

    public NfeEpecService getService() {
        return service;
    }

    public void setService(NfeEpecService service) {
        this.service = service;
    }

    private Model obterNotaAEnviar(long numeroTransacao, String movimento) {
        return service.obterNotaAEnviarEpec(numeroTransacao, movimento);
    }

    private String obterTipoAmbiente(String ambiente) {
        // The comparison ignores case, and any value other than the PRODUCAO sigla, such as a
        // homologation sigla, maps to "2".
        return (ambiente.equalsIgnoreCase(DocfiscalEnums.TipoAmbiente.PRODUCAO.getSigla()) ? "1" : "2");
    }

}

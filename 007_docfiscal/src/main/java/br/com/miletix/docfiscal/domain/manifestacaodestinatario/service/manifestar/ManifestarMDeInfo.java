/*
 * Carries the data for one recipient-manifestation request and runs it: executar hands this object
 * to the injected socket service, which can read the environment, issuer CNPJ, issuer UF and
 * remittance id through the getters below. Each getter reads a fixed position from the inherited
 * protocol elements, so those positions must match how the protocol was filled.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ManifestarMDeInfo extends ServiceInfo {

    @Autowired
    private ManifestarDestinatarioServiceSocket service;

    @Override
    public String executar() {
        return service.manifestar(this);
    }

    public DocfiscalEnums.TipoAmbiente getAmbiente() {
        // An environment value with no matching TipoAmbiente stops the request with a
        // RuntimeException instead of returning null.
        DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(this.getElementOfProtocol(6));
        if (tipoAmbiente == null) {
            throw new RuntimeException("Tipo do ambiente não foi encontrado.");
        }

        return tipoAmbiente;
    }

    public String getCnpjEmitente() {
        return this.getElementOfProtocol(7);
    }

    public TUf getUfEmitente(){
        return TUf.fromValue(this.getElementOfProtocol(8));
    }

    public String getIdRemessa() {
        return this.getElementOfProtocol(10);
    }

    public DocfiscalEnums.TipoServico getServico() {
        return DocfiscalEnums.TipoServico.NFE;
    }
}

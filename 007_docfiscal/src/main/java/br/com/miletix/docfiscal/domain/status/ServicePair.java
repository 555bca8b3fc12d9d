/*
 * Identifies one combination of state, service and environment and serves as the key for
 * StatusBs's caches of last check time and last result. equals and hashCode both use the same
 * three fields, so two pairs built from equal values reach the same map entry. The setters let the
 * fields change after construction; a pair changed while it is a map key stays filed under its old
 * hash.
 */
package br.com.miletix.docfiscal.domain.status;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

class ServicePair {
    private DocfiscalEnums.TipoAmbiente ambiente;
    private DocfiscalEnums.TipoServico servico;
    private TUf uf;

    public ServicePair(TUf uf, DocfiscalEnums.TipoServico servico, DocfiscalEnums.TipoAmbiente ambiente) {
        super();
        this.uf = uf;
        this.servico = servico;
        this.ambiente = ambiente;
    }

    /**
     * This private constructor leaves all three fields null, and hashCode counts a null field as
     * 0.
     */
    @SuppressWarnings("unused")
    private ServicePair() {
    }

    protected DocfiscalEnums.TipoAmbiente getAmbiente() {
        return ambiente;
    }

    protected void setAmbiente(DocfiscalEnums.TipoAmbiente ambiente) {
        this.ambiente = ambiente;
    }

    protected DocfiscalEnums.TipoServico getServico() {
        return servico;
    }

    protected void setServico(DocfiscalEnums.TipoServico servico) {
        this.servico = servico;
    }

    protected TUf getUf() {
        return uf;
    }

    protected void setUf(TUf uf) {
        this.uf = uf;
    }

    @Override
    public int hashCode() {
        // With field hashes a, s and u, the result is 31*(31*(31+a)+s)+u, which is
        // 29791+961a+31s+u, and int overflow wraps silently.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.ambiente == null) ? 0 : this.ambiente.hashCode());
        result = prime * result + ((this.servico == null) ? 0 : this.servico.hashCode());
        result = prime * result + ((this.uf == null) ? 0 : this.uf.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof ServicePair))
            return false;
        ServicePair other = (ServicePair) obj;
        // References are compared with !=, so pairs are equal only when they hold the same
        // constants, and two null fields count as equal.
        if (this.ambiente != other.ambiente)
            return false;
        if (this.servico != other.servico)
            return false;
        if (this.uf != other.uf)
            return false;
        return true;
    }

    @Override
    public String toString() {
        String msg = "[UF: %s , ambiente: %s , servico %s]";
        // toString never throws: any formatting failure returns a fallback message that carries
        // the exception text.
        try {
            return String.format(msg, this.uf, this.ambiente, this.servico);
        } catch (Exception e) {
            return "toString() de servicePair falhou: " + e.getLocalizedMessage();
        }
    }
}

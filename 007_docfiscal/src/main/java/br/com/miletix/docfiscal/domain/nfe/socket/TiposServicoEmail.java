/*
 * Maps the email service codes 0 to 3 to their ServiceInfo classes, with each constant supplying
 * its class through its own getService override. Its static getServico(String) has the signature
 * that SocketDataExtractor looks up, so this enum can serve as the extractor's lookup class.
 */
package br.com.miletix.docfiscal.domain.nfe.socket;

import br.com.miletix.docfiscal.domain.email.EmailCceInfo;
import br.com.miletix.docfiscal.domain.email.EmailCteInfo;
import br.com.miletix.docfiscal.domain.email.EmailNfeInfo;
import br.com.miletix.docfiscal.domain.email.EmailNfeMonitoradoInfo;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TiposServicoEmail implements HasCodigo, HasService {
    /**
     * Every constant returns a non-null class, so unlike TiposServico no code here resolves to an
     * entry without a service.
     */
    EMAIL_NFE(0) {
                @Override
                public <T extends ServiceInfo> Class<T> getService() {
                    return (Class<T>) (Class) EmailNfeInfo.class;
                }
            },
    EMAIL_CTE(1) {
                @Override
                public <T extends ServiceInfo> Class<T> getService() {
                    return (Class<T>) (Class) EmailCteInfo.class;
                }
            },
    EMAIL_CCE(2) {
                @Override
                public <T extends ServiceInfo> Class<T> getService() {
                    return (Class<T>) (Class) EmailCceInfo.class;
                }
            },
    EMAIL_NFE_MONITORADO(3) {
                @Override
                public <T extends ServiceInfo> Class<T> getService() {
                    return (Class<T>) (Class) EmailNfeMonitoradoInfo.class;
                }
            };

    private int codigo;

    private TiposServicoEmail(int codigo) {
        this.codigo = codigo;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    /**
     * This method is declared to return HasService, the type the extractor casts the reflective
     * result to, and non-numeric input throws from parseInt.
     */
    public static HasService getServico(String identificador) {
        int servico = Integer.parseInt(identificador);
        return EnumUtils.getFromCodigo(TiposServicoEmail.values(), servico);
    }
}

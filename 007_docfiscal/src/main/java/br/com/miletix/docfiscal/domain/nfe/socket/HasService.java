/*
 * Lets a service-code enum name the ServiceInfo class that handles its code, or null when none
 * does.
 */
package br.com.miletix.docfiscal.domain.nfe.socket;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;

public interface HasService {

    public <T extends ServiceInfo> Class<T> getService();
}

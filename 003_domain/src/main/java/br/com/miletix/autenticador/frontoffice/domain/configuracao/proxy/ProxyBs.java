/*
 * Reads, saves and deletes the proxy setting in the config database, mapping rows with
 * ProxyMapper. Each method sets DataBaseProxyRouter to the config type before its script runs.
 * Problems come back as null from obter and as false from salvar and excluir, not as thrown
 * exceptions from the latter two.
 */
package br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class ProxyBs extends BusinessService implements ProxyRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(ProxyBs.class);


    @Override
    public Proxy obter() {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        Proxy proxy = this.query("consulta-proxy.sql", ProxyMapper.criar());

        // A row missing servidor or porta is treated the same as no row at all, and null is
        // returned.
        if ((ValidatorUtils.notNull(proxy)) && ValidatorUtils.notNull(proxy.getServidor()) && (ValidatorUtils.notNull(proxy.getPorta()))) {
            return proxy;
        }

        return null;
    }

    @Override
    public boolean salvar(Proxy proxy) {
        if (ValidatorUtils.notNull(proxy)) {
            DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
            try {
                // Both server and port must be non-empty. Otherwise nothing is executed and false
                // is returned.
                boolean servValido = ValidatorUtils.notEmpty(proxy.getServidor());
                boolean portValido = ValidatorUtils.notEmpty(proxy.getPorta());
                if (servValido && portValido) {
                    Map<String, Object> params = new HashMap<>(0);
                    params.put("servidor", proxy.getServidor());
                    params.put("porta", proxy.getPorta());
                    boolean usuaValido = ValidatorUtils.notEmpty(proxy.getUsuario());
                    boolean senhValido = ValidatorUtils.notEmpty(proxy.getSenha());
                    // Credentials are bound only as a pair. With just one of them set, neither key
                    // is added and the script runs with only servidor and porta.
                    if (usuaValido && senhValido) {
                        params.put("usuario", proxy.getUsuario());
                        params.put("senha", proxy.getSenha());
                    }
                    return execute("salva-proxy.sql", params);
                }
            } catch (Exception e) {
                LOGGER.error("Problema ao salvar os dados de proxy.", e);
            }
        }
        return false;
    }

    @Override
    public boolean excluir() {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        try {
            // Runs the delete script with no parameters; an exception is logged and yields false.
            return execute("exclui-proxy.sql");
        } catch (Exception e) {
            LOGGER.error("Problema ao exluir os dados de proxy.", e);
        }
        return false;
    }
}

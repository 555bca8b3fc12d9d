/*
 * Reads customer data and a licence periodicity value through named SQL resources run by the
 * inherited BusinessService query helpers. Each method first selects the database type on
 * DataBaseProxyRouter and then runs its query. The results are mapped by ClienteMapper or
 * DefaultModelMapper.
 */
package br.com.miletix.autenticador.frontoffice.domain.cliente;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.domain.model.mapper.ClienteMapper;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ClienteBs extends BusinessService implements ClienteRepository {

    @Override
    public Cliente consultarDadosCliente(DataBaseType dataBaseType) {
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        Cliente cliente = new Cliente();
        cliente = query("consultar-dados-cliente.sql", new ClienteMapper());
        return cliente;
    }

    /**
     * Any exception from routing or querying is caught and turned into a null result, so callers
     * must treat null as either no data or a failure.
     */
    @Override
    public Cliente consultarDadosClientePdb(DataBaseType dataBaseType) {
        Cliente cliente = null;
        try {
            DataBaseProxyRouter.setDataBaseType(dataBaseType);
            cliente = new Cliente();
            cliente = query("consultar-dados-cliente-pdb.sql", new ClienteMapper());
        } catch (Exception ex) {
            cliente = null;
        }

        return cliente;
    }

    /**
     * Returns 0 when the result map is null, empty or has no PERIODICIDADE entry. Otherwise it
     * parses the entry's string form, so 30 gives 30. A non-integer text makes Integer.parseInt
     * throw NumberFormatException.
     */
    @Override
    public int consultarPeriodicidadePCAutlicenca(DataBaseType dataBaseType) {
        DataBaseProxyRouter.setDataBaseType(dataBaseType);
        Map<String, Object> query = query("consultar-pcautlicenca.sql", new DefaultModelMapper());
        int retorno = 0;
        if (ValidatorUtils.notNull(query) && !query.isEmpty() && query.get("PERIODICIDADE") != null) {
            retorno = Integer.parseInt(query.get("PERIODICIDADE").toString());
        }
        return retorno;
    }
}

/*
 * Keeps a local table of service URLs in the config database and refreshes it from the list
 * returned by ComunicacaoBs. Each data method switches DataBaseProxyRouter to DataBaseType.config
 * before running its SQL resource. atualizarUrlService deletes every stored URL, then inserts each
 * fetched URL that is not yet present, logging per-item insert failures. getUrlDefault returns the
 * primary backoffice address without touching the database.
 */
package br.com.miletix.autenticador.frontoffice.domain.conectividade;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.autenticador.framework.core.datasource.Models;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.framework.utils.URL;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServerUrlBs extends BusinessService implements ServerUrlRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(ServerUrlBs.class);

    @Autowired
    private ComunicacaoBs comunicacaoBs;

    /**
     * The url is trimmed; a missing url key becomes the text "null" through String.valueOf.
     * prioridade goes through NumberUtils.toInt, so "2" gives 2 and "x" gives 0, but a missing
     * prioridade key throws NullPointerException on toString.
     */
    public void gravar(Map<String, Object> urlservice){
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        Map<String, Object> model = Models.newModel();
        model.put("url", String.valueOf(urlservice.get("url")).trim());
        model.put("prioridade", NumberUtils.toInt(urlservice.get("prioridade").toString()));
        execute("inserir-urlservice.sql", model);
    }

    @Override
    public List<Map<String, Object>> listar(){
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        return list("listar-urlservice.sql", new DefaultModelMapper());
    }

    @Override
    public Map<String, Object> consultar(String url){
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        Map<String, Object> model = Models.newModel();
        model.put("url", url);
        return query("consultar-urlservice.sql", model, new DefaultModelMapper());
    }

    @Override
    public void excluir(String url){
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        execute("excluir-urlservice.sql", Collections.singletonMap("url", url));
    }

    @Override
    public void limpar(){
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        execute("limpar-urlservice.sql");
    }

    @Override
    public void atualizarUrlService(Cliente cliente) {
        // Only a non-null, non-empty response replaces the table, so an empty or null answer keeps
        // the stored URLs as they are.
        List<Map<String, Object>> retorno = comunicacaoBs.consultarUrlService(cliente);
        if (retorno != null && !retorno.isEmpty()){
            limparUrls();
            retorno.forEach(item -> {
                try {
                    // Checking before each insert also skips duplicates within the same response:
                    // once the first copy is written, the second is found by existe.
                    if(!existe(item)){
                        gravar(item);
                    }
                }catch(Exception e){
                    LOGGER.error("A urlservice n\u00e3o p\u00f4de ser persistida em armazenamento local.", e);
                }
            });
        }
    }

    /**
     * Reads the upper-case column URL from listar rows and deletes them one by one. Any exception
     * propagates, and because this is called outside the per-item try, it aborts
     * atualizarUrlService before any insert.
     */
    private void limparUrls(){
        listar().forEach(item -> {
                try {
                    if(item != null) {
                        String url  = item.get("URL").toString();
                        excluir(url);
                    }
                }catch(Exception e){
                    throw e;
                }
            });
    }

    private boolean existe(Map<String, Object> item){
        Map<String, Object> registro = consultar(String.valueOf(item.get("url")));
        // A null or empty row means the url is absent.
        return registro != null && !registro.isEmpty();
    }

    @Override
    public Collection<? extends String> getUrlDefault() {
        return Collections.singletonList(URL.ADDRESS_PRIMARY_BACKOFFICE.getValue());
    }
}

/*
 * Once a day, during the nine o'clock hour, lists the partner data rows returned by an Oracle
 * query and deletes each one by its rowid, with one statement per row.
 */
package br.com.miletix.docfiscal.tools.parceiros.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class DadosParceirosBs extends BusinessService{

    private static final Logger logger = LoggerFactory.getLogger(DadosParceirosBs.class);

    public synchronized void processar() {
        if(new Date().getHours() != 9) return;

        logger.debug("Executando verificação de dados de parceiros indevidos");
        ListModel registros = consultarPendenciasIndevidas();
        // isEmpty is true for null as well as for an empty list, so neither case reaches the loop.
        if(CollectionUtils.isEmpty(registros))
            return;
        logger.debug("Quantidade de registros encontrados: " + registros.size());
        for(Model reg : registros)
            excluirDadosParceirosIndevidos(reg.getStr("rowid"));
        logger.debug("Processamento dos dados dos parceiros antigos realizados com sucesso");
    }

    public ListModel consultarPendenciasIndevidas() {
        return listOracle("consultar-dados-parceiros-indevidos.sql");
    }

    public void excluirDadosParceirosIndevidos(String IdRegistro) {
        changeAllOracle("remover-dados-parceiros-indevidos.sql", Models.newModel().add("idregistro", IdRegistro));
    }
}

/*
 * Writes a per-transaction processing log to the Oracle store, but only when the general-server
 * logging setting is on. The string overload wraps the transaction number and message into a Model
 * and hands it to the Model overload. That overload looks up an existing row and either inserts a
 * new one or runs the update query.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class LogProcessamentoCteBs extends BusinessService {

    private static final Logger log = LoggerFactory.getLogger(LogProcessamentoCteBs.class);

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    public void gerarLogProcessamento(String numeroTransacao, String msg) {

        // When the setting is off, nothing is written and nothing is logged at debug.
        if (configuracaoBs.getServidorGeralGerarLogProcessamento()) {
            Model model = Models.newModel()
                    .add("numTransacao", numeroTransacao)
                    .add("log", msg + "\r\n");
            gerarLogProcessamento(model);
            log.debug("Processamento: " + model);
        }
    }

    public void gerarLogProcessamento(Model model) {
        Model logProcessamento = getLogProcessamento(model);
        // An empty or null lookup result means no row exists for this transaction, so it inserts;
        // otherwise it runs the update query with the same model.
        if (CollectionUtils.isEmpty(logProcessamento)) {
            inserirLogProcessamento(model);
        } else {
            atualizarLogProcessamento(model);
        }
    }

    private void inserirLogProcessamento(Model model) {
        addOracle("inserir-log-processamento.sql", model);
    }

    private void atualizarLogProcessamento(Model model) {
        changeAllOracle("atualizar-log-processamento.sql", model);
    }


    private Model getLogProcessamento(Model model) {
        return findOracle("obter-log-processamento.sql", model);
    }

}

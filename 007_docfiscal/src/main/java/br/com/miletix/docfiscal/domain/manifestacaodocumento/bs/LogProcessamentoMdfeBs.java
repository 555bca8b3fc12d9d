/*
 * Stores processing log text per transaction in Oracle, gated by a configuration flag. The string
 * overload builds a model with numTransacao and log, and the model overload looks up an existing
 * entry and either inserts or updates it through named SQL files.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs;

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
public class LogProcessamentoMdfeBs extends BusinessService {

    private final static Logger logger = LoggerFactory.getLogger(LogProcessamentoMdfeBs.class);

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    public void gerarLogProcessamento(String numeroTransacao, String msg) {
        Model model = Models.newModel().add("numTransacao", numeroTransacao)
                .add("log", msg + "\r\n");
        gerarLogProcessamento(model);
        // The debug line is written even when the configuration flag turns storage off, because
        // that check happens inside the delegated call.
        logger.debug("Processamento: " + model);
    }

    public void gerarLogProcessamento(Model model) {
        Boolean parametroConfiguracao = configuracaoBs.getServidorGeralGerarLogProcessamento();
        if (!parametroConfiguracao) return;
        // An empty lookup result means no entry exists yet for this model, so it inserts;
        // otherwise changeAllOracle runs the update SQL with the same model.
        if (CollectionUtils.isEmpty(getLogProcessamento(model))) {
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

package br.com.miletix.docfiscal.tools.peps.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Processamento da vinculação PEPS
 */

@Component
public class ProcessarVinculacaoPepsBs extends BusinessService {

    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;

    private static final Logger logger = LoggerFactory.getLogger(ProcessarVinculacaoPepsBs.class);

    public ListModel obterDocumentosSemVinculoPeps() {
        return listOracle("consulta-documento-vincular-peps.sql", Models.newModel());
    }

    /**
     * The parameter is checked for each certificate filial. gerarPeps runs once when at least one
     * filial has the parameter S, and only processes notes of filiais whose parameter is S; the
     * answers read here are handed on, so each filial's parameter is read once a run.
     */
    public synchronized void processar() {
        ListModel certificados = configuracaoBs.listarCertificado();
        Map<String, Boolean> filiaisHabilitadas = new HashMap<>();
        for (Model certificado : certificados) {
            String codigoFilial = certificado.getStr("codfilial");
            boolean isGeraPeps = obterParametroTributacaoSaidaOrigem(codigoFilial);
            filiaisHabilitadas.put(codigoFilial, isGeraPeps);
            if (!isGeraPeps)
                logger.debug("O parametro 3895 - Tributar Produtos na Saída por Origem Nacional ou Importado não esta habilitado para a filial {} !", codigoFilial);
        }
        if (filiaisHabilitadas.containsValue(Boolean.TRUE)) {
            this.gerarPeps(filiaisHabilitadas);
        }
    }

    private void gerarPeps(Map<String, Boolean> filiaisHabilitadas) {
        logger.debug("Buscando notas fiscais de entrada a registrar no controle PEPS");
        ListModel notas = obterDocumentosSemVinculoPeps();
        if (notas.isEmpty()) {
            logger.debug("Não existe nota fiscal de entrada a registrar");
        } else {
            for (Model nota : notas) {
                // An error on one entry note is logged, and the remaining notes still run.
                try {
                    String codfilial = nota.getStr("codfilial");
                    if (!filiaisHabilitadas.computeIfAbsent(codfilial, this::obterParametroTributacaoSaidaOrigem)) {
                        continue;
                    }
                    // codprod is read as a double and passed on as a double.
                    double codprod = nota.getDou("codprod");
                    Date dataInicial = nota.getDate("dtentsemvinc");
                    nfeBs.processarPeps(codfilial, dataInicial, codprod);
                } catch (Exception ex) {
                    logger.error("Erro ao processar PEPS:", ex);
                }
            }
            logger.debug("Método PEPS processado");
        }
    }

    /**
     * Returns true only when resultado is exactly "S". If the lookup throws, the exception is
     * logged and the empty model created above is read instead, which gives false.
     */
    public boolean obterParametroTributacaoSaidaOrigem(String codFilial) {
        Model params = Models.newModel();

        params.add("nomeParametro", "TRIBUTSAIDAORIGEMNACIMP");
        params.add("codigoFilial", codFilial);

        Model geraTributacao = Models.newModel();

        try {
            geraTributacao = configuracaoBs.obterParamFilialComoVarchar2(params);
        } catch (Exception e) {
            logger.error("Erro ao obter parametro TRIBUTSAIDAORIGEMNACIMP da filial {}:", codFilial, e);
        }

        return "S".equals(geraTributacao.getStr("resultado"));
    }
}

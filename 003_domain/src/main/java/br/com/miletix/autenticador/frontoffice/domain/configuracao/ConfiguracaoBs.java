/*
 * Pulls proxy and database settings from the communication service and persists them through
 * ProxyRepository and BancoRepository. It also reads and writes key/value Configuracao rows in the
 * config database. configurar drops incomplete settings before saving, while atualizarConfiguracao
 * forwards whatever it receives. Each SQL method sets DataBaseProxyRouter to the config type
 * before running its named script. Availability comes from the production-database connection
 * check, not from a stored flag.
 */
package br.com.miletix.autenticador.frontoffice.domain.configuracao;

import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.autenticador.frontoffice.shared.model.Configuracao;
import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConfiguracaoBs extends BusinessService implements ConfiguracaoRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfiguracaoBs.class);

    @Autowired
    private ComunicacaoBs comunicacaoBs;

    @Autowired
    private BancoRepository bancoRepository;

    @Autowired
    private ProxyRepository proxyRepository;

    // Sem efeito: a disponibilidade é obtida pela conexão com o banco de produção.
    @Override
    public void setAplicacaoDisponivel(boolean aplicacaoDisponivel) {

    }

    @Override
    public boolean isAplicacaoDisponivel() {
        // Any value given to setAplicacaoDisponivel is ignored, so the answer reflects the live
        // connection check made at each call.
        return bancoRepository.validarConexaoBancoProd();
    }

    @Override
    public void configurar() {

        Proxy proxy = comunicacaoBs.solicitarConfiguracaoProxyDocfiscal();
        // Saving needs a non-empty server name, and the proxy repository may still refuse a proxy
        // that has no port. When this check fails, nothing is saved and nothing is logged.
        if (ValidatorUtils.notNull(proxy) && ValidatorUtils.notEmpty(proxy.getServidor())) {
            proxyRepository.salvar(proxy);
            LOGGER.info("Configuração de proxy -> Configuração de proxy salva com sucesso!");
        }

        Banco banco = comunicacaoBs.solicitarConfiguracaoBancoDocFiscal();
        // A Banco is accepted only with a user plus either a host or a connection identifier. For
        // example, usuario set, host null and identificacaoConexao set passes, while a null
        // usuario fails whatever else is set.
        if (ValidatorUtils.notNull(banco) &&
                ValidatorUtils.notNull(banco.getUsuario()) &&
                (ValidatorUtils.notNull(banco.getHost()) || ValidatorUtils.notNull(banco.getIdentificacaoConexao()))) {
            bancoRepository.configurarBancoDeDados(banco);
            LOGGER.info("Configuração de Banco -> Configuração de banco salva com sucesso!");
        } else {
            // Rejected settings are logged at debug level only, and the second line prints the
            // whole Banco through its toString.
            LOGGER.debug("Autenticador -> Não foi possível atualizar conexão com o banco de dados.");
            LOGGER.debug("Autenticador -> Dados Banco:{}.", banco);
        }
    }

    @Override
    public void atualizarConfiguracao() {
        // Unlike configurar, this makes no null or completeness checks, so incomplete values reach
        // both repositories as received.
        Proxy proxy = comunicacaoBs.solicitarConfiguracaoProxyDocfiscal();
        proxyRepository.salvar(proxy);


        Banco banco = comunicacaoBs.solicitarConfiguracaoBancoDocFiscal();
        bancoRepository.atualizarBancoDeDados(banco);
    }

    @Override
    public boolean inserir(Configuracao configuracao) {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        try {
            Map<String, Object> params = new HashMap<>(0);
            params.put("configuracao_key", configuracao.getKey());
            params.put("configuracao_value", configuracao.getValue());
            // The result of execute is returned as is. Any exception is logged and becomes false,
            // so callers see a failure the same way as a false result.
            return execute("inserir-configuracao.sql", params);
        } catch (Exception e) {
            LOGGER.error("Problema ao inserir os dados de configuração.", e);
        }
        return false;
    }

    @Override
    public boolean alterar(Configuracao configuracao) {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        try {
            Map<String, Object> params = new HashMap<>(0);
            params.put("configuracao_key", configuracao.getKey());
            params.put("configuracao_value", configuracao.getValue());
            // Uses the same parameter names as inserir and only the script differs; errors
            // likewise become false.
            return execute("alterar-configuracao.sql", params);
        } catch (Exception e) {
            LOGGER.error("Problema ao alterar os dados de configuração.", e);
        }
        return false;
    }

    @Override
    public Configuracao buscar(String key) {
        DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
        Map<String, Object> params = Collections.singletonMap("configuracao_key", key);
        // There is no try block here, so an IllegalStateException thrown by ConfiguracaoMapper on
        // a read error propagates to the caller.
        return this.query("consultar-configuracao.sql", params, ConfiguracaoMapper.criar());
    }
}

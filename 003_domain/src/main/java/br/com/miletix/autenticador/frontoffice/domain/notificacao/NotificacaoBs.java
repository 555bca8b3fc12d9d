/*
 * Keeps the local notification table in step with the communication service. It also decides how
 * often recall checks should run. atualizar first updates the RECALL schema, then reads the
 * highest stored sequence, and asks comunicacaoBs for notifications starting from it. Each
 * returned notification is inserted with its own parameters. Every database step sets
 * DataBaseProxyRouter first, so the caller's DataBaseType decides which database is used.
 */
package br.com.miletix.autenticador.frontoffice.domain.notificacao;

import br.com.miletix.autenticador.domain.model.notificacao.Notificacao;
import br.com.miletix.autenticador.domain.model.schema.TipoSchema;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.core.datasource.DefaultModelMapper;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.schema.SchemaRepository;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NotificacaoBs extends BusinessService implements NotificacaoRespository{
  private static final Logger LOGGER = LoggerFactory.getLogger(NotificacaoBs.class);

  @Autowired
  private ComunicacaoBs comunicacaoBs;
  @Autowired
  private SchemaRepository schemaRepository;
  @Autowired
  private ClienteRepository clienteRepository;

  @Override
  public long consultarPeriodicidadeRecall(DataBaseType dataBaseType) {
    // Falls back in order: the communication service, then the client table, then 60 minutes. A
    // zero or an exception at any step moves on to the next one. For example, if the service fails
    // and the client table gives 15, the result is 900,000 milliseconds.
    long retorno = 0;
    
    try {
      retorno = comunicacaoBs.consultarPeriodicidadeRecall();
    } catch (Exception e) {
      LOGGER.debug("Não foi possível obter periodicidade do recall. Detalhes: {}", e);
    }
    
    try {
      if(retorno == 0) {
        retorno = clienteRepository.consultarPeriodicidadePCAutlicenca(dataBaseType);
      }
    } catch (Exception e) {
      LOGGER.debug("Não foi possível obter periodicidade da pcautlicenca. Detalhes: {}", e);
    }

    if (retorno == 0) {
      retorno = 60;
      LOGGER.debug("Periodicidade padrão:{} minutos. ", retorno);
    }

    return TimeUnit.MINUTES.toMillis(retorno);
  }

  @Override
  public void atualizar(DataBaseType dataBaseType) {
    // Rejects a null database type with IllegalArgumentException before any schema or data work
    // starts.
    Validate.notNull(dataBaseType, "Banco de dados informado inválido.");

    // The schema is updated first, so the sequence query and the inserts run against the current
    // table layout.
    schemaRepository.atualizarSchema(dataBaseType, TipoSchema.RECALL);

    int sequencia = consultarUltimaSequencia(dataBaseType);

    inserir(notificacoesDisponiveis(sequencia), dataBaseType);
  }

  /**
   * Returns 0 when the query yields no row or throws. It also returns 0 when SEQUENCIA cannot be
   * parsed as an int, for example when it is null, because String.valueOf turns that into "null".
   */
  private int consultarUltimaSequencia(DataBaseType dataBaseType) {
    try {
      DataBaseProxyRouter.setDataBaseType(dataBaseType);
      Map<String, Object> query =
          (Map<String, Object>) super.query("consulta-ultima-sequencia.sql", new DefaultModelMapper());
      if (!ValidatorUtils.notEmpty(query)) {
        return 0;
      }
      return Integer.parseInt(String.valueOf(query.get("SEQUENCIA")));
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * Runs limpar-notificacao.sql on the chosen database. It is not part of NotificacaoRespository,
   * so callers must reach it through this class.
   */
  public void excluir(DataBaseType dataBaseType) {
    DataBaseProxyRouter.setDataBaseType(dataBaseType);
    super.execute("limpar-notificacao.sql");
  }

  /**
   * A service failure is logged and becomes an empty list, so atualizar inserts nothing instead of
   * throwing.
   */
  private List<Notificacao> notificacoesDisponiveis(int sequencia) {
    try {
      return comunicacaoBs.listarNotificacoes(sequencia);
    } catch (Exception e) {
      LOGGER.error("Ocorreu um erro ao consultar o serviço do backoffice para obter a lista de notificações disponível.",
          e);
      return Collections.emptyList();
    }
  }

  private void inserir(List<Notificacao> notificacoes, DataBaseType dataBaseType) {
    // The try covers the whole loop. The first failing insert ends it, and the inserts before it
    // have already been executed.
    try {
      org.apache.commons.lang3.Validate.notNull(notificacoes, "Lista de notificações inválida.");
      notificacoes.forEach((notificacao) -> inserir(notificacao, dataBaseType));
    } catch (Exception e) {
      LOGGER.error("Ocorreu um erro ao inserir a lista de notificações no banco de dados.", e);
    }
  }

  private void inserir(Notificacao notificacao, DataBaseType dataBaseType) {
    DataBaseProxyRouter.setDataBaseType(dataBaseType);

    Map<String, Object> params = new HashMap<>();
    params.put("sequencia", notificacao.getSequencia());
    params.put("codigoRotina", notificacao.getCodigoRotina());
    params.put("dataHoraCadastro", notificacao.getDataHoraCadastro());
    // Blank version strings are stored as "" and blank numeric versions as "0". The other fields
    // are passed exactly as the notification holds them.
    params.put("versaoErro", StringUtils.defaultIfBlank(notificacao.getVersaoErro(), ""));
    params.put("versaoErroNumerico", StringUtils.defaultIfBlank(notificacao.getVersaoErroNumerico(), "0"));
    params.put("versaoSolucao", StringUtils.defaultIfBlank(notificacao.getVersaoSolucao(), ""));
    params.put("versaoSolucaoNumerico", StringUtils.defaultIfBlank(notificacao.getVersaoSolucaoNumerico(), "0"));
    params.put("mensagem", notificacao.getMensagem());
    params.put("bloqueiaAberturaRotina", notificacao.getBloqueiaAberturaRotina());
    params.put("tipo", notificacao.getTipo());
    params.put("bloquearExecucaoEmDias", notificacao.getBloquearExecucaoEmDias());
    params.put("status", notificacao.getStatus());
    params.put("sequenciaAnulada", notificacao.getSequenciaAnulada());
    super.execute("insere-notificacao.sql", params);
  }
}

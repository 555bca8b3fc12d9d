/*
 * Prepares the application at startup, in two stages. The constructor sets the Oracle TNS
 * directory property from the environment. comecar then starts a background thread that keeps
 * reconfiguring until the production database connection is valid. Only after that does the thread
 * mark the application available, run a full update, and create the three refresh schedulers. The
 * thread uses this instance's injected repositories, so comecar must be called after injection.
 */
package br.com.miletix.autenticador.frontoffice.domain.inicializacao;

import br.com.miletix.autenticador.frontoffice.domain.atualizacao.AtualizacaoRepository;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.SchedulerAtualizarConfiguracoesServices;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.SchedulerAtualizarStatusDLL;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.SchedulerAtualizarUrlServices;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoMapper;
import br.com.miletix.autenticador.frontoffice.domain.banco.BancoRepository;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoRepository;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class PreparaAplicacao {
  private static final Logger LOGGER = LoggerFactory.getLogger(PreparaAplicacao.class);

  @Autowired
  private BancoRepository bancoRepository;
  @Autowired
  private ConfiguracaoRepository confRepository;
  @Autowired
  private AtualizacaoRepository atRepository;
  @Autowired
  private SchedulerAtualizarUrlServices schedulerUrlServices;
  @Autowired
  private SchedulerAtualizarConfiguracoesServices shedulerConfigServices;
  @Autowired
  private SchedulerAtualizarStatusDLL schedulerStatus;

  /**
   * Runs before field injection, so it touches only the environment and system properties. The
   * loop logs each environment variable name, not its value.
   */
  public PreparaAplicacao() {
    LOGGER.info("Variavel de ambiente TNS_ADMIN definida como {}.", System.getenv("TNS_ADMIN"));
    LOGGER.info("Variavel de ambiente VBOX_MSI_INSTALL_PATH definida como {}.", System.getenv("VBOX_MSI_INSTALL_PATH"));
    System.getenv().entrySet().forEach(e -> {
      LOGGER.info(e.getKey());
    });

    // A non-empty oracle.net.tns_admin already set, for example on the command line, takes
    // precedence. TNS_ADMIN is copied only when that property is missing or empty.
    if (System.getProperty("oracle.net.tns_admin") == null || System.getProperty("oracle.net.tns_admin").isEmpty()) {
      if ((System.getenv("TNS_ADMIN") != null) && (!System.getenv("TNS_ADMIN").isEmpty())) {
        System.setProperty("oracle.net.tns_admin", System.getenv("TNS_ADMIN"));
        LOGGER.info("Variavel de ambiente TNS_ADMIN definida como {}.", System.getenv("TNS_ADMIN"));
      } else {
        LOGGER.error("Variavel de ambiente TNS_ADMIN não definida.");
      }
    }
  }

  /**
   * Returns at once, because the work runs on a new thread. The closing debug message is logged
   * before that work finishes.
   */
  public void comecar() {
    LOGGER.debug("Começa a preparar aplicação");
    new Thread(new Processo()).start();
    LOGGER.debug("Termina a preparação aplicação");
  }

  /**
   * Inner class, so run reads the enclosing instance's injected fields.
   */
  class Processo implements Runnable {

    @Override
    public void run() {
      // Reconfigures and retries until the production database connection is valid
      do {
        // Each attempt deletes the stored bank record built by BancoMapper, waits five seconds,
        // and calls configurar before the connection is checked again.
        bancoRepository.excluir(BancoMapper.criar().newInstance());
        try {
          // Thread.interrupted clears the interrupt flag. If the flag was set, this attempt skips
          // the sleep and retries immediately.
          if (!Thread.interrupted()) {
            TimeUnit.SECONDS.sleep(5);
          }
        } catch (InterruptedException ignored) {
        }
        confRepository.configurar();
      } while (!bancoRepository.validarConexaoBancoProd());

      // Availability is flagged only after a valid production connection. The full update
      // therefore always runs against a working database.
      confRepository.setAplicacaoDisponivel(true);
      atRepository.atualizarCompleta();

      // The schedulers start only after the full update has returned, so their first runs follow a
      // completed update.
      shedulerConfigServices.create();
      schedulerStatus.create();
      schedulerUrlServices.create();
    }
  }
}

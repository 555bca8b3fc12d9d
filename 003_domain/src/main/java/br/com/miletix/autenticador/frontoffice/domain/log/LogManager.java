package br.com.miletix.autenticador.frontoffice.domain.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class LogManager {
  private boolean isDebug = false;
  private Level level = Level.INFO;
  /**
   * The level is set on the "br.com.miletix" logger, so it reaches every logger under that name
   * that has no level of its own.
   */
  private final Logger miletixLogger = (Logger) LoggerFactory.getLogger("br.com.miletix");
  private final org.slf4j.Logger logger = LoggerFactory.getLogger(LogManager.class);

  public LogManager() {
    miletixLogger.setLevel(level);
  }

  public boolean isDebug() {
    return isDebug;
  }

  /**
   * Returns the new debug state. True sets DEBUG, false sets INFO.
   */
  public boolean ativarDebug(boolean ativar) {
    isDebug = ativar;
    if (isDebug) {
      level = Level.DEBUG;
      miletixLogger.setLevel(level);
      logger.debug("Modo debug ativado: Level.{}", Level.DEBUG);
      return true;
    } 
    
    level = Level.INFO;
    miletixLogger.setLevel(level);
    logger.info("Modo info ativado: Level.{}", Level.INFO);
    return false;
  }
}

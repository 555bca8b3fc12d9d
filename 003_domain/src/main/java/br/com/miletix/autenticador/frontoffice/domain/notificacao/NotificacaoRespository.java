/*
 * Contract for the recall period, in milliseconds, and for refreshing notifications in a given
 * database.
 */
package br.com.miletix.autenticador.frontoffice.domain.notificacao;

import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;

public interface NotificacaoRespository {
  long consultarPeriodicidadeRecall(DataBaseType dataBaseType);
  void atualizar(DataBaseType dataBaseType);
}

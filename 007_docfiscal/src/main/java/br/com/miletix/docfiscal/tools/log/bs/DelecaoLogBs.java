package br.com.miletix.docfiscal.tools.log.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.nfe.consultacadastro.bs.ConsultaCadastroContribuinteBs;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DelecaoLogBs extends BusinessService {

	@Autowired
	private ConsultaCadastroContribuinteBs consultaCadastroBs;
	
	private static final Logger logger = LoggerFactory.getLogger(DelecaoLogBs.class);

	/**
	 * Método para apagar todos os logs da consulta cadastral que foram criados
	 * há um mês.
	 * 
	 */
	public synchronized void processar() {
		// Synchronized so overlapping calls on this bean run one after another.
		deletarLogConsultaCadastro();
	}

	/**
	 * Método para deletar o log de consulta de cadastro, executado somente no
	 * primeiro dia do mês.
	 * 
	 */
	private void deletarLogConsultaCadastro() {
		logger.debug("Deletar o log de consulta de cadastro anteriores há um mês!");
		
		Date dataHoje = new Date();
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dataHoje);
		
		// Deletion runs only when the call falls on day 1 of the month in the default time zone.
		// Every call made that day deletes again; calls on other days do nothing.
		if(calendar.get(Calendar.DAY_OF_MONTH)==1) {
			consultaCadastroBs.deletarLogAntigos();

			logger.debug("Log de consulta de cadastro apagados com sucesso!");
		}		
	}
}

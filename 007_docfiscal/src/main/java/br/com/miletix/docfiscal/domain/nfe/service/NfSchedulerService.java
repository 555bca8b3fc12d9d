/*
 * Starts and stops a background task that sends NF-e batches, created through the
 * DocFiscalScheduler with the reception delay from configuration. Starting always stops a running
 * task first, and both start and stop are synchronized. The service keeps a reference only to the
 * latest task.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

@Service
public class NfSchedulerService extends BusinessService{
	
	
	/**
	 * Stays null until the first start, and then holds the most recently created task.
	 */
	private DocFiscalSchedulerController envioScheduler;
	@Autowired
	private DocFiscalScheduler scheduler;
	
	@Autowired
	private ConfiguracaoBs config;
	
	@Autowired
	private ApplicationContext applicationContext;
	
	private static final Logger logger = LoggerFactory.getLogger(NfSchedulerService.class);
	
	public NfSchedulerService() {
		super();
	}
	
	public synchronized void pararProcessamento() {
		if (envioScheduler != null && envioScheduler.isRunning()) {
			envioScheduler.stop();
		}
	}
	
	public boolean emProcessamento(){
		return envioScheduler != null && envioScheduler.isRunning();
	}
	
	public synchronized void iniciarProcessamento() {
		pararProcessamento();
		long recepcaoDelay = config.getRecepcaoDelay();
		envioScheduler = getEnvioNfeScheduler(recepcaoDelay);
		envioScheduler.start();
	}
	
	private DocFiscalSchedulerController getEnvioNfeScheduler(Long recepcaoDelay){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// A new ServicoDeEnvioDeLote is created and autowired on every run, so no
					// state from earlier runs is held in it.
					ServicoDeEnvioDeLote nfeService = new ServicoDeEnvioDeLote();
					applicationContext.getAutowireCapableBeanFactory().autowireBean(nfeService);
					logger.debug("Enviando lotes NF-e");
					nfeService.enviarLote();
					logger.debug("Envio de NF-e realizado");
				} catch (Throwable t) {
					logger.error("Erro ao enviar lote de NF-e", t);
				} finally {
					// Garbage collection and finalization are requested after each run, whether it
					// succeeded or failed.
					System.gc();
					System.runFinalization();
				}
			}
		};
	   DocFiscalSchedulerController task = scheduler.create(runnable, recepcaoDelay, "TaskEnvioLoteNfe");
	   return task;
	}
	
}

/*
 * Links entry fiscal documents: an Oracle query lists the pending documents, and for each row an
 * update statement runs with its transaction number, key, species and note number. processar takes
 * the look-back window from the configured day count. processarAs9h does the same work with a
 * fixed 90, but only when called during the nine o'clock hour. Both methods are synchronized on
 * the bean, so calls on one instance do not overlap, and a failing row is logged without stopping
 * the others.
 */
package br.com.miletix.docfiscal.tools.notavinculada.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VincularNotaEntradaBs extends BusinessService {
	
	@Autowired
    private ConfiguracaoBs configBs;
	
	private static final Logger logger = LoggerFactory.getLogger(VincularNotaEntradaBs.class);
	
	public ListModel obterDocumentosVincular() {
        // qtdeDias is read from ConfiguracaoBs on every call rather than being held in this class.
        return listOracle("consulta-documento-vincular.sql", Models.newModel().add("qtdeDias", configBs.getQuantidadeDias()));
    }
		
	public ListModel obterDocumentosVincular90Dias() {
        return listOracle("consulta-documento-vincular.sql", Models.newModel().add("qtdeDias", 90));
    }
    
    public void atualizarVinculo(Model params) {
        changeAllOracle("atualizar-documentos-vinculados.sql", params);
    }
    
    public synchronized void processar() {
		logger.debug("Buscando notas fiscais a vincular com série 'TP'");
		ListModel notas = obterDocumentosVincular();
		logger.debug("Documentos a vincular: {}", notas.size());
		for(Model nota : notas) {
			try {
				// The select's numtransent column is renamed here to numTransacao, the name the
				// update statement binds.
				Long numtransacao = nota.getLong("numtransent");
		    	String chave = nota.getStr("chave");
		    	String especie = nota.getStr("especie");
		    	Long numnota = nota.getLong("numnota");
		    	Model params = Models.newModel();
		    	params.add("numTransacao", numtransacao);
		    	params.add("chave", chave);
		    	params.add("especie", especie);
		    	params.add("numnota", numnota);
		    	atualizarVinculo(params);
		    	logger.debug("Documento vinculado: {}: {}", especie, chave);
			} catch (Exception ex) {
				logger.error("Erro ao vincular documento:", ex);
			}
	    }
    }
        
    public synchronized void processarAs9h() {
        
    	// getHours uses the JVM default time zone, and every call from 9:00 to 9:59 passes this
    	// check, so a scheduler firing several times in that hour repeats the 90-day pass.
    	if (new Date().getHours() != 9) return;
    	
    	logger.debug("Buscando notas fiscais a vincular com série 'TP'");
        ListModel notas = obterDocumentosVincular90Dias();
        logger.debug("Documentos a vincular: {}", notas.size());
        for(Model nota : notas) {
            try {
                Long numtransacao = nota.getLong("numtransent");
                String chave = nota.getStr("chave");
                String especie = nota.getStr("especie");
                Long numnota = nota.getLong("numnota");
                Model params = Models.newModel();
                params.add("numTransacao", numtransacao);
                params.add("chave", chave);
                params.add("especie", especie);
                params.add("numnota", numnota);
                atualizarVinculo(params);
                logger.debug("Documento vinculado: {}: {}", especie, chave);
            } catch (Exception ex) {
                logger.error("Erro ao vincular documento:", ex);
            }
        }
    }

}

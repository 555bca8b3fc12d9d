package br.com.miletix.docfiscal.domain.mensagem;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Seeds message rows for NFE and CTE from the MensagemBancoNFe and MensagemBancoCTe enums. Only
 * codes not yet present are inserted, so repeated runs add no duplicates.
 */
@Component
public class MensagemBancoBs extends BusinessService {

	private static Logger logger = LoggerFactory.getLogger(MensagemBancoBs.class);

	private final String DOCUMENTO_NFE = "NFE";
	private final String DOCUMENTO_CTE = "CTE";

	/**
	 * NFE entries are processed before CTE entries.
	 */
	public void inserirMensagem() {
		
		inserirMensagemNFe();
		inserirMensagemCTe();
	}

	private void inserirMensagemNFe() {
		
		for(MensagemBancoNFe registro : MensagemBancoNFe.values()) {
			
			String codigo = registro.getCodigo();
			
			Model consulta = obterMensagemBanco(DOCUMENTO_NFE, codigo);
			
			// A row already stored for this document and code is left as it is; its text is not
			// replaced by the enum text.
			if (ValidatorUtils.isNull(consulta)) {
				
				String mensagem = registro.getMensagem();
				
				inserirMensagemBanco(DOCUMENTO_NFE, codigo, mensagem);
			}
		}
	}
	
	private void inserirMensagemCTe() {
		
		for(MensagemBancoCTe registro : MensagemBancoCTe.values()) {
			
			String codigo = registro.getCodigo();
			
			Model consulta = obterMensagemBanco(DOCUMENTO_CTE, codigo);
			
			if (ValidatorUtils.isNull(consulta)) {

				String mensagem = registro.getMensagem();
				
				inserirMensagemBanco(DOCUMENTO_CTE, codigo, mensagem);
			}
		}
	}

	private Model obterMensagemBanco(String documento, String codigo) {
		
		Model model = Models.newModel();
		model.add("documento",	documento);
		model.add("codigo",		codigo);
		
		return findOracle("obter-mensagem-documento.sql", model);
	}
	
	private void inserirMensagemBanco(String documento, String codigo, String mensagem) {
		
		Model model = Models.newModel();
		model.add("documento",	documento);
		model.add("codigo",		codigo);
		model.add("mensagem",	mensagem);
		
		// A failed insert is caught and logged, so the remaining codes are still tried.
		try {
			addOracle("inserir-mensagem-documento.sql", model);
		} catch (Exception e) {
			logger.debug("Erro ao inserir mensagem na tabela PCMENSAGEM{} pelo servidor", documento);
		}
	}
}

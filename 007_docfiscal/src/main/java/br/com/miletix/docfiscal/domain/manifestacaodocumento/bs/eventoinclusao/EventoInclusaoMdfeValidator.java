/*
 * Checks a built inclusion event. `validar` reads `infEvento`, which must be non-null, then tests
 * the MDF-e key and then the CNPJ, in that order. Each test uses `ValidatorUtils.isNull`.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.eventoinclusao;

import br.com.miletix.docfiscal.domain.mdf.evento.incl.TEvento;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class EventoInclusaoMdfeValidator {
	
	
	public static void validar(TEvento evento) {
		TEvento.InfEvento infEvento = evento.getInfEvento();
		validarChaveMdfe(infEvento.getChMDFe());
		validarCNPJ(infEvento.getCNPJ());
	}

	public static void validarChaveMdfe(String chaveMdfe){
		if(ValidatorUtils.isNull(chaveMdfe)){
			
		}
	}
	
	public static void validarCNPJ(String cnpj){
		if(ValidatorUtils.isNull(cnpj)){
			
		}
	}
}

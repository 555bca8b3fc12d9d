/*
 * Checks that a cancellation event carries an MDF-e access key and an author CNPJ, using
 * `ValidatorUtils.isNull`. A failed check throws `CancelamentoMdfeException`, whose message is
 * prefixed with "N|".
 */
package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

import br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class CancelamentoMdfeValidator {
	
	public static void validar(TEvento evento) {
		TEvento.InfEvento infEvento = evento.getInfEvento();
		// The key is checked before the CNPJ, so when both fail only the key error is reported.
		validarChaveMdfe(infEvento.getChMDFe());
		validarCNPJ(infEvento.getCNPJ());
	}
	
	public static void validarChaveMdfe(String  cMdfe) {
		if(ValidatorUtils.isNull(cMdfe)) 
			throw new CancelamentoMdfeException("Chave de acesso inválida (numero MDFe = 0)");
	}

	public static void validarCNPJ(String  cnpj) {
		if(ValidatorUtils.isNull(cnpj)) 
			throw new CancelamentoMdfeException("CNPJ do autor do evento informado inválido (DV ou zeros");
	}
}

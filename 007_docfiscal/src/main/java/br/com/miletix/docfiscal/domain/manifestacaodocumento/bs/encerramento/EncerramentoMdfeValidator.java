/*
 * Checks a built closure event before it is used, throwing EncerramentoMdfeException when the
 * access key or the author CNPJ is null according to ValidatorUtils.isNull.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

import br.com.miletix.docfiscal.domain.mdf.evento.enc.TEvento;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.springframework.stereotype.Component;

@Component
public class EncerramentoMdfeValidator {

	public static void validar(TEvento evento) {
		TEvento.InfEvento infEvento = evento.getInfEvento();

		// The key is checked first, so when both values are missing only the key error is
		// reported.
		validarChaveMdfe(infEvento.getChMDFe());
		validarCNPJ(infEvento.getCNPJ());
	}

	public static void validarChaveMdfe(String chaveMdfe) {
		if( ValidatorUtils.isNull(chaveMdfe) ) {
			throw new EncerramentoMdfeException("Chave de acesso inválida (numero MDFe = 0)");
		}
	}
	
	public static void validarCNPJ(String cnpj) {
		if( ValidatorUtils.isNull(cnpj) ) {
			throw new EncerramentoMdfeException("CNPJ do autor do evento informado inválido (DV ou zeros");
		}
	}
}

/*
 * Validates one import declaration of a product. Each field is checked in turn, and each failure
 * adds an error code tagged with the caller's index. Each addition is then passed to the injected
 * AdicaoValidator, and its errors are merged in. Callers must use the indexed isValid, because the
 * plain one throws.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.CommonsRegex;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DeclaracaoImportacaoValidator extends AbstractValidator<TNFe.InfNFe.Det.Prod.DI> implements CommonsRegex {

	@Autowired
	private AdicaoValidator adiValidator;
	
	private static final Logger logger = LoggerFactory.getLogger(DeclaracaoImportacaoValidator.class);

	@Override
	public boolean isValid(TNFe.InfNFe.Det.Prod.DI parametro) {

		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
	
	public boolean isValid(TNFe.InfNFe.Det.Prod.DI parametro, Long i) {

		// The error list is cleared first, so the result and getErros cover only this declaration
		// even when the same bean is reused.
		getErros().clear();
		
		/* NDI (Numero do Documento) */
		String numeroDocumento = StringUtilsCustom.removeNonNumber(parametro.getNDI());
		logger.debug("numeroDocumento: {}", numeroDocumento);
		if ( !StringUtilsCustom.between(numeroDocumento, true, 1, 12) ) {
			addError(15300, i);
		}
		
		/* DDI (Data Registro do Documento) */
		String dataRegistroDocumento = parametro.getDDI();
		// The pattern accepts yyyy-MM-dd dates in years 2000 to 2099 with per-month day limits,
		// allowing 29 February only when the year is divisible by 4.
		if ( ! new RegexValidator("(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))").isValidNotNull(dataRegistroDocumento) ) {
			addError(15301, i);
		}
		
		/* xLocDesemb (Local de Desembaraço) */
		String localDesembaraco = parametro.getXLocDesemb();
		logger.debug("localDesembaraco: {}", localDesembaraco);
		if ( !StringUtilsCustom.between(localDesembaraco, true, 1, 60)) {
			addError(15303, i);
		}
		
		/* UFDesemb (Estado onde o desembaraço ocorreu) */
		String siglaUf = StringUtilsCustom.string(parametro.getUFDesemb());
		// The UF must name a defined TUf constant, and EX is refused even though it is defined.
		if ( ! EnumUtils.isDefined(TUf.class, siglaUf) || TUf.fromValue(siglaUf) == TUf.EX ) {
			addError(15304, i);
		}
		
		/* DDesemb (Data do Desembaraço) */
		String dataDesembaraco = parametro.getDDesemb();
		if ( ! new RegexValidator("(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))").isValidNotNull(dataDesembaraco) ) {
			addError(15305, i);
		}
		
		/* CExportador (Código do Exportador) */
		String codigoExportador = parametro.getCExportador();
		if ( ! StringUtilsCustom.between(codigoExportador, true, 1, 60) ) {
			addError(15306, i);
		}
		
		// The shared addition validator is reset before the loop, and its collected errors are
		// copied once, after every addition has been checked.
		adiValidator.reset();
		if ( !parametro.getAdi().isEmpty() ) {
			for (Integer j = 0; j < parametro.getAdi().size(); j++) {
				TNFe.InfNFe.Det.Prod.DI.Adi entidade = (TNFe.InfNFe.Det.Prod.DI.Adi) parametro.getAdi().get(j);
				// Each addition is tagged with its own position j, not the declaration index i.
				// The boolean result is ignored, and the errors are read after the loop.
				adiValidator.isValid(entidade, j.longValue());
			}
			
			getErros().addAll(adiValidator.getErros());
			
		} else {
			// A declaration with no additions is itself an error.
			addError(15307, i);
		}
		
		// Returns true only if no error was added during this call.
		return getErros().isEmpty();
	}
}

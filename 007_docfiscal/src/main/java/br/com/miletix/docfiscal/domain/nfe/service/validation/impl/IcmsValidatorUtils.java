/*
 * Checks ICMS and ICMS-ST amount, rate and percentage strings against fixed decimal patterns, with
 * one method per field. Each method builds a new list that is either empty or holds a single
 * error, tagged with the caller's codigo and with a numeric code that names the field, so callers
 * can merge the lists from several checks. No state is kept between calls.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.ImpostoRegex;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;

import java.util.ArrayList;
import java.util.List;

public class IcmsValidatorUtils implements ImpostoRegex {

	/**
	 * Amount pattern: 0, or 0 with exactly two decimals, or an integer of 1 to 13 digits with no
	 * leading zero and an optional two decimals; "1500.50" passes, while "1500.5" and "01.00"
	 * fail.
	 */
	public List<ValidationError> validaValorBC(String valorBc, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorBc)) {
			errors.add(newError(16058, codigo));
		}
		return errors;
	}
	
	/**
	 * Same shape as the amount pattern, but the integer part has at most three digits, so "100.00"
	 * passes and "1000" fails.
	 */
	public List<ValidationError> validaAliquota(String aliquota, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,2}(\\.[0-9]{2})?$").isValid(aliquota)) {
			errors.add(newError(16052, codigo));
		}
		return errors;
	}
	
	public List<ValidationError> validaValor(String valor, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valor)) {
			errors.add(newError(16053, codigo));
		}
		return errors;
	}
	
	/**
	 * This percentage pattern allows two to four decimals and, unlike the others, has no ^ or $
	 * anchors; a bare "0" fits neither alternative, so zero must be written with decimals, as in
	 * "0.00".
	 */
	public List<ValidationError> validaPercentualMargemAdicionadoICMSST(String percentualMargemAdicionadoICMSST, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?").isValid(percentualMargemAdicionadoICMSST)) {
			errors.add(newError(15612, codigo));
		}
		return errors;
	}
	
	public List<ValidationError> validaPercentualReducaoBCST(String percentualReducaoBCST, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("0\\.[0-9]{2,4}|[1-9]{1}[0-9]{0,2}(\\.[0-9]{2,4})?").isValid(percentualReducaoBCST)) {
			errors.add(newError(15613, codigo));
		}
		return errors;
	}
	
	public List<ValidationError> validaValorBCST(String valorBCST, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorBCST)) {
			errors.add(newError(15614, codigo));
		}
		return errors;
	}
	
	public List<ValidationError> validaAliquotaBCST(String aliquotaBCST, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,2}(\\.[0-9]{2})?$").isValid(aliquotaBCST)) {
			errors.add(newError(15615, codigo));
		}
		return errors;
	}
	
	public List<ValidationError> validaValorST(String valorST, Long codigo) {
		List<ValidationError> errors = new ArrayList<ValidationError>();
		if(!new RegexValidator("^0$|^0\\.[0-9]{2}$|^[1-9]{1}[0-9]{0,12}(\\.[0-9]{2})?$").isValid(valorST)) {
			errors.add(newError(15616, codigo));
		}
		return errors;
	}
	
	/**
	 * Errors carry an empty message, so the integer code alone identifies the field that failed.
	 */
	private ValidationError newError(Integer error, Long codigo) {
		return new ValidationError(error, "", codigo);
	}
}

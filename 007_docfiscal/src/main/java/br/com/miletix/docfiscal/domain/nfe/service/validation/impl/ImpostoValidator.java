/*
 * Validates the tax group of one NF-e item by walking its JAXB content and handing each element to
 * the validator for its declared type: import tax, COFINS, ICMS, IPI, PIS or ICMSUFDest. A
 * sub-validator's errors are copied into this validator's list only when that validator reports a
 * failure. The group's list is cleared at the start of each call, and the II, COFINS, ICMS and PIS
 * validators are reset before use so that errors from earlier items do not reach this result.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.Validator;

import java.util.List;

import javax.xml.bind.JAXBElement;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ImpostoValidator extends AbstractValidator<TNFe.InfNFe.Det.Imposto> {

	@Autowired
	private IcmsValidator icmsValidator;
	@Autowired
	private ImportacaoValidator importacaoValidator;
	@Autowired
	private CofinsValidator cofinsValidator;
	@Autowired
	private PisValidator pisValidator;
	@Autowired
	private IpiValidator ipiValidator;
	@Autowired
	private IcmsUfDestValidator icmsUfDestValidator;

	public boolean isValid(TNFe.InfNFe.Det.Imposto imposto, Long codigo) {

		getErros().clear();

		List<JAXBElement<?>> content = imposto.getContent();

		for (JAXBElement<?> jaxbElement : content) {

			Object element = jaxbElement.getValue();

			Class<?> elementType = jaxbElement.getDeclaredType();

			// Dispatch compares the declared Class by identity; PISST and any element type not
			// listed below are passed over without checks.
			if (elementType == TNFe.InfNFe.Det.Imposto.II.class) {

				TNFe.InfNFe.Det.Imposto.II ii = (TNFe.InfNFe.Det.Imposto.II) element;

				importacaoValidator.reset();

				if (!importacaoValidator.isValid(ii, codigo)) {
					addAllErrors(importacaoValidator);
				}
			}

			else if (elementType == TNFe.InfNFe.Det.Imposto.COFINS.class) {
				TNFe.InfNFe.Det.Imposto.COFINS cofins = (TNFe.InfNFe.Det.Imposto.COFINS) element;

				cofinsValidator.reset();

				if (!cofinsValidator.isValid(cofins, codigo)) {
					addAllErrors(cofinsValidator);
				}
				
			}

			else if (elementType == TNFe.InfNFe.Det.Imposto.PISST.class) {
				// PISST não possui validação
			}

			else if (elementType == TNFe.InfNFe.Det.Imposto.ICMS.class) {
				TNFe.InfNFe.Det.Imposto.ICMS icms = (TNFe.InfNFe.Det.Imposto.ICMS) element;

				icmsValidator.reset();

				if (!icmsValidator.isValid(icms, codigo)) {
					addAllErrors(icmsValidator);
				}
			}

			else if (elementType == TNFe.InfNFe.Det.ImpostoDevol.IPI.class) {			
				TNFe.InfNFe.Det.ImpostoDevol.IPI ipi = (TNFe.InfNFe.Det.ImpostoDevol.IPI) element;

				if (!ipiValidator.isValid(ipi, codigo)) {
					addAllErrors(ipiValidator);
				}		
			}

			else if (elementType == TNFe.InfNFe.Det.Imposto.PIS.class) {
				TNFe.InfNFe.Det.Imposto.PIS pis = (TNFe.InfNFe.Det.Imposto.PIS) element;

				pisValidator.reset();

				if (!pisValidator.isValid(pis, codigo)) {
					addAllErrors(pisValidator);
				}
			}

			else if (elementType == TNFe.InfNFe.Det.Imposto.ICMSUFDest.class) {			
				TNFe.InfNFe.Det.Imposto.ICMSUFDest icmsUfDest = (TNFe.InfNFe.Det.Imposto.ICMSUFDest) element;
				
				if (!icmsUfDestValidator.isValid(icmsUfDest, codigo)) {
					addAllErrors(icmsUfDestValidator);
				}
			}

		}

		return errors.isEmpty();

	}

	/**
	 * Copies the sub-validator's current error list into this validator's list.
	 */
	private void addAllErrors(Validator<?> validator) {
		getErros().addAll(validator.getErros());
	}

	/**
	 * Callers must use the overload that takes codigo, so that every error is tied to an item.
	 */
	@Override
	public boolean isValid(TNFe.InfNFe.Det.Imposto object) {
		throw new RuntimeException("Use o metodo isValid passando o indice");
	}
}

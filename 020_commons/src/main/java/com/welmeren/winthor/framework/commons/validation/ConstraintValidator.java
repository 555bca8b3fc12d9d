package com.welmeren.winthor.framework.commons.validation;

import com.welmeren.winthor.framework.commons.errors.UmbrellaException;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validator;

/**
 * Classe para validação estática de valores através do {@link Validator}.
 * <p>
 * Havendo violações, lança {@link UmbrellaException} com as mensagens de cada
 * uma delas.
 *
 */
public class ConstraintValidator {

	public static void validate(Validator validator, Object entity) {
		Set<ConstraintViolation<Object>> failedConstraints = validator.validate(entity);

		List<String> errors = failedConstraints.stream().map(ConstraintViolation::getMessage)
				.collect(Collectors.toList());

		if (!errors.isEmpty()) {
			throw new UmbrellaException("Um ou mais campos informados são inválidos", errors, 400);
		}
	}
}

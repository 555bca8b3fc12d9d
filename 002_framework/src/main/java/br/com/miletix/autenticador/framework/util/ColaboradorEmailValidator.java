package br.com.miletix.autenticador.framework.util;

import org.apache.commons.lang3.Validate;

public class ColaboradorEmailValidator {
	private static final String REGEX_VALIDACAO_EMAIL = "[a-zA-Z0-9_\\.\\+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-\\.]+";
	private static final String REGEX_VALIDACAO_EMAILS_PERMITIDOS = "([\\w-\\.\\-]+)@(empresa-a.example|empresa-b.example|empresa-c.example)";

	/**
	 * Valida se o e-mail informado pelo colaborador é permitido.
	 * 
	 * @param email
	 *            O e-mail informado pelo colaborador.
	 * @return <code>true</code> se o e-mail for válido e permitido.
	 * @throws IllegalArgumentException
	 *             Uma <code>IllegalArgumentException</code> com falha na validade do e-mail.
	 */
	public static boolean isEmailValido(final String email) throws IllegalArgumentException, NullPointerException {
		Validate.notNull(email, "E-mail não informado");
		Validate.notBlank(email, "E-mail não informado");
		Validate.isTrue(email.matches(REGEX_VALIDACAO_EMAIL), "E-mail informado inválido");
		Validate.isTrue(email.matches(REGEX_VALIDACAO_EMAILS_PERMITIDOS),
				"Não é permitido a utilização do e-mail informado. ");
		return true;
	}
}

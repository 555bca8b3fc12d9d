package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.domain.nfe.service.validation.NfeCommonsRegex;

/**
 * Data no formato do leiaute (AAAA-MM-DD), anos 2000 a 2099; 29 de fevereiro só em ano bissexto.
 */
public class DateValidator extends RegexValidator implements NfeCommonsRegex {

	static final String DATA = "(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))";

	public DateValidator() {
		super(DATA);
	}
}

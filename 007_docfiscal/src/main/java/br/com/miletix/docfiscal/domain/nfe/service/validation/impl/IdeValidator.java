/*
 * Validates the ide group of an NF-e and adds a numeric error for each field that fails to parse
 * or falls outside its allowed values. Every check runs even after earlier ones fail, so one call
 * can report several codes. Parse failures are caught and turned into null, -1 or 0 sentinels,
 * which the test that follows then rejects. The result is true only when the validator's error
 * list is empty afterwards, and when the emission type is not NORMAL the call also rewrites xJust
 * on the object passed in.
 */
package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Validador do grupo ide da NF-e.
 * Todos os código de velicadores devem estar no range 3000-3024
 *
 */
@Component
public class IdeValidator extends AbstractValidator<TNFe.InfNFe.Ide> {

	List<ValidationError> errors = new ArrayList<ValidationError>();

	@Override
	public boolean isValid(TNFe.InfNFe.Ide ide) {

		TUf uf = null;

		// A non-numeric or missing cUF, or an exception from the lookup, leaves uf null and yields
		// 3000.
		try {
			uf = TUf.getByCode(Integer.parseInt(ide.getCUF()));
		} catch (Exception e) {
			uf = null;
		}

		if (uf == null) {
			// 3000 - TAG cUF - Tag! Código da UF não corresponde a um código
			// de UF válida
			addError(3000);

		}

		String natOp = ide.getNatOp();

		// natOp must have text and be at most 60 characters long; a 61-character value yields
		// 3001.
		if (StringUtilsCustom.hasText(natOp)) {
			int ntOpSize = natOp.length();
			if (ntOpSize == 0 || ntOpSize > 60) {
				addError(3001);
			}

		} else {
			addError(3001);
		}

		Integer serie;

		// A series that cannot be parsed becomes -1 and so fails the check below; "0" is accepted.
		try {
			serie = Integer.parseInt(ide.getSerie());
		} catch (Exception e) {
			serie = -1;
		}

		if (serie < 0) {
			addError(3003);
		}

		Date dhEmi = null;

		try {
			// Expects a date-time with seconds and a colon-separated zone offset such as -03:00;
			// anything else, including null, yields 3004.
			dhEmi = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(ide.getDhEmi());
		} catch (Exception e) {
			dhEmi = null;
		}

		if (dhEmi == null) {
			addError(3004);
		}

		Date dhSaiEnt = null;
		// 3005 - TAG dhSaiEnt - Data de saída/entrada inválida (exceto modelo 65)
		if (ide.getDhSaiEnt() != null) {
			try {
				dhSaiEnt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(ide.getDhSaiEnt());
			} catch (Exception e) {
				dhSaiEnt = null;
			}

			if (dhSaiEnt == null && !ide.getMod().equals("65")) {
				addError(3005);
			}
		}

		DocfiscalEnums.TipoNf tpNf = null;

		try {
			tpNf = EnumUtils.getFromCodigo(DocfiscalEnums.TipoNf.values(), Integer.parseInt(ide.getTpNF()));
		} catch (Exception e) {
			tpNf = null;
		}

		if (tpNf == null) {
			// 3006 - TAG tpNF - Tipo de operação inválido
			addError(3006);
		}

		String cMunFG = ide.getCMunFG();

		// A missing municipality code is replaced by "0", so the city lookup, not a parse failure,
		// decides which error applies.
		if (cMunFG == null) {
			cMunFG = "0";
		}

		// Any exception while parsing either code or during the lookup is reported as 3007, the
		// same code as an invalid state; outcomes not listed in the switch add no error.
		try {
			CidadeIBGEValidation.TipoRetornoValidacaoCidade codigoCidadeIBGEIsValid = CidadeIBGEValidation
					.codigoCidadeIBGEIsValid(Long.parseLong(cMunFG), TUf.getByCode(Integer.parseInt(ide.getCUF())));

			switch (codigoCidadeIBGEIsValid) {
			case SIGLA_UF_INVALIDO:
				addError(3007);
				break;
			case CODIGO_CIDADE_INVALIDO:
				addError(3008);
				break;
			case CIDADE_NAO_PERTENCE_ESTADO:
				addError(3009);
				break;
			case CODIGO_IBGE_INVALIDO:
				addError(3010);
				break;
			}

		} catch (Exception e) {
			addError(3007);
		}

		DocfiscalEnums.TipoDanfe tpDanfe = null;

		try {
			tpDanfe = EnumUtils.getFromCodigo(DocfiscalEnums.TipoDanfe.values(), Integer.parseInt(ide.getTpImp()));
		} catch (Exception e) {
			tpDanfe = null;
		}

		if (tpDanfe == null) {
			// 3011 - TAG tpImp - Tag! Tipo de Impressão do Danfe inválido
			addError(3011);
		}

		DocfiscalEnums.TipoEmissaoNFe tipoEmissaoNFe = null;

		try {
			tipoEmissaoNFe = EnumUtils.getFromCodigo(DocfiscalEnums.TipoEmissaoNFe.values(), Integer.parseInt(ide.getTpEmis()));
		} catch (Exception e) {
			tipoEmissaoNFe = null;
		}

		if (tipoEmissaoNFe == null) {
			// 3012 - Tag! Tipo de emissão de NFE inválido
			addError(3012);
		}

		DocfiscalEnums.TipoFinalidadeEmissao tipoFinalidadeEmissao = null;

		try {
			tipoFinalidadeEmissao = EnumUtils.getFromCodigo(DocfiscalEnums.TipoFinalidadeEmissao.values(),
					Integer.parseInt(ide.getFinNFe()));
		} catch (Exception e) {
			tipoFinalidadeEmissao = null;
		}

		if (tipoFinalidadeEmissao == null) {
			// 3013 - Tag! Finalidade de emissão de NFE inválida
			addError(3013);
		}

		DocfiscalEnums.TipoAmbiente tipoAmbiente = null;

		try {
			tipoAmbiente = EnumUtils.getFromCodigo(DocfiscalEnums.TipoAmbiente.values(), Integer.parseInt(ide.getTpAmb()));
		} catch (Exception e) {
			tipoAmbiente = null;
		}

		if (tipoAmbiente == null) {
			// 3014 - Tag tpAmb - Tipo de ambiente inválido
			addError(3014);
		}

		// An unparseable tpEmis leaves tipoEmissaoNFe null, which also differs from NORMAL, so the
		// contingency checks run in that case too.
		if (tipoEmissaoNFe != DocfiscalEnums.TipoEmissaoNFe.NORMAL) {

			if (ValidatorUtils.notNull(ide.getDhCont())) {

				// dhCont must have a year starting with 20, February 29 only in leap years, hours
				// 00 to 23 and a whole-hour offset of at most 12; an offset of -03:00 passes and
				// -03:30 fails.
				if (!new RegexValidator("(((20(([02468][048])|([13579][26]))-02-29))|(20[0-9][0-9])-((((0[1-9])|(1[0-2]))-((0[1-9])|(1\\d)|(2[0-8])))|((((0[13578])|(1[02]))-31)|(((0[1,3-9])|(1[0-2]))-(29|30)))))T(20|21|22|23|[0-1]\\d):[0-5]\\d:[0-5]\\d[\\-,\\+](0[0-9]|10|11|12):00")
						.isValid(ide.getDhCont())) {
					addError(3016);
				}
			}

			// xJust is passed through StringUtilsCustom.substring with bounds 1 and 256,
			// upper-cased and written back before its length is checked, so the caller's object
			// keeps the changed value.
			ide.setXJust(StringUtilsCustom.substring(ide.getXJust(), 1, 256).toUpperCase());
			String xJust = ide.getXJust();

			if (xJust.length() < 15 || xJust.length() > 256) {
				// 3017 - TAG xJust - Entrada em contingência deve ser preenchida
				// a justificativa da entrada em contingência (15 a 256 caracteres)
				addError(3017);
			}
		}

		String numeroNota = ide.getNNF();

		int nnf = 0;

		// A non-numeric or missing nNF becomes 0 and fails the positive check; leading zeros do no
		// harm, since "000123" parses to 123 and passes.
		try {
			nnf = Integer.parseInt(numeroNota);
		} catch (Exception e) {
			nnf = 0;
		}

		if (nnf <= 0) {
			// 3018 - TAG nNF - Tag! Número da Nota Fiscal inválido
			addError(3018);
		}

		return getErros().isEmpty();
	}
}

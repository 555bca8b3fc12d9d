/*
 * Validates a whole CT-e by handing each section to a dedicated injected validator and collecting
 * every failure into one error list. All checks run, with no early return, so a single call
 * reports every problem it finds. Optional sections (expedidor, recebedor, destinatario) are
 * checked only when present and identified. The CT-e type code chooses between the normal and
 * annulment validators. The result is true only when no error was collected.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.FinalidadeCte;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.enuns.TipoTomador;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.AbstractValidator;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ConhecimentoTransporteValidator extends AbstractValidator<TCTe> {

	@Autowired
	private IdentificacaoValidator ideValidator;
	@Autowired
	private EmitenteCteValidator emitenteValidator;
	@Autowired
	private RemetenteValidator remetenteValidator;
	@Autowired
	private ExpedidorValidator expedidorValidator;
	@Autowired
	private RecebedorValidator recebedorValidator;
	@Autowired
	private DestinatarioCteValidator destinatarioValidator;
	@Autowired
	private CteNormalValidator cteNormalValidator;
	@Autowired
	private CteAnulacaoValidator cteAnulacaoValidator;
	@Autowired
	private CteImpostoValidator cteImpostoValidator;
	@Autowired
	private PrestacaoServicoValidator prestacaoServicoValidator;

	private static final Logger log = LoggerFactory.getLogger(ConhecimentoTransporteValidator.class);

	public ConhecimentoTransporteValidator() {
		super();
	}

	@Override
	public boolean isValid(TCTe cte) {
		// Clears this validator's own errors so that each call starts fresh.
		reset();

		TCTe.InfCte infCte = cte.getInfCte();

		// Each child is reset before use because the same child instances are reused across calls
		// and keep their errors.
		ideValidator.reset();
		if (!ideValidator.isValid(infCte.getIde())) {
			errors.addAll(ideValidator.getErros());
		}

		emitenteValidator.reset();
		if (!emitenteValidator.isValid(infCte.getEmit())) {
			errors.addAll(emitenteValidator.getErros());
		}

		remetenteValidator.reset();
		if (!remetenteValidator.isValid(infCte.getRem())) {
			errors.addAll(remetenteValidator.getErros());
		}

		expedidorValidator.reset();
		// O expedidor so e validado quando o tipo de servico e diferente de "1"
		if (ValidatorUtils.notNull(infCte.getIde().getTpServ())
				&& !infCte.getIde().getTpServ().equals("1")
				&& ValidatorUtils.notNull(infCte.getExped())) {
			// When exped is null or the service type is "1", no expedidor error can be produced.
			if (!expedidorValidator.isValid(infCte.getExped())) {
				errors.addAll(expedidorValidator.getErros());
			}
		}

		recebedorValidator.reset();
		// Recebedor is checked only when it exists and carries a CNPJ or a CPF; an unidentified
		// recebedor is skipped.
		if (ValidatorUtils.notNull(infCte.getReceb()) && (ValidatorUtils.notNull(infCte.getReceb().getCNPJ())
				|| ValidatorUtils.notNull(infCte.getReceb().getCPF()))) {
			if (!recebedorValidator.isValid(infCte.getReceb())) {
				errors.addAll(recebedorValidator.getErros());
			}
		}

		destinatarioValidator.reset();
		if (ValidatorUtils.notNull(infCte.getDest()) && (ValidatorUtils.notNull(infCte.getDest().getCNPJ())
				|| ValidatorUtils.notNull(infCte.getDest().getCPF()))) {
			if (!destinatarioValidator.isValid(infCte.getDest())) {
				errors.addAll(destinatarioValidator.getErros());
			}
		}

		cteNormalValidator.reset();
		cteAnulacaoValidator.reset();
		if (ValidatorUtils.notEmpty(infCte.getIde().getTpCTe())) {
			// A non-numeric tpCTe throws NumberFormatException, which is not caught here.
			Integer tpCTe = Integer.parseInt(infCte.getIde().getTpCTe());
			FinalidadeCte tipoCte = FinalidadeCte.getByCode(tpCTe);

			// An unknown type code gives null and skips both type validators without adding an
			// error.
			if (ValidatorUtils.notNull(tipoCte)) {
				switch (tipoCte) {
					case NORMAL:
						if (!cteNormalValidator.isValid(infCte)) {
							errors.addAll(cteNormalValidator.getErros());
						}
						break;
					// A substitute CT-e is held to the same rules as a normal one.
					case CTE_SUBSTITUTO:
						if (!cteNormalValidator.isValid(infCte)) {
							errors.addAll(cteNormalValidator.getErros());
						}
						break;
					case ANULACAO_VALORES:
						if (!cteAnulacaoValidator.isValid(infCte.getInfCteAnu())) {
							errors.addAll(cteAnulacaoValidator.getErros());
						}
						break;
					default:
						break;
				}
			}

		}

		TCTe.InfCte.Ide.Toma3 toma3 = infCte.getIde().getToma3();
		// Error 2000 is added when toma is numeric but matches no TipoTomador; non-numeric text
		// throws NumberFormatException instead.
		if ((toma3 != null) && (toma3.getToma() != null) && ValidatorUtils.notEmpty(toma3.getToma())) {
			Integer tpTomador = Integer.parseInt(toma3.getToma());
			TipoTomador tipoTomador = TipoTomador.getByCode(tpTomador);
			if (ValidatorUtils.isNull(tipoTomador)) {
				addError(2000);
			}
		}

		prestacaoServicoValidator.reset();
		if (!prestacaoServicoValidator.isValid(infCte.getVPrest())) {
			errors.addAll(prestacaoServicoValidator.getErros());
		}

		cteImpostoValidator.reset();
		if (!cteImpostoValidator.isValid(infCte.getImp())) {
			errors.addAll(cteImpostoValidator.getErros());
		}

		TCTe.InfCte.Compl compl = infCte.getCompl();
		if (compl != null) {
			// xObs is checked against the range 1 to 2000 only when a compl block is present;
			// failing the check adds 5014.
			if (!StringUtilsCustom.betweenInclusive(compl.getXObs(), 1, 2000)) {
				this.addError(5014);
			}
		}
		return errors.isEmpty();
	}

}

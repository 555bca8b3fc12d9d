package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.evento.epec.TEvento;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;

/**
 * Default class to validation of Lote.
 *
 */
public abstract class LoteValidation {
	
	/**
	 * Validates if a NF can be send to Sefaz.
	 * Validation layer to identify if a nf can be send.
	 */
	public boolean validateNfe(TNFe nf) {
		// Default is false, so a subclass that does not override rejects every NF.
		return false;
	}

	/**
	 * Validates if a CT can be send to Sefaz.
	 * Validation layer to identify if a ct can be send.
	 */
	public boolean validateCte(TCTe ct) {
		// Default is false unless a subclass overrides it.
		return false;
	}

	/**
	 * Validates if a Eventum Epec can be send to Sefaz.
	 * Validation layer to identify if a eventum epec can be send.
	 */
	public boolean validateEpec(TEvento evento) {
		// Default is false unless a subclass overrides it.
		return false;
	}

}

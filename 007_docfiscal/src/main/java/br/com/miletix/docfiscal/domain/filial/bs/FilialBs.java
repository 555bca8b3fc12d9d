package br.com.miletix.docfiscal.domain.filial.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class FilialBs extends BusinessService {
	
	/**
	 * Returns 0 when no row is found; any failure of the lookup is rethrown, so callers can tell
	 * a failed query from a stored NSU of zero.
	 */
	public long buscarUltimoNSU(String codigoFilial){
		try {
			Model model = findOracle("obter-ultimo-nsu-filial.sql",Models.newModel().add("codigoFilial", codigoFilial));
			if (model == null) {
				return 0;
			}
			return model.getLong("nsu");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Failures are rethrown, so the caller is signalled when the NSU and date were not stored.
	 */
	public void alterarNSU(String codigoFilial, String nsu) {
		Model params = Models.newModel().add("codigoFilial", codigoFilial);
		params.add("nsu", nsu);
		params.add("data", new Date());
		try {
			changeFirstOracle("alterar-nsu-filial.sql", params);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return;
	}
	
}

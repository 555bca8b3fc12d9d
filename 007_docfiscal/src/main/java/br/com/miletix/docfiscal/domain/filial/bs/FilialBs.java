package br.com.miletix.docfiscal.domain.filial.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class FilialBs extends BusinessService {
	
	/**
	 * Any failure of the lookup is printed and returns 0, so callers cannot tell a failed query
	 * from a stored NSU of zero.
	 */
	public long buscarUltimoNSU(String codigoFilial){
		try {
			Model model = findOracle("obter-ultimo-nsu-filial.sql",Models.newModel().add("codigoFilial", codigoFilial));
			return model.getLong("nsu");
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	/**
	 * Failures are printed and swallowed, so the caller gets no signal when the NSU and date were
	 * not stored.
	 */
	public void alterarNSU(String codigoFilial, String nsu) {
		Model params = Models.newModel().add("codigoFilial", codigoFilial);
		params.add("nsu", nsu);
		params.add("data", new Date());
		try {
			changeFirstOracle("alterar-nsu-filial.sql", params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}
	
}

/*
 * Guard that rejects a null or empty note list with NENHUMA_NFE_ENCONTRADA, which ends the
 * download early.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import br.com.miletix.pcf.basic.models.ListModel;

public class ValidateDowloadNfe {
	
	public static void notasNotEmpty(ListModel notas) {
		if(notas == null || notas.isEmpty())
			throw new DownloadNfeDestinadasException(StatusErroDownloadNfe.NENHUMA_NFE_ENCONTRADA);
	}

}

package br.com.miletix.docfiscal.domain.certificado;

import java.io.IOException;

/**
 * Recebe cada elemento assinado (NFe, evento, inutNFe, ...) com o Id do grupo assinado, para que
 * quem pediu a assinatura grave o XML do documento.
 */
public interface ElementXmlSavior {

	void save(String xml, String id) throws IOException;

}

package br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega;

/**
 * Resposta do serviço REST do comprovante de entrega do CT-e: a mesma dos demais eventos.
 */
public class RetornoEvento extends br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.RetornoEvento {
}

/*
 * Holds version strings as constants, named by service or document kind, for NF-e, CT-e and MDF-e.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

public interface Versoes {

    /**
     * Interface fields are implicitly public static final, so these are compile-time constants
     * inlined into callers.
     */
    String AUTORIZACAO = "4.00";
    String EVENTO_CTE = "3.00";
    String EVENTO = "1.00";
    String INUTILIZACAO = "4.00";
    String STATUS_SERVICO = "4.00";
    String DOWNLOADNF = "2.00";
    String PROTOCOLO = "4.00";
    String DESTINATARIO = "2.00";
    String VERSAO_QRCODE = "100";
    String CONSULTA_SITUACAO = "4.00";
    String CONSULTA_SITUACAO_CTE = "3.00";
    String CONSULTA_SITUACAO_MDFE = "3.00";
    String CONSULTA_CADASTRO = "2.00";    
    String VERSAO_MDFE = "3.00";
    String VERSAO_MDE = "1.01";
    String VERSAO_CTE = "3.00";
    String VERSAO_EMISSOR = "1.3.187";    
    String VERSAO_NFE = "4.00";    

}

/*
 * Holds shared string constants for the fiscal document code: document model codes, event and
 * service codes, status codes, a date pattern, a fixed company-name text and the folder paths
 * where document XML is stored. Being interface fields, they are implicitly public, static and
 * final, so callers read them directly or by implementing the interface. Some different names
 * share one value, such as the three service codes equal to "1", so comparing by value cannot tell
 * those names apart.
 */
package br.com.miletix.docfiscal.domain;

/**
 * Constantes usadas no mundo DocFiscal
 */
public interface DocFiscalConstants {

    String INDTOT = "1";

    String PROD_ESPECIE = "0";

    String COD_ENQUADRAMENTO = "999";

    String MODELO_NFE = "55";

    String MODELO_CTE = "57";

    String MODELO_MANIFESTO_ELETRONICO = "58";

    String PROC_EMISSAO_MANIFESTO = "0";

    String VERSAO_EMISSOR = "255";

    /**
     * Suffix added to a base name when an NF-e XML file is named, so a base "123" gives
     * "123-NFE.xml".
     */
    String NFE_FILE_POSTFIX = "-NFE.xml";

    String NFE_PROC_EMI = "0";


    String TIPO_MODALIDADE_FRETE = "9";

    String MODELO_NFCE = "65";

    String NFCE_FINALIDADE = "1";

    String CRT = "2";

    //EVENTOS NFE

    String SERVICO_NFE = "1";

    /**
     * Holds the same value as SERVICO_NFE, so code branching on this value treats both the same.
     */
    String SERVICO_NFCE = "1";

    String CODIGO_CANCELAMENTO = "110111";

    String CODIGO_ENCERRAMENTO = "110112";

    String CODIGO_EVENTO_EPEC = "110140";

    String CODIGO_PREST_SERV_DESACORDO = "610110";

    String CODIGO_EVENTO_INCLUSAO_DFE = "110115";

    String CODIGO_COMPROVANTE_ENTREGA_CTE = "110180";

    //MDFe
    String CODIGO_PAGAMENTO_MDFE = "110116";

    //CTES
    String SERVICO_CANCELAMENTO = "20";

    String SERVICO_ENCERRAMENTO = "19";

    String SERVICO_NFE_EPEC = "21";


    //CARTA DE CORRECAO
    String CODIGO_CCE = "110110";

    /**
     * SimpleDateFormat-style pattern where XXX writes the zone offset with a colon, for example
     * 2020-01-31T10:15:00-03:00, and needs that form when parsing.
     */
    String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssXXX";

    String AMBIENTE_HOMOLOGACAO = "2";

    String AGUARDANDO_PROCESSAMENTO = "0";

    String ESPECIE = "NE";

    /// Lote em Processamento
    String EM_PROCESSAMENTO = "1001";

    /// Falha local
    String ERRO_LOCAL = "1000";

    String SERVICO = "1";

    /// Aguardar tempo para consultar o lote enviado 103
    String CONSULTA_PENDENTE = "103";

    String FALHA_ESQUEMA = "215";

    String RAZAO_SOCIAL_HOMOLOGACAO = "NF-E EMITIDA EM AMBIENTE DE HOMOLOGACAO - SEM VALOR FISCAL";

    String MODELO_NOTA_REFERENCIADA = "01";

    /**
     * Every storage path here starts and ends with a slash, so a caller can put it between a base
     * folder and a file name with no slash of its own.
     */
    String NFE_DISTRIBUICAO = "/NFe/distribuicao/";

    String NFE_ASSINADOS = "/NFe/assinados/";

    String NFE_CANCELADOS = "/NFe/cancelados/";

	String NFE_INUTILIZADOS = "/NFe/inutilizados/";

    String NFE_LOTE = "/NFe/lotes/";

    String NFE_CCE_DISTRIBUICAO = "/NFe/CCe/distribuicao/";

    String CTE_DISTRIBUICAO = "/CTe/distribuicao/";

    String CTE_ASSINADOS = "/CTe/assinados/";

    String CTE_CANCELADOS = "/CTe/cancelados/";

    String CTE_INUTILIZADOS = "/CTe/inutilizados/";

    String CTE_LOTE = "/CTe/lotes/";

    String CTE_CCE_DISTRIBUICAO = "/CTe/CCe/distribuicao/";

    String MDFE_DISTRIBUICAO = "/MDFe/distribuicao/";

    String MDFE_ASSINADOS = "/MDFe/assinados/";

    String MDFE_CANCELADOS = "/MDFe/cancelados/";

    String MDFE_ENCERRADOS = "/MDFe/encerrados/";

}

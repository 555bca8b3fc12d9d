/*
 * Names counters as camel-case strings built from a document type (nfe, cte, mdfe, or cce followed
 * by Nfe or Cte) and an outcome, sometimes followed by Scan or Dpec. The class has only public
 * static final constants and no behaviour. Every value is distinct, so the constants can act as
 * separate keys.
 */
package br.com.miletix.docfiscal.basic;

public class ContadoresKey {

    /**
     * NFe, CTe and MDFe each get the same ten names: approved, rejected, processed and cancelled,
     * plus approved, rejected and processed for both Scan and Dpec; cancelled has no Scan or Dpec
     * form.
     */
    public static final String NFE_APROVADA = "nfeAprovada";
    public static final String NFE_REPROVADA = "nfeReprovada";
    public static final String NFE_PROCESSADA = "nfeProcessada";
    public static final String NFE_CANCELADA = "nfeCancelada";
    public static final String NFE_APROVADA_SCAN = "nfeAprovadaScan";
    public static final String NFE_REPROVADA_SCAN = "nfeReprovadaScan";
    public static final String NFE_PROCESSADA_SCAN = "nfeProcessadaScan";
    /**
     * The approved-DPEC values are spelled "AProvada" with a capital P, unlike the other approved
     * values, so any case-sensitive comparison must use the constant rather than retyped text.
     */
    public static final String NFE_APROVADA_DPEC = "nfeAProvadaDpec";
    public static final String NFE_REPROVADA_DPEC = "nfeReprovadaDpec";
    public static final String NFE_PROCESSADA_DPEC = "nfeProcessadaDpec";
    public static final String CTE_APROVADA = "cteAprovada";
    public static final String CTE_REPROVADA = "cteReprovada";
    public static final String CTE_PROCESSADA = "cteProcessada";
    public static final String CTE_CANCELADA = "cteCancelada";
    public static final String CTE_APROVADA_SCAN = "cteAprovadaScan";
    public static final String CTE_REPROVADA_SCAN = "cteReprovadaScan";
    public static final String CTE_PROCESSADA_SCAN = "cteProcessadaScan";
    public static final String CTE_APROVADA_DPEC = "cteAProvadaDpec";
    public static final String CTE_REPROVADA_DPEC = "cteReprovadaDpec";
    public static final String CTE_PROCESSADA_DPEC = "cteProcessadaDpec";
    public static final String MDFE_APROVADA = "mdfeAprovada";
    public static final String MDFE_REPROVADA = "mdfeReprovada";
    public static final String MDFE_PROCESSADA = "mdfeProcessada";
    public static final String MDFE_CANCELADA = "mdfeCancelada";
    public static final String MDFE_APROVADA_SCAN = "mdfeAprovadaScan";
    public static final String MDFE_REPROVADA_SCAN = "mdfeReprovadaScan";
    public static final String MDFE_PROCESSADA_SCAN = "mdfeProcessadaScan";
    public static final String MDFE_APROVADA_DPEC = "mdfeAProvadaDpec";
    public static final String MDFE_REPROVADA_DPEC = "mdfeReprovadaDpec";
    public static final String MDFE_PROCESSADA_DPEC = "mdfeProcessadaDpec";
    /**
     * Cce counters exist only as approved and rejected, for NFe and CTe, with no processed,
     * cancelled or MDFe entries.
     */
    public static final String CCE_NFE_APROVADA = "cceNfeAprovada";
    public static final String CCE_NFE_REPROVADA = "cceNfeReprovada";
    public static final String CCE_CTE_APROVADA = "cceCteAprovada";
    public static final String CCE_CTE_REPROVADA = "cceCteReprovada";

}

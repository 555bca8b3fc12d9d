/*
 * Groups SEFAZ status codes into the outcomes cancelled, denied, number voided, approved and
 * nonexistent. Each check compares the given string with the toString() of the TipoSituacaoNfe
 * constants. A null or unknown status makes every check return false.
 */
package br.com.miletix.docfiscal.domain;

import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;

public class StatusSefazUtils
{
	/**
	 * True when the status matches one of five constants: the two event-link outcomes or the three
	 * cancellation-approved variants. The match is exact and case-sensitive.
	 */
	public static boolean nfeCancelada(String status) {
		boolean cancelada = TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(status);
		cancelada = cancelada || TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString().equals(status);
		cancelada = cancelada || TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO.toString().equals(status);
		cancelada = cancelada || TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO_FORA_PRAZO.toString().equals(status);
		cancelada = cancelada || TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO_FORA_PRAZO_EVENTO.toString().equals(status);
		return cancelada;
	}
	
	/**
	 * True for any of the five denial constants, whether the denial concerns the recipient, the
	 * issuer or SEFAZ itself.
	 */
	public static boolean nfeDenegada(String status) {
		boolean denegada = TipoSituacaoNfe.USO_DENEGADO.toString().equals(status);
		denegada = denegada || TipoSituacaoNfe.NOTA_DENEGADA_DESTINATARIO.toString().equals(status);
		denegada = denegada || TipoSituacaoNfe.NOTA_DENEGADA_EMITENTE.toString().equals(status);
		denegada = denegada || TipoSituacaoNfe.NOTA_DENEGADA_SEFAZ.toString().equals(status);
		denegada = denegada || TipoSituacaoNfe.NOTA_DENEGADA_DESTINATARIO_NAO_PODE_OPERAR_UF.toString().equals(status);
		return denegada;
	}
	
	/**
	 * True when the voiding request was approved, when the number was already voided, or when
	 * SEFAZ reports the NF-e as voided.
	 */
	public static boolean numeracaoNfeInutilizada(String status) {
		boolean inutilizado = TipoSituacaoNfe.INUTILIZACAO_HOMOLOGADO.toString().equals(status);
		inutilizado = inutilizado || TipoSituacaoNfe.PEDIDO_NUMERACAO_JA_INUTILIZADA.toString().equals(status);
		inutilizado = inutilizado || TipoSituacaoNfe.NFE_INUTILIZADA_SEFAZ.toString().equals(status);
		return inutilizado;
	}
	
	/**
	 * Counts authorization given after the deadline as approved, the same as on-time
	 * authorization.
	 */
	public static boolean nfeAprovada(String status)
	{
		boolean aprovada = TipoSituacaoNfe.AUTORIZADO_USO.toString().equals(status);
		aprovada = aprovada || TipoSituacaoNfe.AUTORIZADO_USO_FORA_PRAZO.toString().equals(status);
		return aprovada;
	}

	/**
	 * Checks for only one constant, so any other status, null included, returns false.
	 */
	public static boolean nfeInexistente(String status)
	{
		boolean inexistente = TipoSituacaoNfe.NOTA_FISCAL_INEXISTENTE.toString().equals(status);
		return inexistente;
	}
}

/*
 * Builds the file names and folder paths used to store fiscal XML documents. Both are chosen by
 * service type, and names also use the digits of the access key or id. Both methods map service
 * types to the same prefixes, so a new service type has to be added to both switches.
 */
package br.com.miletix.docfiscal.domain.nfe.util;

import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

public class DocFiscalUtils {
	/**
	 * Delegates with an empty suffix, so the name is just the prefix, the key's digits and ".xml".
	 */
	public static String obterPadraoNomeXml(DocfiscalEnums.TipoServico tipoServico, String chaveAcessoOuId) {
		return obterPadraoNomeXml(tipoServico, chaveAcessoOuId, "");
	}

	/**
	 * Compor o nome padrão para os arquivos XML.
	 *
	 * @param tipoServico
	 * @param chaveAcessoOuId
	 * @param sufixo
	 */
	public static String obterPadraoNomeXml(DocfiscalEnums.TipoServico tipoServico, String chaveAcessoOuId,
			String sufixo) {
		String extensaoArquivo = ".xml";
		// NFE and NFCE share the "NFe" prefix, and CCE_NFE and CCE_CTE share "CCe". Any other
		// service gets no prefix. Example: NFE with key "12345" and suffix "-ret" gives
		// "NFe12345-ret.xml".
		switch (tipoServico) {
		case NFE:
		case NFCE:
			return "NFe" + StringUtilsCustom.removeNonNumber(chaveAcessoOuId) + sufixo + extensaoArquivo;
		case CTE:
			return "CTe" + StringUtilsCustom.removeNonNumber(chaveAcessoOuId) + sufixo + extensaoArquivo;
		case MDFE:
			return "MDFe" + StringUtilsCustom.removeNonNumber(chaveAcessoOuId) + sufixo + extensaoArquivo;
		case CCE_NFE:
		case CCE_CTE:
			return "CCe" + StringUtilsCustom.removeNonNumber(chaveAcessoOuId) + sufixo + extensaoArquivo;
		default:
			return StringUtilsCustom.removeNonNumber(chaveAcessoOuId) + sufixo + extensaoArquivo;
		}
	}

	/**
	 * Obter o caminho padrão para salvar os documentos xml e pdf do docfiscal.
	 *
	 * @param tipoServico
	 * @param tipoProcessamento
	 * @param chaveAcessoOuId
	 */
	public static String obterCaminhoPadraoXml(DocfiscalEnums.TipoServico tipoServico,
			DocfiscalEnums.TipoProcessamento tipoProcessamento, String chaveAcessoOuId) {
		String caminho = "";
		String nomeArquivo = "";

		// Only the default branch fills nomeArquivo. For the named services, caminho gets a folder
		// and the file name stays empty.
		switch (tipoServico) {
		case NFE:
		case NFCE:
			caminho = "/NFe";
			break;
		case CTE:
			caminho = "/CTe";
			break;
		case MDFE:
			caminho = "/MDFe";
			break;
		case CCE_NFE:
		case CCE_CTE:
			caminho = "/CCe";
			break;
		default:
			nomeArquivo = StringUtilsCustom.removeNonNumber(chaveAcessoOuId);
		}

		switch (tipoProcessamento) {
		case ENVIO_DOCUMENTO:
			return caminho + "/assinados/";
		case CANCELAMENTO:
			return caminho + "/cancelamento/";
		case INUTILIZACAO:
			return caminho + "/inutilizacao/";
		case DISTRIBUICAO:
			return caminho + "/distribuicao/";
		case ENCERRAMENTO:
			return caminho + "/encerramento/";
		// Any other processing type appends nomeArquivo after the folder, so NFE gives "/NFe/"
		// while an unmapped service gives "/" followed by the key's digits.
		default:
			return caminho + "/" + nomeArquivo;
		}
	}
}

/*
 * Builds a correction event from a Model's field values. convert wraps the data block and the
 * version. getInfEvento fills the identifiers, the timestamp, the sequence, the environment and a
 * fixed event type. It then derives the Id from fields already set, and getDetalheEvento adds the
 * description, the fixed conditions-of-use text and the accent-free correction. getCnpj separately
 * pulls a CNPJ out of a longer access-key string.
 */
package br.com.miletix.docfiscal.domain.cartacorrecaonfe;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.cc.envi.TEvento;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.Model;

public class CCeConverter {

	private static final String DESCRICAO_EVENTO = "Carta de Correcao";

	public static TEvento convert(Model model) {
		TEvento evento = new TEvento();
		evento.setInfEvento(getInfEvento(model));
		evento.setVersao("1.00");
		return evento;
	}

	private static TEvento.InfEvento getInfEvento(Model model) {

		String chaveNfe = model.getStr("chavenfe");

		TEvento.InfEvento infEvento = new TEvento.InfEvento();
		infEvento.setChNFe(chaveNfe);

		String cpfCnpj = StringUtilsCustom.removeNonNumber(model.getStr("cnpjcpf"));
		// A cleaned value of exactly 14 digits goes to CNPJ. Any other length, including an empty
		// one, goes to CPF, so exactly one of the two is set.
		if (StringUtilsCustom.sizeEquals(cpfCnpj, 14)) {
			infEvento.setCNPJ(cpfCnpj);
		}
		else {
			infEvento.setCPF(cpfCnpj);
		}
		TUf tuf = TUf.fromValue(model.getStr("siglaUfEmitente"));

		// If fromValue yields null, cOrgao is simply left unset.
		if (tuf != null) {
			infEvento.setCOrgao(tuf.getIbgeCode().toString());
		}
		infEvento.setDhEvento(model.getStr("novaDataHoraEvento"));
		infEvento.setNSeqEvento(model.getStr("numerosequencia"));
		infEvento.setTpAmb(model.getStr("tipoAmbiente"));
		infEvento.setTpEvento("110110");
		infEvento.setVerEvento("1.00");
		// The Id is read back from tpEvento, chNFe and nSeqEvento, so it must be set after them.
		infEvento.setId(getIdCce(infEvento));
		infEvento.setDetEvento(getDetalheEvento(model));
		return infEvento;
	}

	private static TEvento.InfEvento.DetEvento getDetalheEvento(Model model) {
		TEvento.InfEvento.DetEvento detEvento = new TEvento.InfEvento.DetEvento();
		detEvento.setDescEvento(DESCRICAO_EVENTO);
		detEvento.setXCondUso("A Carta de Correcao e disciplinada pelo paragrafo 1o-A do art. 7o do Convenio S/N, de 15 de dezembro de 1970 e pode ser utilizada para regularizacao de erro ocorrido na emissao de documento fiscal, desde que o erro nao esteja relacionado com: I - as variaveis que determinam o valor do imposto tais como: base de calculo, aliquota, diferenca de preco, quantidade, valor da operacao ou da prestacao; II - a correcao de dados cadastrais que implique mudanca do remetente ou do destinatario; III - a data de emissao ou de saida.");
		detEvento.setXCorrecao(StringUtilsCustom.removerAcentos(model.getStr("correcao")));
		detEvento.setVersao("1.00");

		return detEvento;
	}

	/**
	 * With a 44-character key and sequence "1" padded to width 2, this gives "ID110110", then the
	 * key, then "01": 54 characters.
	 */
	private static String getIdCce(TEvento.InfEvento infEvento) {
		StringBuilder idCce = new StringBuilder();
		idCce
			.append("ID")
			.append(infEvento.getTpEvento())
			.append(infEvento.getChNFe())
			.append(StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
		return idCce.toString();
	}

	/**
	 * Needs at least 50 characters and passes the 44 at positions 6 to 49. A shorter input throws
	 * StringIndexOutOfBoundsException.
	 */
	public static String getCnpj(String chaveAcesso) {
		return NfeUtils.getCnpj(chaveAcesso.substring(6, 50));
	}

}

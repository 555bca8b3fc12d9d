/*
 * Builds a QR code for a fiscal document from a POSTed ParametrosQrCode. obterQrcode first checks
 * four required fields and returns early with only the collected messages if any is blank.
 * Otherwise montarParametrosConsulta assembles a lookup Model, deriving the contingency flag and
 * the state from the access key and the endpoint from configuration. QrcodeBs then turns that
 * Model into the QR code string, which goes back alongside the request fields.
 */
package br.com.miletix.docfiscal.service.qrcode;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.qrcode.ParametrosQrCode;
import br.com.miletix.docfiscal.domain.util.qrcode.QrcodeBs;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.service.DocfiscalFrontServiceControler;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/qrcode")
public class QrcodeFs extends DocfiscalFrontServiceControler {

	@Autowired
	private QrcodeBs qrcodeBs;

	@Autowired
	private ConfiguracaoBs configuracaoBs;

	private static Logger logger = LoggerFactory.getLogger(QrcodeFs.class);

	@ResponseBody
	@RequestMapping(method = RequestMethod.POST)
	public ParametrosQrCode obterQrcode(@RequestBody ParametrosQrCode dados) {

		ParametrosQrCode retorno = new ParametrosQrCode();

		List<String> mensagens = new ArrayList<>();
		// All four fields are checked before deciding. A request missing both key and environment
		// gets two messages, in this order.
		validarCampo(dados.getChaveAcesso(), "Chave de Acesso", mensagens);
		validarCampo(dados.getTipoServico(), "Tipo de Servico", mensagens);
		validarCampo(dados.getCodigoFilial(), "Código da Filial", mensagens);
		validarCampo(dados.getAmbiente(), "Ambiente", mensagens);

		if (ValidatorUtils.notEmpty(mensagens)) {
			// On validation failure, the reply carries only mensagens, and its other fields stay
			// unset.
			retorno.setMensagens(mensagens);
			return retorno;
		}

		String chaveAcesso = dados.getChaveAcesso();
		DocfiscalEnums.TipoServico tipoServico = DocfiscalEnums.TipoServico.get(dados.getTipoServico());
		String codigoFilial = dados.getCodigoFilial();
		String ambiente = dados.getAmbiente();

		logger.debug("Serviço de geração de QRCODE iniciado");
		logger.debug("Chave de acesso: " + chaveAcesso);

		Model parametros = montarParametrosConsulta(chaveAcesso, tipoServico, codigoFilial, ambiente);

		String qrcode = qrcodeBs.gerarQRCode(parametros);

		retorno.setChaveAcesso(chaveAcesso);
		// Echoes the request's original service-type string rather than the resolved enum.
		retorno.setTipoServico(dados.getTipoServico());
		retorno.setCodigoFilial(codigoFilial);
		retorno.setQrcode(qrcode);
		retorno.setAmbiente(dados.getAmbiente());

		logger.debug("Serviço de geração de QRCODE finalizado com sucesso");

		return retorno;
	}

	private Model montarParametrosConsulta(String chaveAcesso, DocfiscalEnums.TipoServico tipoServico, String codigoFilial, String ambiente) {

		Model parametros = Models.newModel();
		parametros.add("chaveAcesso", chaveAcesso);
		parametros.add("tipoServico", tipoServico);
		parametros.add("tipoAmbiente", ambiente);
		// Contingency is true whenever the emission type taken from the access key is anything but
		// "1", for example "9" gives true.
		parametros.add("contingencia", !"1".equals(NfeUtils.getTipoEmissao(chaveAcesso)));
		parametros.add("codigoFilial", codigoFilial);

		String uf = NfeUtils.getUfSigla(chaveAcesso);
		// The endpoint depends on the state taken from the key, the environment string just stored
		// and the service type, and is stored as "endereco".
		String qrcodeUri = configuracaoBs.getQrcodeUri(uf, parametros.getStr("tipoAmbiente"), tipoServico);
		parametros.add("endereco", qrcodeUri);

		return parametros;
	}

	/**
	 * Appends a message such as "O campo Ambiente é obrigatório!" for each empty field, leaving
	 * the list unchanged otherwise.
	 */
	private void validarCampo(String texto, String nomeCampo, List<String> mensagens) {

		if (StringUtilsCustom.isEmpty(texto)) {
			mensagens.add(String.format("O campo %s é obrigatório!", nomeCampo));
		}
	}
}

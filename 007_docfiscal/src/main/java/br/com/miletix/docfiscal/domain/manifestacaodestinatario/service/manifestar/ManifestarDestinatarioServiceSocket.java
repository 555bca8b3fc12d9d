/*
 * Serves a socket manifestation request. It loads the remittance's notes and sends them in batches
 * of 20, each note keeping its own event type. Their statuses are then persisted as non-automatic.
 * The outcome is returned as a JAXB-serialised RespostaManifestacaoDestinatario prefixed with
 * "17|". A ManifestacaoDestinatarioException becomes an error response in the same format, still
 * carrying the remittance id.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;

import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

@Component
public class ManifestarDestinatarioServiceSocket extends ManifestarDestinatarioService {

	private static final Logger log = LoggerFactory.getLogger(ManifestarDestinatarioServiceSocket.class);

	protected String manifestar(ManifestarMDeInfo info) {

		RespostaManifestacaoDestinatario resposta = null;
		String idRemessa = info.getIdRemessa();

		try {

			String ambiente = String.valueOf(info.getAmbiente().getCodigo());
			String codigoFilial = info.getCodigoFilial();
			String cnpjEmitente = StringUtilsCustom.removeNonNumber(info.getCnpjEmitente());

			ListModel notasAManifestar = listarNotasAManifestar(idRemessa, null);

			ValidateManifestacaoDestinatario.validarDadosAManistar(notasAManifestar);

			log.debug("Processo de download por socket");

			List<List<Model>> lotesDeNotas = NfeUtils.partirNotasEmLotes(notasAManifestar, 20);

			for (List<Model> loteAEnviar : lotesDeNotas) {
				// The reply is ignored, so this path writes no log rows; a failed batch shows only
				// in its notes' status.
				enviarLote(ambiente, codigoFilial, cnpjEmitente, loteAEnviar);
			}

			salvarStatusManifesto(notasAManifestar, false);
			resposta = new RespostaManifestacaoDestinatario("10000", "OPERACAO EXECUTADA", idRemessa);

		} catch (ManifestacaoDestinatarioException ex) {
			
			StatusErroManifestacao erro = ex.getErro();
			resposta = new RespostaManifestacaoDestinatario(
					erro.getCodigo(), 
					erro.getMensagem(), 
					idRemessa);
		}

		// Runs for both outcomes. It sits outside the try, so a serialisation failure escapes as
		// SERIALIZACAO_DA_RESPOSTA.
		String xmlRetorno = gerarXmlRetorno(resposta);
		
		log.debug("Retorno socket manifestação Winthor: " + xmlRetorno);
		
		return xmlRetorno;
	}

	private String gerarXmlRetorno(RespostaManifestacaoDestinatario resposta) {
		try {

			StringResult result = new StringResult();
			// A separate context that binds only the response class, built anew for each response.
			JAXBContext context = JAXBContext.newInstance(RespostaManifestacaoDestinatario.class);

			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty("jaxb.fragment", true);

			marshaller.marshal(resposta, result);

			String xml = XmlUtils.removeInvalidCharacters(result.toString());
			xml = XmlUtils.removeXmlHeader(xml);	

			// Example: a response serialised as <r/> after cleanup is returned as 17|<r/>.
			return String.format("%s|%s", "17", xml);
			
		} catch (JAXBException ex) {
			log.error(ex.getMessage(), ex);
			throw new ManifestacaoDestinatarioException(StatusErroManifestacao.SERIALIZACAO_DA_RESPOSTA);
		}
	}
}

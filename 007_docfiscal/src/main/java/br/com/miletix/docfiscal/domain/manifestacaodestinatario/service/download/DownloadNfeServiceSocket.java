/*
 * Socket-side counterpart of the REST download. It takes its parameters from a DownloadNfeInfo and
 * processes every pending note of the shipment. On success or on a download error it answers with
 * "18|" followed by a RespostaDownloadNFe XML fragment. Unlike the REST path, it passes no key
 * filter, saves notes with automatico N and writes no log rows.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;

@Component
public class DownloadNfeServiceSocket extends DownloadNfeService {

	private static final Logger log = LoggerFactory.getLogger(DownloadNfeServiceSocket.class);
	
	public String download(DownloadNfeInfo info) {
		RespostaDownloadNfe resposta = null;
		String idRemessa = info.getIdRemessa();
		try {
			
			// The environment enum's numeric code is sent as a string. getAmbiente has already
			// failed on an unknown value.
			String ambiente = String.valueOf(info.getAmbiente().getCodigo());
			TUf estado = info.getUfEmitente();
			String codigoFilial = info.getCodigoFilial();
			String cnpjEmitente = StringUtilsCustom.removeNonNumber(info.getCnpjEmitente());
			
			String descricao = null;
			
			ListModel notas = consultarNotasParaDownload(idRemessa, null);
			ValidateDowloadNfe.notasNotEmpty(notas);
			
			log.debug("Processo de download por socket");
			
			for (Model nota : notas) {
				RetDistDFeInt retDistDFe = consultar(estado, ambiente, codigoFilial, cnpjEmitente, nota.getStr("chaveNfe"));
				if(ValidatorUtils.notNull(retDistDFe.getLoteDistDFeInt())) {
					for(RetDistDFeInt.LoteDistDFeInt.DocZip documento: retDistDFe.getLoteDistDFeInt().getDocZip() ){
						if(validarRetornoProcNFe(documento.getSchema())) {
							atualizarNfe(documento, nota);
						}
					}
				} else {
					descricao = StringUtilsCustom.isEmpty(retDistDFe.getXMotivo()) ? "" : retDistDFe.getXMotivo();
					
					if ("137".equals(retDistDFe.getCStat())) {
                        descricao = mensagem;
                    }
					
					nota.add("codStatusDownload", retDistDFe.getCStat());
                    // The rule matches the REST path: a description over 255 characters keeps its
                    // first 254.
                    nota.add("descStatusDownload", descricao.length() > 255 ? 
                    		descricao.substring(0, 254) : descricao);
				}
			}
			
			atualizarNotas(notas, false);
			
			resposta = new RespostaDownloadNfe("10000", "OPERACAO EXECUTADA", idRemessa);
			
		} catch (DownloadNfeDestinadasException ex) {
			// The error response keeps the shipment id and uses the bare error text, without the
			// code prefix.
			resposta = new RespostaDownloadNfe(ex.getErro().getCodigo(), ex.getErro().getMensagem(), idRemessa);
		}
		
		String xmlRetorno = gerarXmlRetorno(resposta);
		
		log.info("Retorno socket download nfe Winthor: " + xmlRetorno);
		
		return xmlRetorno;
	}
	
	private String gerarXmlRetorno(RespostaDownloadNfe resposta){
		try {
			// Each call builds a fresh context for this one class, separate from the shared
			// distribution context.
			JAXBContext context = JAXBContext.newInstance(RespostaDownloadNfe.class);
			StringResult result = new StringResult();
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty("jaxb.fragment", true);
			marshaller.marshal(resposta, result);
			String xml = XmlUtils.removeInvalidCharacters(result.toString());
			xml = XmlUtils.removeXmlHeader(xml);
			// Fragment mode and header removal leave just the element, e.g.
			// 18|<RespostaDownloadNFe><Status>10000</Status>... A serialization error becomes
			// SERIALIZAR_RESPOSTA_DOWNLOAD, which download does not catch.
			return String.format("%s|%s", "18", xml);
		} catch (JAXBException ex) {
			log.error(ex.getMessage(), ex);
			throw new DownloadNfeDestinadasException(StatusErroDownloadNfe.SERIALIZAR_RESPOSTA_DOWNLOAD);
		}
	}
	
}

/*
 * Shared steps for fetching NF-e XML from the SEFAZ distribution web service, one access key at a
 * time. Subclasses load the pending notes through ManifestacaoDestinatarioBs and call consultar
 * for each key. Every returned DocZip whose schema passes validarRetornoProcNFe goes to
 * atualizarNfe, which unzips it and stores it through salvarNfeXml. atualizarNotas then persists
 * the status of each note. All marshalling and unmarshalling uses the one static JAXBContext built
 * for the distribution package.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs.ManifestacaoDestinatarioBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.information.ConsultaDistribuicaoDFe;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultaDestinadasException;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.StatusErroConsultaNfDestinadas;
import br.com.miletix.docfiscal.domain.md.distribuicao.DistDFeInt;
import br.com.miletix.docfiscal.domain.md.distribuicao.ObjectFactory;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.docfiscal.framework.util.ZipUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public abstract class DownloadNfeService {

    private static final Logger log = LoggerFactory.getLogger(DownloadNfeService.class);

    @Autowired
    private ConfiguracaoBs config;

    @Autowired
    protected ManifestacaoDestinatarioBs mDeBs;

    @Autowired
    private SefazRequest sefazRequest;
    
    /**
     * Static but assigned in the constructor, so every subclass instance rebuilds it. On
     * JAXBException the error is logged and bean creation fails.
     */
    private static JAXBContext context;

    public DownloadNfeService() {
        ObjectFactory factory = new ObjectFactory();
        try {
            // The context is built from the ObjectFactory package, so it knows the classes of that
            // package, including the DistDFeInt request and the RetDistDFeInt reply.
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
        	log.error(e.getMessage(), e);
        	throw new IllegalStateException(e);
        }
    }
    
    /**
     * This text is stored as the download description when SEFAZ answers with status 137, in place
     * of SEFAZ's own reason.
     */
    final String mensagem = "Nenhum documento localizado pela SEFAZ! Será disponibilizado em até um (1) dia pela SEFAZ!";

    /**
     * Any failure from the business layer is logged and an empty list is returned. Callers then
     * see no notes and, through ValidateDowloadNfe, end with NENHUMA_NFE_ENCONTRADA instead of the
     * original error.
     */
    protected ListModel consultarNotasParaDownload(String idRemessa, List<String> chavesNfe) {
        ListModel notas = Models.newListModel();
        try {
			log.debug("REST - idRemessa2: " + idRemessa);
			notas = this.mDeBs.consultarNotasParaDownload(idRemessa, chavesNfe);
        } catch (Exception e) {
        	log.error("Erro ao consultar as notas para download. " + e);
        }
        return notas;
    }

    /**
     * Atualizar arquivo NF-e da nota fiscal correspondente
     */
    protected void atualizarNfe(RetDistDFeInt.LoteDistDFeInt.DocZip documento, Model nota) {
        if (nota != null) {
            try {
                // Status 140 is set only after decompression succeeds. An IOException is only
                // logged, which leaves the note's download fields unset and lets the caller's loop
                // go on. A failure inside salvarNfeXml is not caught here and reaches the caller.
                String notaXml = descompactarNfe(documento);

                nota.add("codStatusDownload", "140");
                nota.add("descStatusDownload", "Download disponibilizado");

                salvarNfeXml(notaXml, nota);
            } catch (IOException e) {
            	log.error("Erro ao descompactar o arquivo zip da autorização", e);
            }
        }
    }

    /**
     * fezDownloadXml is S only for non-null XML. A failure to save is logged and thrown as
     * GRAVACAO_NFE_XML.
     */
    public void salvarNfeXml(String notaXml, Model nota) {
        try {
            String fezDownload = (notaXml != null) ? "S" : "N";
            nota.add("fezDownloadXml", fezDownload);
            nota.add("dadosXml", notaXml);

            this.mDeBs.salvarNfeXml(nota);
        } catch (Exception e) {
            log.error("Erro ao gravar o XML da nota baixada", e);
            throw new DownloadNfeDestinadasException(StatusErroDownloadNfe.GRAVACAO_NFE_XML);
        }
    }

    /**
     * Atualizar os dados de download de cada nota fiscal
     */
    protected void atualizarNotas(ListModel notas, boolean automatico) {
        try {
            // Each note gets S or N for automatico before it is saved. The first failure stops the
            // loop, updates already made stay in place, and the error is rethrown as
            // ATUALIZACAO_DADOS_DOWNLOAD without the original cause.
            for (Model nota : notas) {
                nota.add("automatico", (automatico) ? "S" : "N");
                this.mDeBs.atualizarDadosDownloadNfe(nota);
            }
        } catch (Exception ex) {
            throw new DownloadNfeDestinadasException(StatusErroDownloadNfe.ATUALIZACAO_DADOS_DOWNLOAD);
        }
    }

    private static String descompactarNfe(RetDistDFeInt.LoteDistDFeInt.DocZip documento) throws IOException {
        // The steps run in this order: unzip the DocZip bytes to XML, drop the declaration, remove
        // invalid characters, then apply the SEFAZ string treatment.
        String xml = XmlUtils.removeXmlHeader(ZipUtils.zipToXml(documento.getValue()));
        xml = XmlUtils.removeInvalidCharacters(xml);
        xml = StringUtilsCustom.tratamentoStringSefaz(xml);
        return xml;
    }

    public RetDistDFeInt unMarshal(String xml){
        try{
            // The root is assumed to be wrapped in a JAXBElement; a plain root object fails the
            // cast. JAXB errors are rethrown unchecked.
            return (RetDistDFeInt) ((JAXBElement) context.createUnmarshaller().unmarshal(new StringSource(xml))).getValue();
        }catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }
    
    @SuppressWarnings("unchecked")
	public <T> T transformXmlToBean(String xml) throws JAXBException {
        Unmarshaller unmarshaller = context.createUnmarshaller();
        Object unmarshal = unmarshaller.unmarshal(new StringSource(xml));
        T elem = null;
        // Unmarshalling may return a JAXBElement wrapper or the bound object itself, and both are
        // turned into T. The cast is unchecked, so a wrong T fails only where the result is used.
        if (unmarshal instanceof JAXBElement)
            elem = ((JAXBElement<T>) unmarshal).getValue();
        else
            elem = (T) unmarshal;
        return elem;
    }

    private RetDistDFeInt transmitir(String xml, ConsultaDistribuicaoDFe consultaDistribuicaoDFe) {
        try {
            StringResult result = new StringResult();
            // The namespace header of the service description is inserted before sending. The
            // reply then has its result and response wrapper tags stripped, so that only the
            // RetDistDFeInt document is parsed.
            xml = XmlUtils.insertNfeDistDFeInteresse(xml, consultaDistribuicaoDFe.getHeaderXmlns());
            sefazRequest.execute(consultaDistribuicaoDFe, xml, result);
            String xmlResult = XmlUtils.remove2ResultTag(result.toString());
            xmlResult = XmlUtils.remove2ResponseTag(xmlResult);
            log.debug("Iniciou parser xml" + xmlResult);
            try{
                return (RetDistDFeInt)  this.<RetDistDFeInt>transformXmlToBean(xmlResult);
            }catch (Exception ex){
            	log.error("Erro ao realizar parser do xml: ", ex);
                throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
            }
        } catch (Exception ex) {
        	log.info(ex.getMessage());
        	log.error("Erro ao realizar parser do xml: ", ex);
            throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
        }
    }

    protected RetDistDFeInt consultar(TUf estado, String ambiente, String codigoFilial, String cnpjEmitente, String chaveAcesso) {
    	
        // The endpoint comes from configuration for the state and environment. The query asks for
        // a single document by its access key.
        ConsultaDistribuicaoDFe consultaManifestoDestinatario = getService(estado, ambiente, codigoFilial);
        DistDFeInt distDFeInt = criarDocumentoDeConsulta(estado, ambiente, cnpjEmitente, chaveAcesso);
        // Wrapping the request in a JAXBElement named distDFeInt in the NF-e portal namespace lets
        // the marshaller write it as a root element.
        QName _DistDFeInt_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "distDFeInt");
        JAXBElement<DistDFeInt> jaxbElement = new JAXBElement<DistDFeInt>(_DistDFeInt_QNAME, DistDFeInt.class, null, distDFeInt);
        String xml = createDistDFeInt(jaxbElement);
        
        log.info("Inicou envio");
        RetDistDFeInt retDistDFeInt = transmitir(xml, consultaManifestoDestinatario);
        log.info("Finailzou envio");

        return retDistDFeInt;
    }

    private DistDFeInt criarDocumentoDeConsulta(TUf estado, String ambiente, String cnpjEmitente,  String chaveAcesso){
        DistDFeInt distDFeInt = new DistDFeInt();
        // Layout version 1.01 is used, and the state's IBGE code goes in as the author UF.
        // ambiente is the numeric code string, e.g. 2 when the REST caller maps H.
        distDFeInt.setVersao("1.01");
        distDFeInt.setTpAmb(ambiente);
        distDFeInt.setCUFAutor(estado.getIbgeCode().toString());
        distDFeInt.setCNPJ(cnpjEmitente);
        DistDFeInt.ConsChNFe consChNFe = new DistDFeInt.ConsChNFe();
        consChNFe.setChNFe(chaveAcesso);
        distDFeInt.setConsChNFe(consChNFe);
        return distDFeInt;
    }

    private String createDistDFeInt(JAXBElement<?> element) {
        try {
            StringResult result = new StringResult();
            Marshaller marshaller = null;
            marshaller = context.createMarshaller();
            // Fragment mode leaves out the XML declaration, so the output is the bare distDFeInt
            // element.
            marshaller.setProperty("jaxb.fragment", true);
            marshaller.marshal(element, result);
            return result.toString();
        }catch (JAXBException ex){
        	log.error(ex.getMessage(), ex);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, ex.getMessage());
        }
    }

    private ConsultaDistribuicaoDFe getService(TUf estado, String ambiente, String codigoFilial) {
    	String uri = config.getConsultaDestinatarioUri(estado.name(), ambiente,
    			DocfiscalEnums.TipoServico.NFE);
        // The configuration lookup uses the state's enum name, while the service object receives
        // its IBGE code.
        return new ConsultaDistribuicaoDFe(uri, estado.getIbgeCode(), codigoFilial);
    }
    
    /**
     * Verifica se o schema do documento retornado é de NF-e processada
     */
    protected boolean validarRetornoProcNFe(String schema) {
        final String SCHEMA_NFE_3 = "procNFe_v3.10.xsd";
        final String SCHEMA_NFE_4 = "procNFe_v4.00.xsd";
        // Only the processed NF-e schemas of versions 3.10 and 4.00 count. Any other name, null
        // included, gives false, because equals is called on the constants.
        return SCHEMA_NFE_3.equals(schema) || SCHEMA_NFE_4.equals(schema);
    }
}

/*
 * Looks up the NF-e keys that mDeBs lists for each certificate's filial and asks the SEFAZ
 * distribution service about each key, then stores the emitter's CNPJ, IE, name and total taken
 * from the returned procNFe. processar starts one thread per enabled filial, and each thread runs
 * consultarNotasPorFilial. That method calls consultar, which builds a distDFeInt, marshals it,
 * sends it through transmitir and unmarshals a RetDistDFeInt; on status 138 it then calls
 * processarRetornoDocumentos. All threads share the one JAXBContext built in the constructor,
 * while marshallers and unmarshallers are created per call. TNfeProc documents are parsed with a
 * separate context in unMarshalProcNFe.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs.ManifestacaoDestinatarioBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.information.ConsultaDistribuicaoDFe;
import br.com.miletix.docfiscal.domain.md.distribuicao.DistDFeInt;
import br.com.miletix.docfiscal.domain.md.distribuicao.ObjectFactory;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.domain.nf.envi.TNfeProc;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.docfiscal.framework.util.ZipUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class ConsultarNfesDestinadasNaoObtidasPelaSefazBs {

    @Autowired
    private ManifestacaoDestinatarioBs mDeBs;
    @Autowired
    private SefazRequest sefazRequest;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    /**
     * Built once and shared by every query thread; JAXBContext is thread-safe, so only marshallers
     * and unmarshallers are made per call. It knows only the distribution package types, so
     * TNfeProc is parsed with another context.
     */
    private JAXBContext context;

    /**
     * Builds one context from the package of the distribution ObjectFactory. It serves both the
     * outgoing distDFeInt request and the RetDistDFeInt response, but no type outside that
     * package. A JAXBException is logged here and construction fails.
     */
    public ConsultarNfesDestinadasNaoObtidasPelaSefazBs() {
        final ObjectFactory factory = new ObjectFactory();

        try {
            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (final JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ConsultarNfesDestinadasNaoObtidasPelaSefazBs.class);

    /**
     * The lock covers only reading configuration and starting threads; the queries run after
     * processar returns, so a later call can start new threads while earlier ones are still
     * running.
     */
    public synchronized void processar() {
        final ListModel certificado = configuracaoBs.listarCertificado();
        // Each certificate row gets its own thread unless its MANIFESTAAUTOMATICO parameter says
        // otherwise.
        for (Model model : certificado) {
            final String codigoFilial = model.getStr("codfilial");
            Model param = Models.newModel();
            param.add("nomeParametro", "MANIFESTAAUTOMATICO");
            param.add("codigoFilial", codigoFilial);
            Model retornoManifAutomatico = configuracaoBs.obterParamFilialComoVarchar2(param);

            // Only an exact "N" disables the filial; a null, empty or any other result still
            // starts a query.
            if ("N".equals(retornoManifAutomatico.getStr("resultado"))) {
                continue;
            }

            // Exceptions that consultarNotasPorFilial does not catch end only this thread, not
            // processar or the other filiais.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    consultarNotasPorFilial(model);
                }

            }, "Thread consulta automatica (não obtidas anteriormente)").start();
        }
    }

    /**
     * Reads the filial's keys and its AMBIENTENFE parameter, then queries SEFAZ one key at a time
     * in list order.
     */
    private void consultarNotasPorFilial(Model model) {
        try {
            final String codigoFilial = model.getStr("codfilial");

            log.debug("-FEATURE- codigoFilial: " + codigoFilial);

            final ListModel chaves = mDeBs.obterChaveConsultadaSemInfoFornecedor(codigoFilial);

            log.debug("-FEATURE- consultou as notas, qtd: " + chaves.size());
            log.debug("-FEATURE- lista de chaves: " + chaves);

            Model param = Models.newModel();
            param.add("nomeParametro", "AMBIENTENFE");
            param.add("codigoFilial", codigoFilial);
            Model retornoAmbiente = configuracaoBs.obterParamFilialComoVarchar2(param);

            // Built once per filial and reused for every key; chaveNfe and codfilial are added to
            // it for each key that returns status 138.
            Model modelInfo = criarModelInfoAutomatico(model, codigoFilial, retornoAmbiente);

            log.debug("-FEATURE- modelInfo: " + modelInfo);

            String chaveNfe = "";

            for (Model chave : chaves) {
                chaveNfe = chave.getStr("chavenfe");

                log.debug("-FEATURE- entrou no laço, nota: " + chaveNfe);

                // Any transport or parse failure comes back as ConsultaDestinadasException, which
                // is caught outside the loop.
                final RetDistDFeInt retDistDFe = this.consultar(modelInfo, chaveNfe);

                // Only 138 goes on to read documents, and the enum text for 99905 describes 138 as
                // document located; any other status is logged and the key is left as it is.
                if ("138".equals(retDistDFe.getCStat())) {
                    log.debug("-FEATURE- entrou no if");
                    // Errors while saving are caught per key, so one bad document does not stop
                    // the remaining keys.
                    try {
                        modelInfo.add("chaveNfe", chaveNfe);
                        modelInfo.add("codfilial", codigoFilial);
                        this.processarRetornoDocumentos(modelInfo, retDistDFe);

                    } catch (final ConsultaDestinadasException | IOException | JAXBException | ParseException e) {
                        log.error("Erro ao incluir notas destinadas no banco (não obtidas anteriormente)", e);
                    }
                } else {
                    log.debug("-FEATURE- não veio 138: " + retDistDFe.getCStat());
                }
            }
        } catch (final ConsultaDestinadasException ex) {
            // Reached when consultar fails for a key; the remaining keys of this filial are not
            // queried in this run.
            log.error("Erro na consulta de notas destinadas automaticamente: ", ex);
            log.error(StatusErroConsultaNfDestinadas.GERAR_XML.getCodigo() + StatusErroConsultaNfDestinadas.GERAR_XML.getMensagem(), ex);
        }
    }

    /**
     * Turns configuration into request values: the AMBIENTENFE sigla becomes its TipoAmbiente
     * code, and the row's uf is resolved through TUf to both its IBGE code and its enum name,
     * which getService and the request then use.
     */
    private Model criarModelInfoAutomatico(Model model, String codigoFilial, Model retornoAmbiente) {
        Model modelInfo = Models.newModel();
        modelInfo.add("codigoFilial", codigoFilial);
        modelInfo.add("ambienteCodigo", DocfiscalEnums.TipoAmbiente.obterPorSigla(retornoAmbiente.getStr("resultado")).getCodigo());
        modelInfo.add("ufEmitenteIbge", TUf.fromValue(model.getStr("uf")).getIbgeCode());
        modelInfo.add("ufEmitente", TUf.fromValue(model.getStr("uf")).name());
        modelInfo.add("cnpjFilial", model.getStr("cnpjfilial"));

        return modelInfo;
    }

    /**
     * Walks every docZip in the lot but decodes only those whose schema equals procNFe_v4.00.xsd,
     * ignoring case; documents with other schemas are skipped.
     */
    private void processarRetornoDocumentos(Model modelInfo, RetDistDFeInt retDistDFe) throws IOException, JAXBException, ParseException {
        for (final RetDistDFeInt.LoteDistDFeInt.DocZip documento : retDistDFe.getLoteDistDFeInt().getDocZip()) {
            final String SCHEMA_PROC_NFE = "procNFe_v4.00.xsd";

            log.debug("-FEATURE- entrou no for");
            log.debug("-FEATURE- documento.getSchema(): " + documento.getSchema());

            String xml = null;

            if (SCHEMA_PROC_NFE.equalsIgnoreCase(documento.getSchema())) {

                xml = converterParaString(documento);
                log.debug("-FEATURE- xml: " + xml);

                // Returns null when the XML does not bind, and then nothing is written for this
                // document.
                final TNfeProc proc = unMarshalProcNFe(xml);

                if (ValidatorUtils.notNull(proc)) {

                    log.debug("-FEATURE- entrou no if do proc");

                    Model params = new Model();
                    params.add("codfilial", modelInfo.getStr("codfilial"));
                    params.add("chavenfe", modelInfo.getStr("chaveNfe"));
                    // Emitter data comes from infNFe/emit and the total from ICMSTot vNF,
                    // formatted to two decimals with '.' as separator, for an update keyed by
                    // codfilial and chavenfe.
                    params.add("cnpj", proc.getNFe().getInfNFe().getEmit().getCNPJ());
                    params.add("ie", proc.getNFe().getInfNFe().getEmit().getIE());
                    params.add("nome", proc.getNFe().getInfNFe().getEmit().getXNome());
                    String valorTotal = proc.getNFe().getInfNFe().getTotal().getICMSTot().getVNF();
                    params.add("valorTotal", FormatUtils.formatDouble(valorTotal, 2, '.'));
                    log.debug("-FEATURE- params: " + params);
                    mDeBs.atualizarDadosFornecedorNotasDestinadasSemInfo(params);
                    log.debug("-FEATURE- atualizou a nota no banco");

                } else {
                    log.debug("-FEATURE- não entrou no if do proc");
                }
            }
        }
    }

    /**
     * Decompresses the docZip payload, then strips xsi attributes and afterwards the namespaces,
     * so that the text can be unmarshalled as TNfeProc.
     */
    private String converterParaString(RetDistDFeInt.LoteDistDFeInt.DocZip documento) throws IOException {
        String xml = ZipUtils.zipToXml(documento.getValue());
        xml = XmlUtils.removeXSi(xml);
        xml = XmlUtils.removerNamespacesInvalidos(xml);

        return xml;
    }

    /**
     * Resolves the endpoint for the filial's UF and environment, builds a distDFeInt that asks for
     * a single key, marshals it and sends it.
     */
    private RetDistDFeInt consultar(Model modelInfo, String chave) {
        final String ambienteCodigo = modelInfo.getStr("ambienteCodigo");
        final int ufEmitenteIbge = modelInfo.getInt("ufEmitenteIbge");
        final ConsultaDistribuicaoDFe consultaManifestoDestinatario = getService(ambienteCodigo, modelInfo.getStr("ufEmitente"),
                modelInfo.getStr("codigoFilial"), ufEmitenteIbge);

        final DistDFeInt distDFeInt = criarDocumentoDeConsulta(ambienteCodigo, String.valueOf(ufEmitenteIbge), modelInfo.getStr("cnpjFilial"), chave);
        // The JAXBElement supplies the distDFeInt element name in the portalfiscal NF-e namespace,
        // which becomes the root of the marshalled XML.
        final QName _DistDFeInt_QNAME = new QName("http://www.portalfiscal.inf.br/nfe", "distDFeInt");
        final JAXBElement<DistDFeInt> jaxbElement = new JAXBElement<DistDFeInt>(_DistDFeInt_QNAME, DistDFeInt.class, null, distDFeInt);
        String xml = createDistDFeInt(jaxbElement);
        final RetDistDFeInt retDistDFeInt = transmitir(xml, consultaManifestoDestinatario);
        return retDistDFeInt;
    }

    private String createDistDFeInt(final JAXBElement<?> element) {
        try {
            final StringResult result = new StringResult();
            Marshaller marshaller = null;

            // A new Marshaller on each call, because Marshaller instances are not thread-safe and
            // several query threads share the context.
            marshaller = context.createMarshaller();
            // Fragment mode leaves out the XML declaration, so transmitir can insert the output
            // into the request body.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(element, result);

            return result.toString();

        } catch (final JAXBException ex) {
            log.error(ex.getMessage(), ex);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, ex.getMessage());
        }
    }

    private DistDFeInt criarDocumentoDeConsulta(final String ambienteCodigo, final String ufEmitenteIbge, final String cnpj, String chave) {
        final DistDFeInt distDFeInt = new DistDFeInt();
        // Version 1.01 of the request; cUFAutor receives the IBGE code as text, and consChNFe
        // limits the query to the one key given.
        distDFeInt.setVersao("1.01");
        distDFeInt.setTpAmb(ambienteCodigo);
        distDFeInt.setCUFAutor(ufEmitenteIbge);
        distDFeInt.setCNPJ(StringUtilsCustom.removeNonNumber(cnpj));
        final DistDFeInt.ConsChNFe consChNFe = new DistDFeInt.ConsChNFe();
        consChNFe.setChNFe(chave);
        distDFeInt.setConsChNFe(consChNFe);
        return distDFeInt;
    }

    private RetDistDFeInt transmitir(final String xml, final ConsultaDistribuicaoDFe consultaDistribuicaoDFe) {

        // Any failure, including the ConsultaDestinadasException thrown by the inner catch,
        // reaches the outer catch and is rethrown as a new ConsultaDestinadasException with
        // CONSUMO_WEB_SERVICE, so callers see a single error type.
        try {
            final StringResult result = new StringResult();

            // The fragment is placed into the nfeDistDFeInteresse wrapper using the service's
            // header namespace, and the reply is written into result.
            String xmlSoap = XmlUtils.insertNfeDistDFeInteresse(xml, consultaDistribuicaoDFe.getHeaderXmlns());
            log.debug("xml soap" + xmlSoap);
            sefazRequest.execute(consultaDistribuicaoDFe, xmlSoap, result);

            // Both wrapper layers are removed from the reply, so the remaining root can be
            // unmarshalled by the distribution context.
            String xmlResult = XmlUtils.remove2ResultTag(result.toString());

            xmlResult = XmlUtils.remove2ResponseTag(xmlResult);
            log.debug("Iniciou parser xml" + xmlResult);
            try {
                return transformXmlToBean(xmlResult);
            } catch (final Exception ex) {
                log.error("Erro ao realizar parser do xml: ", ex);
                throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
            }
        } catch (final Exception ex) {
            log.info(ex.getMessage());
            log.error("Erro ao realizar parser do xml: ", ex);
            throw new ConsultaDestinadasException(StatusErroConsultaNfDestinadas.CONSUMO_WEB_SERVICE);
        }
    }

    // Unwraps the JAXBElement when the unmarshalled root is not an @XmlRootElement type
    public <T> T transformXmlToBean(String xmlObj) throws JAXBException {

        // Uses the shared distribution context, so it can only produce types from that package;
        // the cast to T is unchecked, and a different root type shows up as a ClassCastException
        // where the caller assigns the result.
        Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xmlObj));

        T elem = null;

        if (unmarshal instanceof JAXBElement) {
            final JAXBElement<T> element = (JAXBElement<T>) unmarshal;
            elem = element.getValue();
        } else {
            elem = (T) unmarshal;
        }

        return elem;
    }

    /**
     * The URI comes from configuration for the UF name, the environment code and the NFE service
     * type; codigoFilial and the IBGE code go into the descriptor passed to sefazRequest.
     */
    private ConsultaDistribuicaoDFe getService(String ambienteCodigo, String ufEmitente, String codigoFilial, int ufEmitenteIbge) {
        final String uri = configuracaoBs.getConsultaDestinatarioUri(ufEmitente, ambienteCodigo, DocfiscalEnums.TipoServico.NFE);
        return new ConsultaDistribuicaoDFe(uri, ufEmitenteIbge, codigoFilial);

    }

    /**
     * Reads NUMREQMAXMANIFESTO for the filial; a stored 0 is replaced by the default, so 0 gives 5
     * while 3 stays 3.
     */
    public Long obterNumeroRequisicoesAManifestar(String codFilial) {
        Model model = Models.newModel();
        model.add("nomeParametro", "NUMREQMAXMANIFESTO");
        model.add("codFilial", codFilial);
        Long resultado = configuracaoBs.obterParamFilialComoNumberComParametro(model).getLong("resultado");

        if (resultado == 0) {
            resultado = 5l;
        }
        return resultado;
    }

    /**
     * Builds a context for TNfeProc on each call, since it lies outside the shared context's
     * package; unmarshalling by declared type works without a root annotation. A JAXBException is
     * logged and null is returned, which processarRetornoDocumentos checks.
     */
    public TNfeProc unMarshalProcNFe(final String xml) {
        try {
            final JAXBContext procContext = JAXBContext.newInstance(TNfeProc.class);
            final Unmarshaller procUnmarshaller = procContext.createUnmarshaller();
            return procUnmarshaller.unmarshal(new StreamSource(new StringReader(xml)), TNfeProc.class).getValue();
        } catch (final JAXBException e) {
            log.error("Erro ao converter xml para o procnfe.", e);
        }

        return null;
    }
}

/*
 * Sends CT-e delivery-proof events to SEFAZ for every header row stored under an identificador.
 * For each row it loads the linked NF-e keys and the CT-e data and adds them to the row Model. It
 * also stores a SHA hash of the key plus the image, converts the row into a TEvento, signs it and
 * saves the signed copy on disk, posts it, and parses the reply. The reply's status is written
 * back to the row. On acceptance, the signed file is read back and merged with the reply into
 * procEventoCTe, which is saved to disk and to the database. One JAXBContext, built in the
 * constructor, serves all marshalling and unmarshalling here.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.comproventrega;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TProcEvento;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.information.CteRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.CollectionUtils;
import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class ComprovanteEntregaCteBs extends BusinessService {

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private CertificadoBs certificadoBs;

    @Autowired
    private SefazRequest sefazRequest;

    @Autowired
    private ComprovanteEntregaCteConverter comprovEntregaConverter;

    @Autowired
    private NfeBs nfeBs;

    /**
     * Built once per bean in the constructor and shared by unMarshal and getXmlString; each call
     * creates its own Marshaller or Unmarshaller from it.
     */
    private JAXBContext context;

    /**
     * If the JAXB context cannot be built, the error is logged and bean creation fails.
     */
    public ComprovanteEntregaCteBs() {
        ObjectFactory factory = new ObjectFactory();
        try {
            // The context is built from the package of the generated ObjectFactory, so it covers
            // the classes that package's ObjectFactory declares.
            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ComprovanteEntregaCteBs.class);

    /**
     * Headers are handled one at a time in list order, and any exception aborts the remaining
     * ones; an empty header list returns without doing anything.
     */
    public void enviar(String identificador) throws Exception {

        ListModel cabecalhos = obterComprovanteEntrega(identificador);

        for (Model cabecalho : cabecalhos) {
            Long numtransacao = cabecalho.getLong("numtransacao");
            List<Model> chaves = obterChavesNFePorIdentificador(identificador, numtransacao);

            // Every header needs at least one linked NF-e key; a header with none aborts the whole
            // call.
            if (CollectionUtils.isEmpty(chaves)) {
                throw new Exception("Erro ao obter as chaves da NFe no banco de dados.");
            }
            List<String> chaveNfes = new ArrayList<>();
            for (Model chave : chaves) {
                chaveNfes.add(chave.getStr("chavenfe"));
            }

            Model consultaCte = obterDadosCte(cabecalho.getLong("numtransacao"));
            if (ValidatorUtils.isNull(consultaCte)) {
                log.error("Erro ao obter os dados do CTe no banco de dados, número de transação do CTe {}",
                        cabecalho.getLong("numtransacao"));
                throw new Exception("Erro ao obter os dados do CTe no banco de dados");
            }

            String chavecte = consultaCte.getStr("chavecte");
            String imagem = cabecalho.getStr("imagem");

            cabecalho.add("chaveNfes", chaveNfes);
            cabecalho.add("chavecte", chavecte);
            cabecalho.add("protocolocte", consultaCte.getStr("protocolocte"));
            cabecalho.add("ambientecte", consultaCte.getStr("ambientecte"));
            cabecalho.add("codmotorista", consultaCte.getStr("codmotorista"));

            // UF and CNPJ are both derived from the CT-e key, and the environment code stored for
            // the CT-e is mapped to its numeric code for the URI lookup.
            TUf uf = NfeUtils.getTuf(chavecte);
            String filial = consultaCte.getStr("filial");
            DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente
                    .obterPorSigla(consultaCte.getStr("ambientecte"));
            String ambiente = String.valueOf(tipoAmbiente.getCodigo());
            String cnpj = NfeUtils.getCnpj(chavecte);

            cabecalho.add("cnpj", cnpj);

            // The event URI depends on the UF name, the numeric environment and the CTE service
            // type.
            String eventoUri = configuracaoBs.getRecepcaoEventoUri(uf.name(), ambiente, DocfiscalEnums.TipoServico.CTE);
            CteRecepcaoEvento cteRecepcaoEvento = new CteRecepcaoEvento(eventoUri, uf.getIbgeCode(), filial);

            // The hash covers the CT-e key concatenated with the image string.
            byte[] hashEntrega = gerarHash(chavecte, imagem);
            cabecalho.add("hashentrega", hashEntrega);
            cabecalho.add("dthashentrega", new Date());
            cabecalho.add("dthoraentrega", cabecalho.getDate("dthoraentrega"));
            cabecalho.add("identificador", identificador);

            // The hash, its timestamp and the identificador are persisted before the event is
            // built or sent, so they stay stored even if sending later fails.
            atualizarComprovanteEntrega(cabecalho);

            // The converter also writes versao into cabecalho while building the event.
            TEvento evento = comprovEntregaConverter.create(cabecalho, uf, cteRecepcaoEvento);

            TRetEvento retEvento = null;
            boolean hasError = false;
            // Signing happens before sending and writes the signed XML to disk; atualizarStatus
            // later reads that file back by the event Id.
            String xml = prepararParaEnvio(evento, filial, cnpj);

            try {
                retEvento = enviar(xml, cteRecepcaoEvento);
            } catch (Exception e) {
                hasError = true;
                log.error("Erro ao enviar o evento de Comprovante de Entrega", e);
                // The original exception is only logged; callers receive a generic message.
                throw new Exception("Erro ao enviar o evento de Comprovante de Entrega");
            }
            if (!hasError) {
                atualizarStatus(retEvento, numtransacao, evento.getInfEvento().getId(), filial, identificador);
            }
        }
    }

    /**
     * Wraps the signed XML in the cteDadosMsg tag with the service namespace and posts it. The
     * reply passes through remove2ResultTag and is logged at info before being unmarshalled into
     * TRetEvento.
     */
    private TRetEvento enviar(String xml, CteRecepcaoEvento cteRecepcao) {
        xml = XmlUtils.insertCteDadosMsgTag(xml, cteRecepcao.getHeaderXmlns());
        StringResult result = new StringResult();
        sefazRequest.execute(cteRecepcao, xml, result);
        String xmlResult = XmlUtils.remove2ResultTag(result.toString());
        log.info(xmlResult);
        return unMarshal(xmlResult);
    }

    /**
     * Generic and unchecked: the caller's target type decides the cast, and the unmarshalled root
     * must be a JAXBElement. JAXB errors are rethrown as RuntimeException.
     */
    public <T> T unMarshal(String xml) {
        try {
            Unmarshaller unmarshaller = context.createUnmarshaller();
            Object unmarshal = unmarshaller.unmarshal(new StringSource(xml));
            return (T) ((JAXBElement) unmarshal).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marshals as an unformatted fragment, so no XML declaration or indentation is emitted, then
     * passes the text through removerNamespacesInvalidos.
     */
    private String getXmlString(JAXBElement<?> element) {
        StringResult result = new StringResult();
        try {
            Marshaller marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marshaller.marshal(element, result);
            return XmlUtils.removerNamespacesInvalidos(result.toString());
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The event is wrapped as eventoCTe, marshalled, cleaned of invalid characters and CTe
     * namespaces, then signed on its infEvento element for the given filial; the returned string
     * is the signed XML.
     */
    private String prepararParaEnvio(TEvento envi, String filial, final String cnpj) {

        String xml = XmlUtils.removerNamespacesInvalidosCte(XmlUtils
                .removeInvalidCharacters(getXmlString(new ObjectFactory().createEventoCTe(envi))));

        StringResult result = new StringResult();

        // The callback writes the signed XML to pastaPadrao/<CNPJ
        // digits>/CTe/comprovanteentrega/assinados/, using a name built from the id passed by sign
        // plus -comprov; atualizarStatus rebuilds this same path to read the file.
        certificadoBs.sign(xml, "eventoCTe", "infEvento", result, filial, new ElementXmlSavior() {
            @Override
            public void save(String xml, String id) {
                String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id, "-comprov");
                String cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpj);

                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente
                        + "/CTe/comprovanteentrega/assinados/";

                FileUtil.writeAsString(new File(new File(assinados), fileName),
                        new String(xml.toString().getBytes(Charset.forName("UTF-8"))));

                log.debug("Arquivo :" + fileName + "Assinado com sucesso");

            }
        });
        return result.toString();
    }

    /**
     * DigestUtils.sha returns a 20-byte SHA-1 digest, and getBytes encodes the text with the
     * platform default charset.
     */
    private byte[] gerarHash(String chaveCte, String imagem) {
        byte[] dados = (chaveCte + imagem).getBytes();
        return DigestUtils.sha(dados);
    }

    /**
     * Always records cStat and xMotivo first. For the two accepted codes it builds procEventoCTe
     * from the signed event on disk plus the return, and a failure to build or save it throws. Any
     * other code throws with the reply's reason.
     */
    private void atualizarStatus(TRetEvento ret, Long numeroTransacao, String idXml, String filial, String identificador) throws Exception {

        TRetEvento.InfEvento infEvento = ret.getInfEvento();

        // Each accepted code is compared against its constant's toString(); a null cStat simply
        // fails both checks.
        boolean statusAprovado = DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString()
                .equals(infEvento.getCStat())
                || DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString()
                .equals(infEvento.getCStat());

        Model status = Models.newModel();
        status.add("codstatus", ret.getInfEvento().getCStat());
        status.add("descstatus", ret.getInfEvento().getXMotivo());
        status.add("numtransacao", numeroTransacao);
        status.add("identificador", identificador);
        // atualizarComprovanteEntrega swallows its own errors, so a failed status write does not
        // stop the accepted branch.
        atualizarComprovanteEntrega(status);

        if (statusAprovado) {
            infEvento = ret.getInfEvento();
            TProcEvento proc = new TProcEvento();
            String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, idXml, "-comprov");
            String procXml;

            try {
                String cnpj = NfeUtils.getCnpj(infEvento.getChCTe());
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/CTe/comprovanteentrega/assinados";
                // The path must match the one used when signing: CNPJ taken from the reply's CT-e
                // key and file name from the event Id passed in as idXml.
                String canc = FileUtil.readAsString(new File(assinados, filename));
                TEvento ev = this.unMarshal(canc);
                proc.setEventoCTe(ev);
                proc.setRetEventoCTe(ret);
                proc.setVersao(ev.getVersao());

                // The procEventoCTe root is given a name with no namespace.
                procXml = this.getXmlString(new JAXBElement<>(new QName("procEventoCTe"), TProcEvento.class, proc));
                SimpleDateFormat formatter = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
                // dhRegEvento is parsed here only to pick the distribution subfolder; a parse
                // failure lands in the catch and aborts both saves.
                Date dataEmissao = formatter.parse(infEvento.getDhRegEvento());
                procXml = XmlUtils.removeInvalidCharacters(procXml);
                procXml = XmlUtils.removerNamespacesInvalidos(procXml);

                // The disk save comes first, so if writing the file fails, nothing is stored in
                // the database.
                this.salvarXmlNoDisco(infEvento, filename, procXml, dataEmissao, filial);
                this.salvarXmlNoBanco(procXml, numeroTransacao);
            } catch (Exception ex) {
                log.error("Erro ao recuperar arquivo assinado: {}. {}", filename, ex.getMessage());
                throw new Exception("Erro ao gravar o evento de Comprovante de Entrega: " + ex.getMessage(), ex);
            }
        } else
            throw new Exception("Erro ao enviar o evento de Comprovante de Entrega: " + ret.getInfEvento().getXMotivo());

    }

    /**
     * Base path is pastaPadrao/<CNPJ>/CTe/comprovanteentrega/distribuicao/; when the filial
     * enables custom folders, a folder named from dataEmissao is appended.
     */
    private void salvarXmlNoDisco(TRetEvento.InfEvento infEvento, String filename, String procXml, Date dataEmissao,
                                  String codigoFilial) {
        boolean gravarDiretorioPersonalizado = configuracaoBs
                .gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());

        diretorio.append("/").append(NfeUtils.getCnpj(infEvento.getChCTe()))
                .append("/CTe/comprovanteentrega/distribuicao/");
        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;
            try {
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                log.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }
            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }

        FileUtil.writeAsString(new File(new File(diretorio.toString()), filename),
                procXml);
    }

    /**
     * Stores the proc XML for this transaction through NfeBs.salvarXml under
     * xmlctecomprovanteentrega, with movimento S.
     */
    private void salvarXmlNoBanco(String procXml, Long numtransacao) {
        Model dados = Models.newModel();
        dados.add("numTransacao", numtransacao);
        dados.add("movimento", "S");
        dados.add("xmlctecomprovanteentrega", procXml);
        nfeBs.salvarXml(dados);
    }

    private Model obterDadosCte(Long numtransacao) {
        return findOracle("obter-dados-cte-comproventrega.sql", Models.newModel().add("numtransacao", numtransacao));
    }

    private ListModel obterComprovanteEntrega(String identificador) {
        return listOracle("obter-dados-comprovanteentregacte-por-identificador.sql",
                Models.newModel().add("identificador", identificador));
    }

    /**
     * Used both to store the enriched header before sending and to record the SEFAZ status
     * afterwards; any exception is logged and swallowed, so callers carry on.
     */
    private void atualizarComprovanteEntrega(Model params) {
        try {
            log.debug("Atualizando o comprovante de entrega {}", params);
            changeAllOracle("atualizar-evento-comprovante-entrega-cte.sql", params);
        } catch (Exception e) {
            log.error("Erro ao inserir o comprovante de entrega", e);
        }
    }

    private ListModel obterChavesNFePorIdentificador(String identificador, Long transacao) {
        return listOracle("obter-chaves-nfe-por-identificador.sql",
                Models.newModel().add("identificador", identificador).add("numtransacao", transacao));
    }

}

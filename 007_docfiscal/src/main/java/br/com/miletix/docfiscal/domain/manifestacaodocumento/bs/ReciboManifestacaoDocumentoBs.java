/*
 * Queries the tax authority's MDF-e receipt service for one batch receipt and stores the outcome
 * of the document it covers. consultarRecibo builds a TConsReciMDFe, marshals it with the shared
 * JAXBContext, sends it through SefazRequest and unmarshals the TRetConsReciMDFe reply. It then
 * branches on the batch status and on the document's protocol status: authorized, duplicate or
 * rejected. An authorized document is rebuilt as an mdfeProc from its signed XML plus the
 * protocol, then written to the distribution folder and the database. Every status change goes
 * through the same SQL update script, and approval and rejection counts are recorded in TotalMdfe.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs;

import static br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils.obterPadraoNomeXml;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.corrigirCDataQRCodeMDFe;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.insertMdfeDadosMsgTag;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.remove2ResultTag;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removeInvalidCharacters;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removeXmlHeader;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removerCaractereInvalidoQrcode;
import static br.com.miletix.docfiscal.framework.util.XmlUtils.removerNamespacesInvalidosMdfe;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.converter.ManifestacaoDocumentoConverter;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeConsulta;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRetRecepcao;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.service.MdConsultaChaveService;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.MdfeProc;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TProtMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TRetConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TProtMDFe.InfProt;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.service.TotalMdfe;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoAmbiente;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoServico;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoMdfe;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums.TipoSituacaoNfe;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;

import org.apache.commons.io.FileUtils;
import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Service
public class ReciboManifestacaoDocumentoBs extends BusinessService {

    /**
     * Supplies endpoint URIs, the base storage folder, the local IP and the per-branch folder
     * layout switch.
     */
    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private SefazRequest sefazRequest;

    @Autowired
    private LogProcessamentoMdfeBs logProcessamentoBs;

    /**
     * Used only to load the stored row for an MDF-e key before its distribution XML is saved.
     */
    @Autowired
    private ManifestacaoDocumentoBs bs;

    @Autowired
    private NfeBs nfeBs;

    /**
     * Queries an MDF-e's current situation by key; used when the receipt reply reports a
     * duplicate.
     */
    @Autowired
    private MdConsultaChaveService consulta;

    @Autowired
    private ManifestacaoDocumentoConverter manifestacaoDocumentoConverter;

    /**
     * Built once per bean and shared by every marshal and unmarshal call. Marshallers and
     * unmarshallers are created per call instead, because a JAXBContext may be shared across
     * threads while they may not.
     */
    private JAXBContext context;

    /**
     * Creates the context from the package of the receipt-query ObjectFactory. A JAXBException is
     * logged and rethrown as IllegalStateException, so the bean fails to construct. The static
     * logger below is already initialized when this runs, because static fields are set at class
     * initialization.
     */
    public ReciboManifestacaoDocumentoBs() {
        ObjectFactory factory = new ObjectFactory();

        try {
            context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private static final Logger logger = LoggerFactory.getLogger(ReciboManifestacaoDocumentoBs.class);

    /**
     * Expects dadosRecibo to carry ambiente, codigo (branch), dtemissao, recibo, numeroTransacao,
     * chave, numeroLote and siglaUf. A null reply from the web service or an unparsable reply ends
     * the call with only a log entry. A batch still in processing changes nothing, so the same
     * receipt can be queried again later.
     */
    public void consultarRecibo(Model dadosRecibo, TUf estado) {
        logger.debug("***********************");
        logger.debug("Buscando resposta sefaz");
        String ambiente = dadosRecibo.getStr("ambiente");
        String filial = dadosRecibo.getStr("codigo");
        Date dataEmissao = dadosRecibo.getDate("dtemissao");
        // The service info carries both the endpoint and the layout version; that version is
        // copied into the request below.
        SefazServiceInformation ssi = getSsi(estado, ambiente, filial);
        TConsReciMDFe csn = new TConsReciMDFe();
        String recibo = dadosRecibo.getStr("recibo");
        csn.setNRec(recibo);
        csn.setTpAmb(ambiente);
        csn.setVersao(ssi.getVersao());
        final StringResult result = new StringResult();

        tranformarRetornoEmXml(csn, result);

        String retorno = null;
        // Returns null when sending fails, because acessarWebService swallows the
        // RuntimeException; the null check below then skips all processing.
        retorno = acessarWebService(dadosRecibo, ssi, result, retorno);

        if (ValidatorUtils.notNull(retorno)) {
            TRetConsReciMDFe retornoReciMDFe = null;
            // Returns null if the XML could not be bound, which leads to the final else branch
            // that logs the raw reply.
            retornoReciMDFe = transformarParaObjetoRetornoRecibo(dadosRecibo, retorno, retornoReciMDFe);

            if (ValidatorUtils.notNull(retornoReciMDFe)) {
                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                        "Verificando lote de MDF do recibo: " + retornoReciMDFe.getNRec());

                // Only a "lote processado" batch status carries a per-document protocol; the
                // document status is read from protMDFe.infProt.
                if (isLoteProcessado(retornoReciMDFe.getCStat())) {
                    String chaveMdfe = retornoReciMDFe.getProtMDFe().getInfProt().getChMDFe();
                    String statusRetorno = retornoReciMDFe.getProtMDFe().getInfProt().getCStat();
                    if (isAutorizado(statusRetorno)) {
                        TotalMdfe.adicionarMdfeAprovada(chaveMdfe);
                        logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                                "MDF consultado com status: " + retornoReciMDFe.getProtMDFe().getInfProt().getXMotivo());

                        // The protocol file and status are stored only when the reply echoes the
                        // receipt number.
                        if (ValidatorUtils.notNull(retornoReciMDFe.getNRec())) {
                            TProtMDFe protMdfe = retornoReciMDFe.getProtMDFe();

                            // Written before the status update, so the distribution XML exists
                            // even if the database update that follows fails.
                            salvarArquivo(protMdfe, dataEmissao, filial);

                            // With a protocol number the status is saved directly. Without one,
                            // the key is queried on the protocol-query endpoint, which saves the
                            // situation and protocol found there.
                            if (ValidatorUtils.notNull(protMdfe.getInfProt().getNProt())) {
                                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                                        "Atualizando situacao MDF-e");
                                boolean salvarStatusEnvio = salvarStatusEnviorReci(dadosRecibo, protMdfe.getInfProt());
                                gerarLogSituacaoSalvaOuNao(dadosRecibo, protMdfe, salvarStatusEnvio);
                            } else {
                                final MdfeConsulta mdfeConsulta = new MdfeConsulta(
                                        configuracaoBs.getConsultaProtocoloUri(estado.name(), ambiente, TipoServico.MDFE),
                                        estado.getIbgeCode(), filial);
                                consultarProtocolo(retornoReciMDFe, filial, mdfeConsulta, dadosRecibo.getStr("numeroTransacao"));
                                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                                        "Não retornou protocolo no log do SEFAZ - Recibo:" + retornoReciMDFe.getNRec());
                            }
                        }
                    } else if (isDuplicidade(statusRetorno)) {

                        // A duplicate means the key was already submitted, so the real state is
                        // taken from a fresh query by key.
                        String uf = dadosRecibo.getStr("siglaUf");
                        String chave = retornoReciMDFe.getProtMDFe().getInfProt().getChMDFe();
                        TipoAmbiente tpAmbiente = TipoAmbiente.obterPorCodigo(ambiente);
                        TRetConsSitMDFe consulta = consultarChaveMdfe(chave, tpAmbiente, TUf.fromValue(uf), filial);
                        int qtdeMdfeDuplicadas = 0;
                        // A null result leaves the count at 0, so the key is treated as not
                        // duplicated in the database.
                        Model quantidadeMdfe = obterQuantidadeMdfeDuplicadasPorChave(chave, tpAmbiente);

                        if (quantidadeMdfe != null) {
                            qtdeMdfeDuplicadas = quantidadeMdfe.getInt("quantidade");
                        }

                        InfProt infProt = consulta.getProtMDFe().getInfProt();

                        // Approved only if the authority reports the key as authorized and at most
                        // one row exists for it locally. For example, a count of 2 goes to the
                        // rejected branch even when the authority says authorized.
                        if (isAutorizado(consulta.getCStat()) && qtdeMdfeDuplicadas <= 1) {
                            infProt.setCStat(TipoSituacaoMdfe.AUTORIZADO_USO.toString());
                            TotalMdfe.adicionarMdfeAprovada(infProt.getChMDFe());
                        } else {
                            TotalMdfe.adicionarMdfeReprovada(infProt.getChMDFe());
                        }

                        // Stores the situation returned by the key query; in the approved case it
                        // was overwritten with AUTORIZADO_USO above.
                        salvarStatusEnvio(dadosRecibo, infProt);

                        String msg = "A consulta inicial retornou duplicidade. A situação atual é " + consulta.getCStat() + " - " + consulta.getXMotivo();
                        logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), msg);
                    } else {
                        TotalMdfe.adicionarMdfeReprovada(chaveMdfe);
                        logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "MDF-e reprovada pela Sefaz");
                        // Records the document's own rejection status, taken from protMDFe when
                        // present.
                        atualizarRejeicao(dadosRecibo, retornoReciMDFe);
                    }
                } else if (!TipoSituacaoNfe.LOTE_EM_PROCESSAMENTO.toString().equals(retornoReciMDFe.getCStat())) {
                    TotalMdfe.adicionarMdfeReprovada(dadosRecibo.getStr("chave"));
                    logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "MDF-e reprovada pela Sefaz");
                    atualizarRejeicao(dadosRecibo, retornoReciMDFe);
                }
            } else {
                logger.debug("SEFAZ retornou \"Lote Processado\", mais não retornou as informações do(s) MDFe(s)(Falha no SEFAZ)");
                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "Resposta: " + retorno
                        + " - Ambiente:" + ambiente + " - Emissão: " + dadosRecibo.getStr("tipoEmissao") + " - Situação:"
                        + (retornoReciMDFe != null ? retornoReciMDFe.getCStat() : null));
            }
        }
    }

    /**
     * Sends a situation query by key, with layout "3.00" and service CONSULTAR, and saves the
     * returned situation and protocol against the transaction. A PCFException from sending or
     * parsing is logged and not rethrown. The returned model always holds a null protocolo.
     */
    private Model consultarProtocolo(TRetConsReciMDFe retornoReciMDFe, String filial, final MdfeConsulta mdfeConsulta, String numeroTransacao) {
        final TConsSitMDFe consulta = new TConsSitMDFe();
        consulta.setChMDFe(retornoReciMDFe.getProtMDFe().getInfProt().getChMDFe());
        consulta.setTpAmb(retornoReciMDFe.getTpAmb());
        consulta.setVersao("3.00");
        consulta.setXServ("CONSULTAR");

        final StringResult result = new StringResult();
        Marshaller marshaller = null;

        // The marshaller passed in is replaced inside, so the argument only seeds a local.
        marshaller = tranformarEmXml(consulta, result, marshaller);

        TRetConsSitMDFe retornoConsulta = null;
        try {
            retornoConsulta = enviar(result.toString(), mdfeConsulta);
            final InfProt infProt = retornoConsulta.getProtMDFe().getInfProt();
            salvarProtocoloEnvio(numeroTransacao, infProt);
        } catch (PCFException e) {
            logger.error(e.getModelError().getMessage(), e);
        }
        return Models.newModel().add("protocolo", null);
    }


    /**
     * Unlike the receipt path, the request is sent as marshalled, with no namespace cleanup or
     * dadosMsg wrapper. Only the result wrapper is stripped before parsing.
     */
    private TRetConsSitMDFe enviar(final String xml, final MdfeConsulta mdfeConsulta) {
        final StringResult result = new StringResult();

        this.sefazRequest.execute(mdfeConsulta, xml, result);
        String xmlResult = remove2ResultTag(result.toString());
        logger.info(xmlResult);
        return transformarEmTRetMDFeConsultaDFe(xmlResult);

    }

    /**
     * Handles both unmarshal shapes: a JAXBElement when the root is declared through an
     * ObjectFactory element, or the bound object itself. Binding and encoding errors become
     * PCFException.
     */
    private TRetConsSitMDFe transformarEmTRetMDFeConsultaDFe(final String xmlResult) {
        Object object;
        try {
            final Unmarshaller unmarshaller = this.context.createUnmarshaller();

            object = unmarshaller.unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));

            if (object instanceof JAXBElement) {
                final JAXBElement<TRetConsSitMDFe> element = (JAXBElement<TRetConsSitMDFe>) object;
                return element.getValue();
            }
            return (TRetConsSitMDFe)object;
        } catch (final JAXBException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        } catch (final UnsupportedEncodingException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        }
    }

    /**
     * Produces a single-line fragment without an XML declaration. The root element comes from the
     * situation-query ObjectFactory, not the receipt one.
     */
    private Marshaller tranformarEmXml(TConsSitMDFe consulta, StringResult result, Marshaller marshaller) {
        try {
            marshaller = context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory().createConsSitMDFe(consulta), result);
        } catch (JAXBException e1) {
            logger.error(e1.getMessage(), e1);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }
        return marshaller;
    }

    /**
     * A parse failure is logged to the processing log with the raw reply, and the incoming value
     * (null from the caller) is returned unchanged.
     */
    private TRetConsReciMDFe transformarParaObjetoRetornoRecibo(Model dadosRecibo, String retorno, TRetConsReciMDFe retornoReciMDFe) {
        try {
            logger.debug("Buscando respostas sefaz inicio  - Resposta:" + retorno);
            retornoReciMDFe = transformarXmlEmRetorno(retorno);
            logger.debug("Buscando respostas sefaz fim  - Resposta:" + retorno);
        } catch (PCFException e) {
            logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "Erro ao passar o XML para o objeto"
                    + retorno);
        }
        return retornoReciMDFe;
    }

    /**
     * Any RuntimeException from building, sending or cleaning is logged, and the incoming retorno,
     * null from the caller, is returned.
     */
    private String acessarWebService(Model dadosRecibo, SefazServiceInformation ssi, final StringResult result, String retorno) {
        try {
            retorno = removerCharacteresInvalidosXml(ssi, result);

        } catch (RuntimeException e) {
            logger.error("Erro: " + e);
            logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "Erro ao acessar o WebServices");
        }

        return retorno;
    }

    private void gerarLogSituacaoSalvaOuNao(Model dadosRecibo, TProtMDFe protMdfe, boolean salvarStatusEnvio) {
        if (!salvarStatusEnvio) {
            logger.debug("Atualiza a situacao MDFe fim");
            logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "MDFe autorizado com sucesso.");
        } else {
            logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                    "Não atualizou no banco de dados Chave:" + protMdfe.getInfProt().getChMDFe());
            logger.debug("Não atualizou no banco de dados Chave:" + protMdfe.getInfProt().getChMDFe() + " - Status: "
                    + protMdfe.getInfProt().getCStat() + " - Nº Transacao: {2}");
        }
    }

    /**
     * Rechecks the in-processing status so this method is a no-op for a pending batch, whichever
     * caller reaches it. The stored situation is the document's protocol status when protMDFe
     * exists, otherwise the batch status from the reply.
     */
    private void atualizarRejeicao(Model dadosRecibo, TRetConsReciMDFe retornoReciMDFe) {
        if (!TipoSituacaoNfe.LOTE_EM_PROCESSAMENTO.toString().equals(retornoReciMDFe.getCStat())) {
            Model model = new Model();
            TProtMDFe protMDFe = retornoReciMDFe.getProtMDFe();
            model.add("numTransacao", dadosRecibo.getStr("numeroTransacao"));

            if (ValidatorUtils.notNull(protMDFe)) {
                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "ERRO: Situação: "
                        + protMDFe.getInfProt().getCStat() + " Motivo: " + protMDFe.getInfProt().getXMotivo());
                model.add("situacaoMdfe", protMDFe.getInfProt().getCStat());
            } else {
                logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"), "ERRO: Situação: "
                        + retornoReciMDFe.getCStat() + " Motivo: " + retornoReciMDFe.getXMotivo());
                model.add("situacaoMdfe", retornoReciMDFe.getCStat());
            }

            model.add("versaoLayout", "3.00");
            // Same update script as atualizarStatus, keyed here only by transaction number and
            // situation.
            changeAllOracle("atualizar-status-envio-entrada.sql", model);
            logProcessamentoBs.gerarLogProcessamento(dadosRecibo.getStr("numeroTransacao"),
                    "SEFAZ retornou \"Lote Processado\", mais não retornou as informações do(s) MDFe(s)(Falha no SEFAZ)");
            logger.debug("SEFAZ retornou \"Lote Processado\", mais não retornou as informações do(s) MDFe(s)(Falha no SEFAZ)");
        }
    }

    private void salvarArquivo(TProtMDFe protMdfe, Date dataEmissao, String codigoFilial) {
        MdfeProc proc = new MdfeProc();
        final String cnpj = manifestacaoDocumentoConverter.getCnpj(protMdfe.getInfProt().getChMDFe());
        try {
            final String filename = obterPadraoNomeXml(TipoServico.MDFE, protMdfe.getInfProt().getChMDFe());
            String mdfe = FileUtil.readAsString(new File(configuracaoBs.getPastaPadrao() + "/" + cnpj + "/MDFe/assinados/", filename));
            // The signed file is cleaned before binding: result wrapper, XML declaration, then
            // invalid QR code characters.
            mdfe = remove2ResultTag(mdfe);
            mdfe = removeXmlHeader(mdfe);
            mdfe = removerCaractereInvalidoQrcode(mdfe);
            TMDFe tmdFe = transformarRetornoTmdfe(mdfe);
            proc.setMDFe(tmdFe);
        } catch (Exception ex) {
            logger.error("Erro ao recuperar arquivo {} assinado. {} ", protMdfe.getInfProt().getChMDFe(), ex.getMessage());
        }
        proc.setProtMDFe(protMdfe);
        proc.setVersao(protMdfe.getVersao());
        proc.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));

        salvarArquivoRetornoNoDisco(protMdfe, proc, cnpj, dataEmissao, codigoFilial);
    }

    /**
     * Every status write goes through here with layout version "3.00". The result of the SQL
     * update script is returned as is.
     */
    private Boolean atualizarStatus(Model params) {
        params.add("versaoLayout", "3.00");
        return changeAllOracle("atualizar-status-envio-entrada.sql", params);
    }

    /**
     * Minimal update by transaction number: only situation and protocol number.
     */
    public boolean salvarProtocoloEnvio(String numeroTransacao, InfProt infProt) {
        Model params = Models.newModel();
        params.add("situacaoMdfe", infProt.getCStat());
        params.add("numTransacao", numeroTransacao);
        params.add("protocolo", infProt.getNProt());
        return atualizarStatus(params);
    }

    /**
     * Receipt-path variant that takes the receipt schema's InfProt and stores key, batch number,
     * receipt, transaction, protocol and the authority's receive time.
     */
    public boolean salvarStatusEnviorReci(Model dadosRecibo, TProtMDFe.InfProt infProt) {
        Model params = Models.newModel();
        params.add("situacaoMdfe", infProt.getCStat());
        params.add("chaveMdfe", dadosRecibo.getStr("chave"));
        params.add("numeroLote", dadosRecibo.getStr("numeroLote"));
        // dhRecbto's text is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss. parse(String) reads
        // from the start and ignores trailing characters such as a zone offset. Text that does not
        // match throws a RuntimeException and aborts the caller.
        String dataHora = infProt.getDhRecbto().toString();
        try {
            params.put("dataSefaz", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataHora));
        } catch (ParseException e) {
            throw new RuntimeException("Data hora cancelamento inválido: " + dataHora);
        }
        params.add("recibo", dadosRecibo.getStr("recibo"));
        params.add("numTransacao", dadosRecibo.getStr("numeroTransacao"));
        params.add("protocolo", infProt.getNProt());
        return atualizarStatus(params);
    }

    /**
     * Same fields as salvarStatusEnviorReci, but for the situation-query schema's InfProt, used in
     * the duplicate branch.
     */
    public boolean salvarStatusEnvio(Model dadosRecibo, InfProt infProt) {
        Model params = Models.newModel();
        params.add("situacaoMdfe", infProt.getCStat());
        params.add("chaveMdfe", dadosRecibo.getStr("chave"));
        params.add("numeroLote", dadosRecibo.getStr("numeroLote"));
        String dataHora = infProt.getDhRecbto().toString();
        try {
            params.put("dataSefaz", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataHora));
        } catch (ParseException e) {
            throw new RuntimeException("Data hora cancelamento inválido: " + dataHora);
        }
        params.add("recibo", dadosRecibo.getStr("recibo"));
        params.add("numTransacao", dadosRecibo.getStr("numeroTransacao"));
        params.add("protocolo", infProt.getNProt());
        return atualizarStatus(params);
    }

    private void salvarArquivoRetornoNoDisco(TProtMDFe protMdfe, MdfeProc proc, final String cnpj, Date dataEmissao, String codigoFilial) {
        // The proc is wrapped under the MDF-e namespace with local name "mdfeProc". The cleanups
        // that follow run in order, and the CDATA fix for the QR code runs last, on the already
        // cleaned text.
        String procXml = getXmlString(new JAXBElement<>(new QName("http://www.portalfiscal.inf.br/mdfe", "mdfeProc"), MdfeProc.class, proc));
        // Removes invalid characters, then stray MDF-e namespaces, then invalid QR code
        // characters.
        procXml = removeInvalidCharacters(procXml);
        procXml = removerNamespacesInvalidosMdfe(procXml);
        procXml = removerCaractereInvalidoQrcode(procXml);
        procXml = corrigirCDataQRCodeMDFe(procXml);


        final String chaveMdfe = protMdfe.getInfProt().getChMDFe();
        final String filename = obterPadraoNomeXml(TipoServico.MDFE, chaveMdfe);
        // Per-branch setting: when true, files go into a subfolder named from the emission date.
        boolean gravarDiretorioPersonalizado = configuracaoBs.gerarXMLDistribuicaoPorPastasPersonalizado(codigoFilial);

        // Base path is <pastaPadrao>/<cnpj>/MDFe/distribuicao.
        StringBuffer diretorio = new StringBuffer(configuracaoBs.getPastaPadrao());
        diretorio.append("/").append(cnpj).append("/MDFe/distribuicao");

        if (gravarDiretorioPersonalizado) {
            String nomePastaPersonalizada = null;
            try {
                nomePastaPersonalizada = DateUtils.formatDateNomeDiretorio(dataEmissao);
            } catch (ParseException e) {
                logger.error("Erro ao formatar a data para nomenclatura da pasta do xml de distribuição");
            }

            diretorio.append("/").append(nomePastaPersonalizada).append("/");
        }

        try {
            // Commons IO creates missing parent folders. The database copy is saved only after the
            // file write succeeds; an IOException skips it and logs the XML at debug level.
            FileUtils.write(new File(new File(diretorio.toString()), filename), procXml);
            salvarXmlNoBanco(chaveMdfe, procXml);
        } catch (IOException e) {
            logger.error("Erro ao salvar arquivo de distribuição {}. {}", filename, e.getMessage());
            logger.debug(procXml);
        }
    }

    /**
     * Loads the stored row for the key and passes it to NfeBs.salvarXml with the full proc XML
     * added as xmlmdfe.
     */
    private void salvarXmlNoBanco(String chave, String procXml) {
        Model model = bs.buscarDadosPorChaveMdfe(chave);
        this.nfeBs.salvarXml(model.add("xmlmdfe", procXml));
    }

    /**
     * Passes the environment as its code string, the form the situation query expects.
     */
    private TRetConsSitMDFe consultarChaveMdfe(String chave, TipoAmbiente tpAmbiente, TUf uf, String filial) {
        return this.consulta.consultar(chave, tpAmbiente.getCodigoStr(), uf, filial);
    }

    /**
     * Expects the root element to be declared through an ObjectFactory, since the result is cast
     * to JAXBElement. Binding errors become unchecked.
     */
    private TMDFe transformarRetornoTmdfe(String mdfe) {
        TMDFe tMdfe;

        try {
            tMdfe = ((JAXBElement<TMDFe>) this.context.createUnmarshaller().unmarshal(new StringSource(mdfe))).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }

        return tMdfe;
    }

    /**
     * The order matters: namespaces are removed from the marshalled request, the body is wrapped
     * in the mdfeDadosMsg tag with the service's header namespace, sent, and then the result
     * wrapper and XML declaration are stripped so the reply can be unmarshalled. Any failure is
     * rethrown unchecked for acessarWebService to catch.
     */
    private String removerCharacteresInvalidosXml(SefazServiceInformation ssi, final StringResult result) {
        try {
            String retorno = getFinalResult(
                    insertMdfeDadosMsgTag(removerNamespacesInvalidosMdfe(result.toString()), ssi.getHeaderXmlns()), ssi);
            retorno = remove2ResultTag(retorno);
            retorno = removeXmlHeader(retorno);
            return retorno;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Marshals any element as a single-line fragment without an XML declaration, using a fresh
     * marshaller.
     */
    private String getXmlString(final JAXBElement<?> enviMdfe) {
        StringResult result = new StringResult();

        try {
            final Marshaller marshaller = this.context.createMarshaller();

            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(
                    enviMdfe, result);

            return result.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the receipt query into result as a single-line fragment without a declaration. A
     * JAXBException becomes PCFException, which consultarRecibo does not catch.
     */
    private void tranformarRetornoEmXml(TConsReciMDFe csn, StringResult result) {
        Marshaller marshaller = null;
        try {
            marshaller = this.context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            marshaller.marshal(new ObjectFactory().createConsReciMDFe(csn), result);
        } catch (JAXBException e1) {
            logger.error("Erro no momento da conversão do retorno em xml");
            logger.error(e1.getMessage(), e1);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
        }
    }

    /**
     * Performs the actual SOAP exchange and returns the raw reply text, still wrapped.
     */
    private String getFinalResult(String xml, final SefazServiceInformation ss) {
        final StringResult result = new StringResult();

        this.sefazRequest.execute(ss, xml, result);

        return result.toString();

    }

    /**
     * Receipt-return endpoint for the state, environment and branch, tagged with the state's IBGE
     * code.
     */
    private SefazServiceInformation getSsi(TUf uf, String ambiente, String filial) {
        return new MdfeRetRecepcao(configuracaoBs.getRetRecepcaoUri(uf.name(), ambiente, TipoServico.MDFE), uf.getIbgeCode(), filial);
    }

    /**
     * Same dual-shape handling as transformarEmTRetMDFeConsultaDFe, bound to the receipt reply
     * type.
     */
    private TRetConsReciMDFe transformarXmlEmRetorno(String retorno) {
        Object object;
        try {
            final Unmarshaller unmarshaller = this.context.createUnmarshaller();
            object = unmarshaller.unmarshal(new ByteArrayInputStream(retorno.getBytes("UTF-8")));

            if (object instanceof JAXBElement) {
                final JAXBElement<TRetConsReciMDFe> element = (JAXBElement<TRetConsReciMDFe>) object;
                return element.getValue();
            }

            return (TRetConsReciMDFe)object;
        } catch (final JAXBException e) {
            logger.debug("Erro ao passar o xml para o objeto TRetConsReciMDFe");
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        } catch (final UnsupportedEncodingException e) {
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
        }
    }

    /**
     * Compares status codes as strings; a null cStat is never authorized.
     */
    private boolean isAutorizado(String cStat) {
        return (TipoSituacaoMdfe.AUTORIZADO_USO.toString().equals(cStat));
    }

    private boolean isLoteProcessado(String cStat) {
        return (TipoSituacaoMdfe.LOTE_PROCESSADO.toString().equals(cStat));
    }

    private boolean isDuplicidade(String cStat) {
        return (TipoSituacaoMdfe.DUPLICIDADE.toString().equals(cStat));
    }

    /**
     * Counts stored rows for a key across all environments.
     */
    public Model obterQuantidadeMdfeDuplicadasPorChave(String chNFe) {
        final Model model = Models.newModel().add("chave", chNFe);
        return findOracle("obter-quantidade-mdfe-duplicadas-por-chave.sql", model);
    }

    /**
     * Same count restricted to one environment, passed by its sigla; this is the overload used for
     * duplicates.
     */
    public Model obterQuantidadeMdfeDuplicadasPorChave(String chNFe, TipoAmbiente tipoAmbiente) {
        final Model model = Models.newModel().add("chave", chNFe)
                .add("tipoAmbiente", tipoAmbiente.getSigla());
        return findOracle("obter-quantidade-mdfe-duplicadas-por-chave.sql", model);
    }
}

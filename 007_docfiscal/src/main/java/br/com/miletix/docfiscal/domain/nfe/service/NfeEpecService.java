/*
 * Builds one EPEC contingency event for an invoice, validates it locally, signs it, sends it to
 * the Sefaz national environment and turns the reply into a pipe-delimited status string.
 * enviarLote drives the flow. criarTagEvento fills the JAXB event tree and records the
 * access-key-to-transaction mapping in numTransacoes, which later logging, error registration,
 * status updates and resets all read by access key. enviar marshals, signs (saving the signed XML
 * through a callback) and posts the batch. On a processed reply each returned event updates its
 * note, and authorised events get a distribution XML and optional Prefat consolidation; on failure
 * the notes are reset for a new send.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.evento.epec.ObjectFactory;
import br.com.miletix.docfiscal.domain.evento.epec.TEnvEvento;
import br.com.miletix.docfiscal.domain.evento.epec.TEvento;
import br.com.miletix.docfiscal.domain.evento.epec.TProcEvento;
import br.com.miletix.docfiscal.domain.evento.epec.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.evento.epec.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.bs.DocumentoFiscalBS;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.epec.RespostaEnvioEpec;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.service.information.SefazServiceInformation;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.service.validation.ValidationError;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EpecValidator;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public class NfeEpecService {
    /**
     * Supplies the event reception URI and the base folder under which signed and distribution XML
     * files are written.
     */
    @Autowired
    private ConfiguracaoBs configuracaoBs;

    @Autowired
    private SefazRequest sefazRequest;

    @Autowired
    private NfeBs nfeBs;

    @Autowired
    private CertificadoBs certificadoBs;

    @Autowired
    private EpecValidator epecValidator;

    @Autowired
    private JaxbXmlSerializer serializer;

    /**
     * Used only by consolidarNotaWTA, to process an authorised note that nfeBs reports as Prefat.
     */
    @Autowired
    private DocumentoFiscalBS documentFiscalWTA;

    /**
     * Maps the digits of an access key to the transaction number as text. enviarLote clears it and
     * criarInfeveEvento fills it, and every getNumTransacao reads it. A key that was not put
     * during the current call gives null, and Long.parseLong(null) throws NumberFormatException.
     * enviarLote is synchronized, so only one batch at a time touches this map through it.
     */
    private HashMap<String, String> numTransacoes = new HashMap<>();

    /**
     * Creates the ObjectFactory and one JAXBContext over the package of the EPEC generated
     * classes, which marshalling and both unmarshalling methods reuse. A JAXBException is logged
     * and rethrown as IllegalStateException, so the component cannot be created without a working
     * context.
     */
    public NfeEpecService() {
        try {
            this.factory = new ObjectFactory();
            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            logger.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private final static Logger logger = LoggerFactory.getLogger(NfeEpecService.class);
    private JAXBContext context;
    private ObjectFactory factory;

    /**
     * Event sequence number, padded to two digits when the event Id is built ("1" becomes "01").
     */
    static String N_SEQ_EVENTO = "1";
    static String DESC_EVENTO = "EPEC";
    static String COD_UF_AMBIENTE_NACIONAL = "91"; // Muda apenas o código, porém a descrição da uf fica em AN - Ambiente Nacional
    static String UF_AMBIENTE_NACIONAL = "AN";
    /**
     * Written unchanged into tpAutor of every detEvento.
     */
    static String TP_AUTOR = "1";
    /**
     * Situation flags that gerarStringRetorno places in the second field of the returned string.
     */
    static String EPEC_APROVADA = "S";
    static String EPEC_REPROVADA = "N";

    /**
     * RECEBE O LOTE DA NOTA FISCAL, CRIA A TAG DO EVENTO E ENVIA PARA O AMBIENTE NACIONAL DO EPEC
     */
    public synchronized String enviarLote(Model model, final String ambiente, final String filial, final String chaveNfe) {
        // The numeric movement code is mapped to TipoNf, which every later status update, reset
        // and consolidation call receives.
        DocfiscalEnums.TipoNf tipoNf = DocfiscalEnums.TipoNf.get(model.getDou("movimento").intValue());
        // Drops the mappings from the previous batch so that lookups only match notes of this
        // lote.
        numTransacoes.clear();
        // Must run before validation and sending, because it fills numTransacoes as a side effect
        // and every later step looks up transactions there.
        TEnvEvento lote = criarTagEvento(model, chaveNfe);
        RespostaEnvioEpec respostaEnvio = new RespostaEnvioEpec();

        // Stays null unless the movement type code is 1; consolidarNotaWTA then asks for no stock
        // recalculation.
        Date dataEmissao = null;
        TRetEnvEvento retorno = null;
        if (1 == tipoNf.getCodigo()) {
            dataEmissao = model.getDate("dtsaida");
        }

        // Invalid events are removed from the lote before sending. If validation throws, the
        // exception is only logged, and the lote is sent as it stands at that moment.
        try {
            LoteValidation loteValidation = validadorLoteNfe();
            removeNotaComErroDoLote(lote, loteValidation);
        } catch (RuntimeException ex) {
            logger.error("######## ERRO INESPERADO AO TENTAR VALIDAR NOTAS DO LOTE EM EPEC ########", ex);
        }

        // Any RuntimeException from signing, the HTTP call or unmarshalling ends the call here.
        // Each event is logged, the notes are reset and removed from the lote, and the caller gets
        // status 999 with the exception message.
        try {
            retorno = enviar(lote, ambiente, filial);
        } catch (RuntimeException e) {
            for (TEvento evento : lote.getEvento()) {
                gerarLogProcessamento(evento, "O envio para o servidor do ambiente nacional do epec falhou.");
                montarRespostaErroEnvio(e.getMessage(), respostaEnvio);
            }
            reiniciarNotaNoLoteParaNovoEnvio(lote, tipoNf);
            montarRespostaErroEnvio(e.getMessage(), respostaEnvio);
            return gerarStringRetorno(respostaEnvio);
        }

        // Only a cStat equal to LOTE_PROCESSADO_EVENTO leads to per-event status updates. Any
        // other value, or a missing reply or status, resets the notes and answers with a fixed
        // error text.
        if (retorno != null && retorno.getCStat() != null) {
            if (isLoteProcessado(retorno.getCStat())) {
                alterarStatusNotaEnviadaEmEpec(retorno, tipoNf, respostaEnvio, lote, dataEmissao);
            } else {
                String error = "erro ao receber o retorno do sefaz";
                logger.error("######## ERRO INESPERADO AO RECEBER O RETORNO DO SEFAZ. REINICIANDO STATUS DAS NOTAS ########");
                reiniciarNotaNoLoteParaNovoEnvio(lote, tipoNf);
                montarRespostaErroEnvio(error, respostaEnvio);
            }
        } else {
            String error = "erro ao receber o retorno do sefaz, retorno com status nulo";
            logger.error("######## ERRO INESPERADO AO RECEBER O RETORNO DO SEFAZ. RETORNO COM STATUS NULO, REINICIANDO STATUS DAS NOTAS ########");
            reiniciarNotaNoLoteParaNovoEnvio(lote, tipoNf);
            montarRespostaErroEnvio(error, respostaEnvio);
        }
        // When several events come back, the response holds the values of the last one processed.
        return gerarStringRetorno(respostaEnvio);
    }

    /**
     * GERA O EVENTO DA NOTA FISCAL, SEGUINDO A ESTRUTURA DO SEFAZ
     */
    private TEnvEvento criarTagEvento(Model model, String chaveNfe) {
        TEnvEvento envEvento = new TEnvEvento();
        // The lote id comes from nfeBs's next-lote sequence, and each lote carries exactly one
        // event.
        String idLote = this.nfeBs.buscarProximoIdLote().toString();
        envEvento.setVersao("1.00");
        envEvento.setIdLote(idLote);
        envEvento.getEvento().add(criarEvento(model, chaveNfe));
        return envEvento;
    }

    /**
     * CRIA A TAG EVENTO E A TAG INFEVENTO
     */
    private TEvento criarEvento(Model model, String chaveNfe) {
        TEvento evento = new TEvento();
        evento.setVersao("1.00");
        evento.setInfEvento(criarInfeveEvento(model, chaveNfe));
        return evento;
    }

    /**
     * CRIA A TAG INFEVENTO SEGUINDO A ESTRUTURA E PADRÃO DO SEFAZ
     */
    private TEvento.InfEvento criarInfeveEvento(Model model, String chaveNfe) {
        // The CNPJ digits are preferred. The CPF is used only when the CNPJ is empty after
        // stripping non-digits.
        String cnpjEmitente = StringUtilsCustom.removeNonNumber(model.getStr("cnpjE"));
        String numTransacao = model.getLong("numTransacao").toString();

        TEvento.InfEvento infEvento = new TEvento.InfEvento();
        infEvento.setCOrgao(COD_UF_AMBIENTE_NACIONAL);
        // tpAmb is "1" when ambientenfe equals "P" in any case, and "2" otherwise.
        infEvento.setTpAmb(model.getStr("ambientenfe").equalsIgnoreCase("P")? "1" : "2");
        if (!StringUtilsCustom.hasText(cnpjEmitente)) {
            infEvento.setCPF(StringUtilsCustom.removeNonNumber(model.getStr("cpfE")));
        } else {
            infEvento.setCNPJ(cnpjEmitente);
        }
        infEvento.setChNFe(chaveNfe);
        // dhEvento is the current time, formatted with the timezone-aware pattern that the date
        // parsers below also use.
        infEvento.setDhEvento(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(new Date()));
        infEvento.setTpEvento("110140"); //Valor referente a contingência Epec
        infEvento.setNSeqEvento(N_SEQ_EVENTO);
        infEvento.setVerEvento("1.00");
        // Id example: "ID" + "110140" + the access key + "01", giving "ID110140<chave>01".
        infEvento.setId("ID" + infEvento.getTpEvento() + infEvento.getChNFe() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0'));
        infEvento.setDetEvento(criarDetEvento(model));

        // The key is stored as digits only. getNumTransacao(String) looks up the raw key without
        // stripping, so it finds the entry only when the key it receives already holds digits
        // only.
        numTransacoes.put(StringUtilsCustom.removeNonNumber(infEvento.getChNFe()), numTransacao);
        return infEvento;
    }

    /**
     * CRIA A TAG DETEVENTO, SEGUINDO A ESTRUTURA E PADRÃO DO SEFAZ
     */
    private TEvento.InfEvento.DetEvento criarDetEvento(Model model) {
        TEvento.InfEvento.DetEvento detEvento = new TEvento.InfEvento.DetEvento();
        detEvento.setVersao("1.00");
        detEvento.setDescEvento(DESC_EVENTO); //VALOR FIXO 'EPEC'
        // cOrgaoAutor is the IBGE code of the emitter's state, resolved from its state
        // abbreviation.
        detEvento.setCOrgaoAutor(TUf.fromValue(model.getStr("siglaUfE")).getIbgeCode().toString());
        detEvento.setTpAutor(TP_AUTOR);
        detEvento.setVerAplic("1.3.187");
        // dhEmi is also the current time, not the note's stored issue date. obterDataRegistroEpec
        // later parses this value back as the EPEC registration date.
        detEvento.setDhEmi(new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).format(new Date()));
        // tpNF keeps the raw movement string, which gerarLogProcessamento, limparErrosLocais and
        // registraErrosLocais map back to TipoNf.
        detEvento.setTpNF(model.getStr("movimento"));
        String ieEmitente = model.getStr("inscricaoEstadualE");
        // A blank emitter IE is left out of the XML by setting null.
        detEvento.setIE(StringUtilsCustom.hasText(ieEmitente) ? ieEmitente.trim() : null);
        detEvento.setDest(criarDest(model));
        return detEvento;
    }

    /**
     * CRIA A TAG DEST, SEGUINDO A ESTRUTURA E PADRÃO DO SEFAZ
     */
    private TEvento.InfEvento.DetEvento.Dest criarDest(Model model) {
        Long numTransacao = model.getLong("numTransacao");
        int movimento = Integer.parseInt(model.getStr("movimento"));

        TEvento.InfEvento.DetEvento.Dest dest = new TEvento.InfEvento.DetEvento.Dest();

        dest.setUF(TUf.fromValue(model.getStr("siglaUfD")));
        String cnpjCpfDestinatario = StringUtilsCustom.removeNonNumber(model.getStr("cnpjCpfD"));
        // Exactly 14 digits counts as a CNPJ; any other length, including empty, goes to CPF. For
        // example "12.345.678/0001-90" gives 14 digits and a CNPJ, while "123.456.789-09" gives 11
        // digits and a CPF.
        if (cnpjCpfDestinatario.length() == 14) {
            dest.setCNPJ(cnpjCpfDestinatario);
        } else {
            dest.setCPF(cnpjCpfDestinatario);
        }

        // For a foreign recipient (UF EX), idEstrangeiro is explicitly set to null.
        if (dest.getUF().equals(TUf.EX)) {
            dest.setIdEstrangeiro(null);
        }

        String ieDest = model.getStr("inscricaoEstadualD");
        // The recipient IE is omitted when it is absent, when the UF is EX, or when it starts with
        // "ISE" ignoring case. Any other value is copied as it is.
        if (ieDest == null || dest.getUF().getIbgeCode().equals(TUf.EX.getIbgeCode()) || ieDest.toUpperCase().startsWith("ISE")) {
            dest.setIE(null);
        } else {
            dest.setIE(ieDest);
        }

        // The totals come from the note footer (getRodape) for the same transaction and movement.
        // They are formatted as text for vNF, vICMS and vST.
        Model modelValores = this.obterModelValoresNotaFiscal(numTransacao, movimento);
        dest.setVNF(FormatUtils.formatDouble(modelValores.getDou("valorTotal")));
        dest.setVICMS(FormatUtils.formatDouble(modelValores.getDou("valorIcms")));
        dest.setVST(FormatUtils.formatDouble(modelValores.getDou("valorIcmsSt")));
        return dest;
    }

    /**
     * FAZ O MARSHALL DO ENVEVENTO (LOTE) PARA O TIPO STRING NO FORMATO XML E ENVIA A
     * REQUISIÇÃO DO ENVIO PARA O AMBIENTE NACIONAL PARA O SEFAZ
     */
    private TRetEnvEvento enviar(TEnvEvento envEvento, String ambiente, String filial) {
        // The service information always points at the national environment ("AN", code 91),
        // whatever the emitter's state.
        SefazServiceInformation ssi = getSsi(ambiente, DocfiscalEnums.TipoServico.NFE, filial);
        String enviNFeXml = getXmlString(this.factory.createEnvEvento(envEvento));
        // The namespaces and invalid characters are cleaned before signing, so the signature
        // covers the exact text that is sent.
        enviNFeXml = XmlUtils.removerNamespacesInvalidos(enviNFeXml);
        enviNFeXml = XmlUtils.removeInvalidCharacters(enviNFeXml);
        StringResult result = new StringResult();

        String cnpj =StringUtilsCustom.removeNonNumber(nfeBs.getCnpjEmitentePorFilial(filial));
        // The signer calls this back with the signed XML and an id. The file is named from the key
        // taken out of that id and written under <pastaPadrao>/<cnpj>/NFe/EPEC/assinados.
        // salvarXmlAutorizado reads the same path later but takes the CNPJ from the access key, so
        // both must resolve to the same folder.
        ElementXmlSavior xmlSavior = new ElementXmlSavior() {
            @Override
            public void save(String xml, String id) {
                String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, NfeUtils.getChave(id), "-epec");
                String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpj + "/NFe/EPEC/assinados";
                FileUtil.writeAsString(new File(new File(assinados), fileName), xml);
                logger.info("Arquivo {} assinado com sucesso.", fileName);
            }
        };
        // Only the infEvento element inside evento is signed, and the signed document is written
        // into result.
        this.certificadoBs.sign(enviNFeXml, "evento", "infEvento", result, filial, xmlSavior);

        // The signed XML is wrapped in the nfeDadosMsg tag with the header namespace of the
        // service before it is posted.
        enviNFeXml = XmlUtils.insertNfeDadosMsgTag(result.toString(), ssi.getHeaderXmlns());

        StringResult resultadoEnvio = new StringResult();
        this.sefazRequest.execute(ssi, enviNFeXml, resultadoEnvio);
        // The raw SOAP result is unwrapped and unmarshalled. A JAXBException surfaces as
        // RuntimeException, which enviarLote catches as a send failure.
        TRetEnvEvento objResult = resultToEnvEvento(resultadoEnvio.toString());
        return objResult;
    }

    /**
     * PEGA A URI PARA O ENVIO, ASSIM COMO INFORMAÇÕES GERAIS DA CONFIGURAÇÃO DA URL DO SEFAZ
     */
    private SefazServiceInformation getSsi(String ambiente, DocfiscalEnums.TipoServico servico, String filial) {
        String autorizacaoUri = this.configuracaoBs.getRecepcaoEventoUri(UF_AMBIENTE_NACIONAL, ambiente, servico);
        return new NfeRecepcaoEvento(autorizacaoUri, Integer.parseInt(COD_UF_AMBIENTE_NACIONAL), filial, false);
    }

    /**
     * VALIDA O EVENTO DA NOTA, RETORNANDO UMA LISTA COM OS ERROS, CASO EXISTA
     */
    private List<ValidationError> valida(TEvento evento) {
        // The validator's error list is copied before reset, so the returned list keeps the errors
        // that reset discards. Reset runs only on this failure path.
        if (this.epecValidator.isValid(evento)) {
            return new ArrayList<>();
        }
        List<ValidationError> erros = new ArrayList<>(this.epecValidator.getErros());
        this.epecValidator.reset();
        return erros;
    }

    /**
     * REMOVE A NOTA DO LOTE PARA ENVIO DO EPEC SE HOUVER ERROS NA VALIDAÇÃO
     */
    private void removeNotaComErroDoLote(TEnvEvento lote, LoteValidation loteValidation) {
        // Removal goes through the iterator, so events can be dropped from the live lote list
        // during traversal without ConcurrentModificationException.
        List<TEvento> notas = lote.getEvento();
        Iterator<TEvento> iterator = notas.iterator();
        while (iterator.hasNext()) {
            TEvento tEvento = iterator.next();
            if (!loteValidation.validateEpec(tEvento))
                iterator.remove();
        }
    }

    /**
     * GERA LOG ESPECÍFICO DA NOTA
     */
    private void gerarLogProcessamento(TEvento evento, String msg) {
        // TipoNf is derived again from the tpNF text stored in the event, so logging does not
        // depend on enviarLote's local variable.
        DocfiscalEnums.TipoNf tipoNf = DocfiscalEnums.TipoNf.get(evento.getInfEvento().getDetEvento().getTpNF());
        nfeBs.gerarLogProcessamentoNfe(getNumTransacao(evento), tipoNf, msg);
    }

    /**
     * RECUPERA A CHAVE DE ACESSO DA NOTA A PARTIR DO EVENTO
     */
    private String getNumerosChaveNf(TEvento evento) {
        return evento.getInfEvento().getChNFe();
    }

    /**
     * RECUPERA O NUMTRANSACAO DA NOTA FISCAL PELA CHAVE DO EVENTO
     */
    private Long getNumTransacao(TEvento evento) {
        // The key is stripped to digits here, matching how criarInfeveEvento stored it.
        return Long.parseLong(this.numTransacoes.get(StringUtilsCustom.removeNonNumber(evento.getInfEvento().getChNFe())));
    }

    /**
     * RECUPERA O NUMTRANSACAO PELA CHAVE-ACESSO DO NFE
     */
    private Long getNumTransacao(String chaveAcesso) {
        return Long.parseLong(this.numTransacoes.get(chaveAcesso));
    }

    /**
     * ALTERA O STATUS DA NOTA FISCAL COM O RETORNO VINDO DO SEFAZ, INSERE O NÚMERO DO LOTE,
     * NÚMERO DE PROTOCOLO, NUMTRANSACAO DA NOTA FISCAL E STATUS
     */
    private void alterarStatusNotaEnviadaEmEpec(TRetEnvEvento retorno, DocfiscalEnums.TipoNf tipoNf, RespostaEnvioEpec respostaEnvio, TEnvEvento envEvento, Date dataEmissao) {
        String numeroLote = retorno.getIdLote();
        List<TRetEvento> nota = retorno.getRetEvento();

        // Each event returned by Sefaz is handled on its own. Its transaction is found through the
        // chNFe of the reply, not of the sent event.
        for (TRetEvento retEvento: nota) {
            String chaveNfe = retEvento.getInfEvento().getChNFe();
            String protocolo =  retEvento.getInfEvento().getNProt();
            Long numTransacao = getNumTransacao(chaveNfe);
            String status = retEvento.getInfEvento().getCStat();
            // dhRegEvento from the reply becomes the contingency date. A parse failure throws
            // RuntimeException, which enviarLote does not catch, so it propagates to the caller.
            Date dataContigencia = obterDataContigencia(retEvento);
            // The registration date is read from the dhEmi of the first sent event, which is the
            // time the event was built.
            Date dataRegistroEpec = obterDataRegistroEpec(envEvento);

            // Only EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA counts as authorised. The
            // distribution XML is written before the database status update, and every other cStat
            // is reported as "N".
            if (isEventoAutorizado(status)) {
                logger.debug("Epec autorizado");
                salvarXmlAutorizado(retEvento, numTransacao);
                respostaEnvio.setSituacao(EPEC_APROVADA);
            } else {
                respostaEnvio.setSituacao(EPEC_REPROVADA);
            }

            // The cStat text is parsed to int. It is stored together with the lote id, protocol
            // and both dates, whether or not the event was authorised.
            nfeBs.atualizarStatusEnvioEpec(chaveNfe, numTransacao, Integer.parseInt(status), numeroLote, protocolo, tipoNf, dataContigencia, dataRegistroEpec);
            nfeBs.gerarLogProcessamentoNfe(numTransacao, tipoNf, "Lote do epec recebido pela Sefaz");
            // Prefat consolidation happens only for authorised events, after their status has been
            // updated.
            if (isEventoAutorizado(status)) {
                consolidarNotaWTA(numTransacao, dataEmissao);
            }
            respostaEnvio.setDescricao(retEvento.getInfEvento().getXMotivo());
            respostaEnvio.setStatus(Integer.parseInt(status));
        }
    }

    /**
     * SALVA O XML DO EVENTO AUTORIZADO NA PASTA DE DISTRIBUIÇÃO, A PARTIR DO XML ASSINADO
     */
    private void salvarXmlAutorizado(TRetEvento retEvento, Long numTransacao) {
        // The file name is built the same way as in the signing callback, so the signed event
        // written during enviar is found again.
        String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, retEvento.getInfEvento().getChNFe(), "-epec");
        String chaveAcesso = retEvento.getInfEvento().getChNFe();
        String assinados = configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(chaveAcesso) + "/NFe/EPEC/assinados";
        String xml = null;

        TProcEvento procEvento = new TProcEvento();
        try {
            // An IOException while reading the signed file or writing the distribution file is
            // only logged. No distribution file is produced, and the status update in the caller
            // still runs.
            xml = FileUtil.readAsString(new File(assinados, fileName));
            TEvento evento = resultToEvento(xml);
            procEvento.setEvento(evento);
            procEvento.setRetEvento(retEvento);
            procEvento.setVersao(evento.getVersao());

            // procEventoNFe joins the signed event read from disk with the Sefaz reply, and takes
            // its version from the event.
            String procXml = getXmlString(new ObjectFactory().createProcEventoNFe(procEvento));

            procXml = XmlUtils.removeInvalidCharacters(procXml);
            procXml = XmlUtils.removerNamespacesInvalidos(procXml);
            // After cleaning, the signature namespace is inserted so that the embedded signature
            // element is declared in the distribution XML.
            procXml = XmlUtils.insertNamespaceAssinatura(procXml);

            String distribuicao = configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(chaveAcesso) + "/NFe/EPEC/distribuicao/";
            FileUtil.writeAsString(new File(new File(distribuicao), fileName), procXml);
        } catch (IOException ex) {
            logger.error("Erro ao recuperar arquivo {} assinado. {} ", fileName, ex.getMessage());
        }
    }

    /**
     * SALVA O XML DA NOTA NO BANCO DE DADOS
     */
    private void salvarXmlNoBanco(Long numTransacao, String procXml) {
        // Loads the note's data by transaction with a null key, then adds the transaction and the
        // EPEC XML under "xmlnfeepec" before saving.
        Model model = this.nfeBs.buscarDadosPorChaveNfe(null, numTransacao);
        this.nfeBs.salvarXml(model
            .add("numTransacao", numTransacao)
            .add("xmlnfeepec", procXml)
        );
    }

    /**
     * REINICIA A STATUS DA NOTA PARA TENTAR ENVIAR NOVAMENTE PARA O EPEC
     */
    private void reiniciarNotaNoLoteParaNovoEnvio(TEnvEvento lote, DocfiscalEnums.TipoNf tipoNf) {
        // With no lote there is nothing to reset, so the method only logs and returns.
        if (lote == null) {
            logger.debug("O lote é nulo. Não há como reiniciar as notas para novo envio em epec");
            return;
        }
        logger.debug("Reiniciando notas para novo envio em epec: " + lote.getEvento().size() + " nota(s)");
        List<TEvento> notas = lote.getEvento();
        Iterator<TEvento> iterator = notas.iterator();
        while (iterator.hasNext()) {
            TEvento nota = iterator.next();
            // The raw chNFe is looked up, so this relies on the key given to enviarLote having
            // digits only.
            Long numeroTransacao = getNumTransacao(nota.getInfEvento().getChNFe());
            reiniciarStatusNotaEnviadaEmEpec(numeroTransacao, tipoNf);
            gerarLogProcessamento(nota, "Reiniciando Nota: " + nota.getInfEvento().getId());
            // Each note is removed after its reset, so the lote is empty when the loop ends.
            iterator.remove();
        }
    }

    /**
     * Passes only the transaction and TipoNf, with null for the key, status, lote, protocol and
     * both dates.
     */
    private void reiniciarStatusNotaEnviadaEmEpec(Long numeroTransacao, DocfiscalEnums.TipoNf tipoNf) {
        this.nfeBs.atualizarStatusEnvioEpec(
            null,
            numeroTransacao,
            null,
            null,
            null,
            tipoNf,
            null,
            null
        );
    }

    /**
     * INTERFACE VALIDADOR DE LOTE
     */
    private LoteValidation validadorLoteNfe() {
        // For each event, logs the start and clears earlier local errors before validating. On
        // errors it records them, adds the event Id to TotalNfe's rejected notes and returns
        // false, so removeNotaComErroDoLote drops the event. Otherwise it logs success and the
        // upcoming send and returns true.
        return new LoteValidation() {
            @Override
            public boolean validateEpec(TEvento evento) {
                gerarLogProcessamento(evento, "Iniciando a validação local da nota fiscal em Epec");
                limparErrosLocais(evento);
                List<ValidationError> erros = valida(evento);
                if (!CollectionUtils.isEmpty(erros)) {
                    registraErrosLocais(evento, erros);
                    TotalNfe.adicionarNotaReprovada(evento.getInfEvento().getId());
                    return false;
                }
                gerarLogProcessamento(evento, "Nota fiscal validada localmente em Epec");
                gerarLogProcessamento(evento, "Enviando nota fiscal para Sefaz em Epec");
                return true;
            }
        };
    }

    /**
     * LIMPAR OS ERROS LOCAIS DA NOTA EM EPEC
     */
    private void limparErrosLocais(TEvento evento) {
        DocfiscalEnums.TipoNf tipoNf = DocfiscalEnums.TipoNf.get(evento.getInfEvento().getDetEvento().getTpNF());
        // The TipoNf code is widened to long for limparErrosLote.
        nfeBs.limparErrosLote(getNumTransacao(evento), (long) tipoNf.getCodigo());
    }

    /**
     * REGISTRA O ERRO LOCAL NO BANCO DE DADOS E TAMBÉM ATUALIZA O STATUS DA NOTA EM EPEC
     */
    private void registraErrosLocais(TEvento evento, List<ValidationError> erros) {
        DocfiscalEnums.TipoNf tipoNf = DocfiscalEnums.TipoNf.get(evento.getInfEvento().getDetEvento().getTpNF());
        // Marks the note as NOTA_REPROVADA_LOCAL first, then stores one local error per validation
        // error with its code and auxiliary code.
        nfeBs.rejeitarComErroLocal(tipoNf, getNumTransacao(evento), getNumerosChaveNf(evento),
            DocfiscalEnums.TipoSituacaoNfe.NOTA_REPROVADA_LOCAL.toString());
        for (ValidationError erro: erros) {
            nfeBs.adicionarErroLocal(tipoNf, getNumTransacao(evento), erro.getCode(), erro.getCodigoAuxiliar());
        }
    }

    /**
     * OBTÉM OS VALORES DA NOTA FISCAL PARA SEREM SERIALIZADOS
     */
    private Model obterModelValoresNotaFiscal(Long numeroTransacao, int tpNf) {
        // The note's footer holds the totals that criarDest writes into dest.
        return this.nfeBs.getRodape(numeroTransacao, tpNf);
    }

    /**
     * ANALISA SE O LOTE FOI PROCESSADO COM SUCESSO ATRAVÉS DO STATUS RECEBIDO VINDO DO SEFAZ
     */
    private boolean isLoteProcessado(String status) {
        // The cStat text is compared with the enum constant's toString, so a null status returns
        // false.
        return DocfiscalEnums.TipoSituacaoNfe.LOTE_PROCESSADO_EVENTO.toString().equals(status);
    }

    /**
     * ANALISA SE O EVENTO FOI AUTORIZADO COM SUCESSO ATRAVÉS DO STATUS RECEBIDO VINDO DO SEFAZ
     */
    private boolean isEventoAutorizado(String status) {
        // A null status returns false here too.
        return DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULO_NFE_PREJUDICADA.toString().equals(status);
    }

    /**
     * REALIZA O MARSHALL
     */
    private String getXmlString(JAXBElement<?> element) {
        StringResult result = new StringResult();
        try {
            // A new Marshaller is created on each call, because JAXB marshallers are not
            // thread-safe while the shared context is.
            Marshaller marshaller = this.context.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
            // Fragment mode leaves out the XML declaration, so the text can be cleaned, signed and
            // wrapped in the SOAP message tag.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.TRUE);
            marshaller.marshal(element, result);
            return result.toString();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * REALIZA O SERVIÇO DE UNMARSHALLING PARA O TIPO TRETENVEVENTO
     */
    private TRetEnvEvento resultToEnvEvento(String resultadoEnvio) {
        // The result wrapper tags are removed first. The cast expects the root element to map to
        // TRetEnvEvento, and any other root throws ClassCastException.
        resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);
        try {
            return (TRetEnvEvento) ((JAXBElement) this.context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * REALIZA O SERVIÇO DE UNMARSHALLING PARA O TIPO TEVENTO
     */
    private TEvento resultToEvento(String resultadoEnvio) {
        // Reads back the signed event file. The cast expects an evento root, and any other root
        // throws ClassCastException.
        resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);
        try {
            return (TEvento) ((JAXBElement) this.context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio))).getValue();
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * SERVIÇO QUE OBTÉM A NOTA-FISCAL DO BANCO DE DADOS
     */
    public Model obterNotaAEnviarEpec(long numeroTransacao, String movimento) {
        // The query parameters go under the keys "numeroTransacao" and "movimento" of a fresh
        // Model.
        Model model = Models.newModel();
        model.add("numeroTransacao", numeroTransacao);
        model.add("movimento", movimento);
        return this.nfeBs.obterNotaAEnviarEpec(model);
    }

    /**
     * MONTA A RESPOSTA DO ERRO DO ENVIO DO EPEC EVITANDO ASSIM A INTERRUPÇÃO DA EMISSÃO DA NOTA
     */
    private void montarRespostaErroEnvio(String msgErro, RespostaEnvioEpec respostaEnvio) {
        respostaEnvio.setDescricao(msgErro);
        // Status 999 and situation "N" mark a failure that happened without a Sefaz event status.
        // The caller receives this string instead of an exception.
        respostaEnvio.setStatus(999);
        respostaEnvio.setSituacao(EPEC_REPROVADA);
    }

    /**
     * A DATA CONTINGÊNCIA DA EPEC É A DATA DE REGISTRO DO EVENTO
     */
    private Date obterDataContigencia(TRetEvento retEvento) {
        Date dataContigencia = null;
        try {
            // A new SimpleDateFormat is created on each call, because the class is not
            // thread-safe. The pattern must match the one Sefaz uses in dhRegEvento.
            dataContigencia = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(retEvento.getInfEvento().getDhRegEvento());
        } catch (ParseException e) {
            throw new RuntimeException("Data de contigência do Epec inválido: " + retEvento.getInfEvento().getDhRegEvento());
        }
        return dataContigencia;
    }

    /**
     * SERVIÇO RECUPERA A DATA EMISSÃO DO EPEC
     */
    private Date obterDataRegistroEpec(TEnvEvento envEvento) {
        Date dataRegistroEpec = null;
        try {
            // Only the first event of the lote is read. An empty lote makes get(0) throw
            // IndexOutOfBoundsException.
            dataRegistroEpec = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE).parse(envEvento.getEvento().get(0).getInfEvento().getDetEvento().getDhEmi());
        } catch (ParseException e) {
            throw new RuntimeException("Data registro do Epec inválido: " + dataRegistroEpec);
        }
        return dataRegistroEpec;
    }

    /**
     * MONTA O PADRÃO DA STRING DE RETORNO DO EPEC
     */
    private String gerarStringRetorno(RespostaEnvioEpec resposta) {
        // A send failure, for example, gives "21|N|999|<message>".
        return String.format("21|%s|%s|%s", resposta.getSituacao(), resposta.getStatus(), resposta.getDescricao());
    }

    /**
     * CONSULTA A SITUAÇÃO DA NOTA EM EPEC ATÉ CINCO VEZES, A CADA DOIS SEGUNDOS
     */
    public boolean verificarSituacaoNfeEpec(Long numTransacao, String movimento) {
        // The parameters use the key "numTransacao", unlike obterNotaAEnviarEpec, which uses
        // "numeroTransacao".
        Model params = Models.newModel();
        params.add("numTransacao", numTransacao);
        params.add("movimento", movimento);

        try {
            int contador = 0;
            // Sleeps 2 s before each read, and the post-increment test allows five reads in total
            // (contador 0 to 4), about 10 s. A non-zero situation continues to the loop test, so
            // the counter still advances. The first reading of 0 updates the situation and returns
            // true; otherwise the method returns false.
            do {
                Thread.sleep(2000);
                Model modelSituacaoNfe = this.nfeBs.obterSituacaoNfeEpec(params);
                Integer situacaoNfe = modelSituacaoNfe.getInt("situacaonfe");
                if (situacaoNfe != 0) {
                    continue;
                }
                this.nfeBs.atualizarSituacaoNfeEpec(params);
                return true;
            } while (contador++ < 4);
        } catch (InterruptedException e) {
            // An interruption stops the polling early and the method returns false.
            logger.error("Erro ao esperar a consulta da situação da chave", e);
        }
        return false;
    }

    /**
     * MONTA A MENSAGEM PADRÃO DE QUANDO A NOTA FISCAL ESTÁ EM PROCESSAMENTO EM EPEC
     */
    public String obterMensagemNotaEmProcessamento() {
        // Always returns "21|N|999|Não foi possível enviar o EPEC".
        RespostaEnvioEpec resposta = new RespostaEnvioEpec();
        montarRespostaErroEnvio("Não foi possível enviar o EPEC", resposta);
        return gerarStringRetorno(resposta);
    }

    /**
     * CONSOLIDA A NOTA NO PREFAT QUANDO FOR O CASO
     *
     * @param transacaoNotaVenda - Identificador da nota de venda
     * @param dataEmissao - Data de emissão da nota de saída ou de entrada
     */
    private void consolidarNotaWTA(Long transacaoNotaVenda, Date dataEmissao) {
        logger.debug("Consolidando a nota de Epec");
        // Notes that are not Prefat are left as they are.
        if (this.nfeBs.isPrefat(transacaoNotaVenda)) {
            logger.debug("Chamando o serviço de consolidação do Prefat para o Epec");
            Model dadosProcessamento = Models.newModel();
            dadosProcessamento.add("numTransacao", transacaoNotaVenda);
            // The stock is recalculated only when the emission date is known and earlier than now.
            dadosProcessamento.add("recalcularEstoque",dataEmissao != null && dataEmissao.before(new Date()));

            // Hands the transaction and the stock flag to DocumentoFiscalBS for processing.
            this.documentFiscalWTA.processarNota(dadosProcessamento);
            logger.debug("Finalizando o serviço de consolidação do Prefat para o Epec");
        }
    }

}

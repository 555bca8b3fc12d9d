/*
 * Builds, signs, transmits and records batches of recipient manifestation events for NF-e keys.
 * enviarLote drives the path: it takes a batch number, builds a TEnvEvento holding one TEvento per
 * note Model, marshals and signs it, wraps it for the AN event URI, sends it and unmarshals the
 * reply. Signing saves each signed event under the emitter's assinados folder. For registered or
 * duplicate events, atualizarLoteEnviado reads that saved file back and writes a procEventoNFe
 * into a distribuicao folder. Each note Model then receives the returned status, reason and batch
 * number, which subclasses persist through salvarStatusManifesto. One JAXBContext per instance
 * serves every marshal and unmarshal.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.ElementXmlSavior;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs.ManifestacaoDestinatarioBs;
import br.com.miletix.docfiscal.domain.md.manifestacao.ObjectFactory;
import br.com.miletix.docfiscal.domain.md.manifestacao.TEnvEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TProcEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TretEvento;
import br.com.miletix.docfiscal.domain.nfe.service.information.NfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.PropertyException;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;

@Component
public abstract class ManifestarDestinatarioService {

    /**
     * Used only to resolve the event URI; configuracaoBs below supplies the base folder for the
     * signed and distribution files.
     */
    @Autowired
    private ConfiguracaoBs config;

    @Autowired
    private ConfiguracaoBs configuracaoBs;

    /**
     * Protected so subclasses can write their own log rows through it.
     */
    @Autowired
    protected ManifestacaoDestinatarioBs mdeBs;
    
    @Autowired
    private CertificadoBs certificadoBs;

    @Autowired
    private SefazRequest sefazRequest;

    /**
     * One context built from the whole manifestacao package reads both the signed TEvento and the
     * returned TRetEnvEvento. If creation fails, the error is logged and bean creation fails.
     */
    public ManifestarDestinatarioService() {
        ObjectFactory factory = new ObjectFactory();
        try {
            this.context = JAXBContext.newInstance(factory.getClass().getPackage().getName());
        } catch (JAXBException e) {
            log.error(e.getMessage(), e);
            throw new IllegalStateException(e);
        }
    }

    private static final Logger log = LoggerFactory.getLogger(ManifestarDestinatarioService.class);

    /**
     * Set once in the constructor; a fresh Marshaller or Unmarshaller is created from it on every
     * use.
     */
    private JAXBContext context;
  

    /**
     * Whatever the cause, a lookup failure is replaced by ERRO_CONSULTAR_NFS_DESTINADAS, and the
     * original exception is neither logged nor chained.
     */
    protected ListModel listarNotasAManifestar(String idRemessa, List<String> chavesNfe) {
        try {
            return mdeBs.listarNotasAManifestar(idRemessa, chavesNfe);
        } catch (Exception e) {
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.ERRO_CONSULTAR_NFS_DESTINADAS);
        }
    }

    /**
     * Batch validation, endpoint lookup, building and signing run outside the try, so their
     * exceptions reach the caller. Only failures in transmission, reply parsing or result handling
     * are caught. Then every note in the batch is marked ERRO_NO_ENVIO, and null is returned
     * unless the reply had already been parsed.
     */
    protected TRetEnvEvento enviarLote(String ambiente, String codigoFilial, String cnpjEmitente, List<Model> loteManifesto) {

        String numeroLote = mdeBs.proximoLoteDeManifestacao();
        ValidateManifestacaoDestinatario.validarLote(numeroLote);

        NfeRecepcaoEvento nfeRecepcaoEvento = getService(ambiente, codigoFilial);

        TEnvEvento envEvento = montarLote(numeroLote, loteManifesto, ambiente, nfeRecepcaoEvento);

        String xml = assinarEvento(envEvento, codigoFilial, cnpjEmitente);

        TRetEnvEvento tretEvento = null;

        try {
            String retornoXml = transmitir(xml, nfeRecepcaoEvento);
            tretEvento = expecionarRetorno(retornoXml);

            atualizarLoteEnviado(loteManifesto, tretEvento, numeroLote,cnpjEmitente);
        } catch (Exception e) {
            log.error("Erro ao atualizar lote de manifestação enviado: " + e);
            // Overwrites any per-note status that atualizarLoteEnviado had already set, so a
            // failure partway through leaves the whole batch marked ERRO_NO_ENVIO.
            alterarLoteManifestacao(loteManifesto, StatusErroManifestacao.ERRO_NO_ENVIO, numeroLote);
        }

        return tretEvento;
    }

    private TRetEnvEvento expecionarRetorno(String resposta) {

        // The error check runs before the null check, so it receives the raw reply even when that
        // reply is null.
        ValidateManifestacaoDestinatario.validarSeHouveErro(resposta);
        ValidateManifestacaoDestinatario.notNull(resposta);

        return unMarshal(resposta);
    }

    /**
     * Unchecked cast: the caller's expected type is assumed to match the root element's value, and
     * a mismatch only shows up as a ClassCastException where the result is used. The root must
     * also come back wrapped in a JAXBElement.
     */
    private <T> T unMarshal(String xml) {
		try {
			Object unmarshal = context.createUnmarshaller().unmarshal(new StringSource(xml));
			return (T) ((JAXBElement<?>) unmarshal).getValue();
		} catch (JAXBException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * Stamps each Model with automatico S or N and persists it. The first failure stops the loop,
     * is logged, and is reported as ATUALIZACAO_DADOS_MANIFESTACAO.
     */
    protected void salvarStatusManifesto(ListModel loteAEnviar, boolean automatico) {
        try {
            for (Model item : loteAEnviar) {

            	item.add("automatico", (automatico ? "S" : "N"));
            	
                mdeBs.atualizarStatusManifesto(item);

            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.ATUALIZACAO_DADOS_MANIFESTACAO);
        }
    }


    private void alterarManifesto(List<Model> loteAEnviar, String codStatus, String descStatus, String numeroLote) {
        for (Model item : loteAEnviar) {
            alterarNota(codStatus, descStatus, numeroLote, item);
        }
    }

	/**
	 * Sets the three fields that salvarStatusManifesto later persists for the note.
	 */
	private void alterarNota(String codStatus, String descStatus, String numeroLote, Model item) {
		item.add("codStatus", codStatus);
		item.add("descStatus", descStatus);
		item.add("numeroLote", numeroLote);
	}

    /**
     * A registered or duplicate event whose signed file cannot be read, parsed or turned into a
     * distribution file is skipped entirely through continue. Its note keeps the status it had.
     * Every other returned event copies its cStat, xMotivo and the batch number onto the matching
     * note.
     */
    private void atualizarLoteEnviado(List<Model> loteManifesto, TRetEnvEvento tretEvento,
                                      String numeroLote, String cnpjEmitente) {

        for (TretEvento retEvento : tretEvento.getRetEvento()) {

          //Eventos registrados na base do Sefaz devem ser salvos na pasta de distribuição
          if (DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString().equals(retEvento.getInfEvento().getCStat())
              || DocfiscalEnums.TipoSituacaoNfe.DUPLICIDADE_EVENTO.toString().equals(retEvento.getInfEvento().getCStat())) {

            TProcEvento proc = new TProcEvento();

            // Rebuilds the event Id from the reply and keeps only its digits, then uses it to find
            // the file saved by the signing callback under assinados.
            String id = StringUtilsCustom.removeNonNumber(formarIDEventoRetorno(retEvento.getInfEvento()));
            String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);

            try {

              // Carregar arquivo assinado do evento
              cnpjEmitente = StringUtilsCustom.removeNonNumber(cnpjEmitente);
              // Same folder the signing callback writes to, keyed by the emitter CNPJ digits. The
              // distribution folder further down is keyed instead by the CNPJ taken from the note
              // key.
              String assinados = configuracaoBs.getPastaPadrao() + "/" + cnpjEmitente + "/NFe/manifestacao/assinados";
              String canc = FileUtil.readAsString(new File(assinados, filename));
              canc = XmlUtils.atualizarNamespaceEvento(canc);

              // Quando houver duplicidade a resposta deve ser tratada como se fosse um evento registrado
              if (DocfiscalEnums.TipoSituacaoNfe.DUPLICIDADE_EVENTO.toString().equals(retEvento.getInfEvento().getCStat())) {
                // This mutation also changes what is embedded in the proc file and what
                // alterarNota copies onto the note below, so a duplicate is recorded exactly like
                // a new registration.
                retEvento.getInfEvento().setCStat(DocfiscalEnums.TipoSituacaoNfe.EVENTO_REGISTRADO_VINCULACAO_NFE.toString());
                retEvento.getInfEvento().setXMotivo("Evento registrado e vinculado a NF-e");
              }

              // The signed event read back from disk is paired with the reply's retEvento, and the
              // proc takes its version from that event.
              TEvento ev = ((JAXBElement<TEvento>) (context.createUnmarshaller()
                  .unmarshal(new StringSource(canc)))).getValue();

              proc.setEvento(ev);
              proc.setRetEvento(retEvento);
              proc.setVersao(ev.getVersao());

              StringResult result = new StringResult();
              createMasheller().marshal(new br.com.miletix.docfiscal.domain.md.manifestacao.ObjectFactory().createProcEventoNFe(proc), result);
              String procXml = result.toString();
              procXml = XmlUtils.removeInvalidCharacters(procXml);
              procXml = XmlUtils.removerNamespacesInvalidos(procXml);

              // The CNPJ here comes from the access key, not from the cnpjEmitente used for the
              // assinados folder.
              String distribuicao = configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(retEvento.getInfEvento().getChNFe())
                  + "/NFe/manifestacao/distribuicao/";

              // A write failure lands in the catch below, which logs it and skips this event's
              // note update.
              FileUtil.writeAsString(new File(new File(distribuicao), filename),
                  procXml);
            } catch (Exception ex) {
              log.error("Erro ao recuperar arquivo assinado: {}. {} ", filename, ex.getMessage());
              continue;
            }
          }
          // Reached for events of any other status, and for registered ones once their file is
          // written. A reply key with no note in the batch changes nothing.
          Model nota = extrairNotaComMesmaChaveNfe(retEvento, loteManifesto);

          if (nota != null) {
            alterarNota(retEvento.getInfEvento().getCStat(), retEvento.getInfEvento().getXMotivo(), numeroLote, nota);
          }
        }
    }

    /**
     * Same layout as formarIDEvento but read from the reply. Example: type T, key K and nSeqEvento
     * "1" give "IDTK01", because the sequence is left-padded to two digits.
     */
    private String formarIDEventoRetorno(TretEvento.InfEvento infEvento) {
      return "ID" + infEvento.getTpEvento() + infEvento.getChNFe() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0');
    }

      /**
       * Returns the first note whose chaveNfe equals the reply key, or null when none does. The
       * comparison calls equals on the reply key, so that key must be present.
       */
      protected Model extrairNotaComMesmaChaveNfe(TretEvento nfe, List<Model> lote) {
        for (Model nota : lote) {
            if (nfe.getInfEvento().getChNFe().equals(nota.getStr("chaveNfe"))) {
                return nota;
            }
        }

        return null;
    }
    
    private void alterarLoteManifestacao(List<Model> loteAEnviar, StatusErroManifestacao erro, String numeroLote) {
    	alterarManifesto(loteAEnviar, erro.getCodigo(), erro.getMensagem(), numeroLote);
    }

    /**
     * Every batch goes to the AN URI for the given ambiente with the AN IBGE code, whatever the
     * filial.
     */
    private NfeRecepcaoEvento getService(String ambiente, String codigoFilial) {
        String uri = config.getRecepcaoEventoUri(TUf.AN.name(), ambiente, DocfiscalEnums.TipoServico.NFE);
        return new NfeRecepcaoEvento(uri, TUf.AN.getIbgeCode(), codigoFilial, false);
    }

    /**
     * The batch version comes from the service, and events are added in the same order as the
     * notes.
     */
    private TEnvEvento montarLote(String idLote, List<Model> notas, String ambiente, NfeRecepcaoEvento nfeRecepcaoEvento) {

        TEnvEvento envEvento = new TEnvEvento();
        envEvento.setIdLote(idLote);
        envEvento.setVersao(nfeRecepcaoEvento.getVersao());

        for (Model nota : notas) {
            envEvento.getEvento().add(montarEvento(nota, ambiente));
        }

        return envEvento;
    }

    private TEvento montarEvento(Model nota, String ambiente) {

        TEvento evento = new TEvento();
        evento.setVersao("1.00");

        // The event type comes from each note's sitConfirmacaoDest, which the REST path may have
        // overwritten beforehand.
        TipoEventoManistacao tipo = TipoEventoManistacao.getPorSituacao(nota.getInt("sitConfirmacaoDest"));

        TEvento.InfEvento infEvento = getInfoEvento(nota, ambiente, tipo);

        evento.setInfEvento(infEvento);

        return evento;
    }

    private TEvento.InfEvento.DetEvento getDetEvento(Model nota, TipoEventoManistacao tipoEventoManistacao) {

        TEvento.InfEvento.DetEvento detEvento = new TEvento.InfEvento.DetEvento();
        String justificativa = "";

        detEvento.setDescEvento(tipoEventoManistacao.getDescricaoEvento());
        detEvento.setVersao("1.00");

        // Only OPERACAO_NAO_REALIZADA carries a justification, with accents removed and trimmed;
        // other types leave xJust unset.
        if (tipoEventoManistacao == TipoEventoManistacao.OPERACAO_NAO_REALIZADA) {
        	justificativa = StringUtilsCustom.removerAcentos(nota.getStr("justificativa"));
            detEvento.setXJust(StringUtilsCustom.trim(justificativa));
        }

        return detEvento;

    }

    private TEvento.InfEvento getInfoEvento(Model nota, String ambiente, TipoEventoManistacao tipo) {

        TEvento.InfEvento infEvento = new TEvento.InfEvento();
        infEvento.setCOrgao(String.valueOf(TUf.AN.getIbgeCode()));
        infEvento.setCNPJ(StringUtilsCustom.removeNonNumber(nota.getStr("cnpjCpf")));
        infEvento.setChNFe(nota.getStr("chaveNfe"));
        infEvento.setTpAmb(ambiente);

        // Each event is stamped with the current time, formatted with
        // DateUtils.PATTERN_DATA_HORA_TIMEZONE.
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);

        String dhEvento = simpleDateFormat.format(new Date(calendar.getTimeInMillis()));

        infEvento.setDhEvento(dhEvento);
        infEvento.setNSeqEvento("1");
        infEvento.setTpEvento(tipo.getCodigoEvento());
        infEvento.setVerEvento("1.00");
        // Must come after tpEvento, chNFe and nSeqEvento are set, because formarIDEvento reads
        // them. With the sequence fixed at "1", every Id ends in 01.
        infEvento.setId(formarIDEvento(infEvento));
        infEvento.setDetEvento(getDetEvento(nota, tipo));

        return infEvento;
    }

    private static String formarIDEvento(TEvento.InfEvento infEvento) {
        return "ID" + infEvento.getTpEvento() + infEvento.getChNFe() + StringUtilsCustom.lpadTo(infEvento.getNSeqEvento(), 2, '0');
    }

    /**
     * certificadoBs signs each evento over its infEvento element. The callback saves every signed
     * element to assinados under a name built from its id, and atualizarLoteEnviado reads that
     * file back. Any exception reaching this method, including GERARACAO_DE_LOTE from
     * createEnvEvento, is replaced by ASSINAR_ARQUIVO.
     */
    private String assinarEvento(TEnvEvento envEvento, String codigoFilial, String cnpjEmitente) {

        try {
            StringResult result = new StringResult();
            String xml = createEnvEvento(envEvento);
            xml = XmlUtils.removerNamespacesInvalidos(xml);
            
            certificadoBs.sign(xml, "evento", "infEvento", result, codigoFilial, new ElementXmlSavior() {

                @Override
                public void save(String xml, String id) {

                    String fileName = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.OUTRO, id);
                    String assinados = configuracaoBs.getPastaPadrao() + "/" + StringUtilsCustom.removeNonNumber(cnpjEmitente) + "/NFe/manifestacao/assinados/";

                    FileUtil.writeAsString(new File(new File(assinados), fileName),
                            xml.toString());

                    log.info("Arquivo {} assinado com sucesso.", fileName);
                }
            });

            return result.toString();
        } catch (Exception ex) {
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.ASSINAR_ARQUIVO);
        }
    }
    
    private String createEnvEvento(TEnvEvento value) {
        try {
            StringResult result = new StringResult();
            createMasheller().marshal(new ObjectFactory().createEnvEvento(value), result);
            return result.toString();
        } catch (JAXBException ex) {
            log.error(ex.getMessage(), ex);
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.GERARACAO_DE_LOTE);
        }
    }
    
	/**
	 * The jaxb.fragment property makes the marshaller leave out the XML declaration.
	 */
	private Marshaller createMasheller() throws JAXBException, PropertyException {
		Marshaller marshaller = context.createMarshaller();
		marshaller.setProperty("jaxb.fragment", true);
		return marshaller;
	}
 
    /**
     * Wraps the signed batch in the nfeDadosMsg element with the service's header namespace and
     * sends it. The raw result goes through XmlUtils.remove2ResultTag before it is returned. Any
     * failure becomes ERRO_NO_ENVIO.
     */
    private String transmitir(String xml, NfeRecepcaoEvento nfeRecepcaoEvento) {
        try {
            StringResult result = new StringResult();

            xml = XmlUtils.insertNfeDadosMsgTag(xml, nfeRecepcaoEvento.getHeaderXmlns());

            sefazRequest.execute(nfeRecepcaoEvento, xml, result);
            String xmlResult = XmlUtils.remove2ResultTag(result.toString());

            log.debug(xmlResult);
            return xmlResult;
        } catch (Exception e) {
        	log.error(e.getMessage());
        	log.error(e.getStackTrace().toString());
            throw new ManifestacaoDestinatarioException(StatusErroManifestacao.ERRO_NO_ENVIO);
        }
    }

    
}

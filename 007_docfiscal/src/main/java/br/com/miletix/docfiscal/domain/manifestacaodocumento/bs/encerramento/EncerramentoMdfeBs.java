/*
 * Sends the closing (encerramento) event for an MDF-e to the SEFAZ reception-event service and
 * records the result. encerrar is the entry point: it loads the document's data by key, builds and
 * validates a TEvento, marshals it, signs it, reads the signed XML back into the event, sends it
 * and reads the TRetEvento status. An approved event updates the database through
 * atualizarSituacaoEncerramento and writes a procEventoMDFe file. A duplicate event triggers a
 * situation query whose existing closure event is saved the same way. The two JAXB contexts built
 * in the constructor are shared by every marshal and unmarshal step, and each outcome becomes a
 * pipe-delimited reply string.
 */
package br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.LogProcessamentoMdfeBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.ManifestacaoDocumentoBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.information.MdfeRecepcaoEvento;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.service.MdConsultaChaveService;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.ObjectFactory;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.TEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.TRetEvento;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.domain.request.SefazRequest;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.xml.transform.StringResult;
import org.springframework.xml.transform.StringSource;
import org.w3c.dom.Element;

@Component
public class EncerramentoMdfeBs extends BusinessService {

   /**
    * Two JAXB contexts are needed because the situation query returns procEvento classes from the
    * cons.sit package, which the enc context does not know. A JAXBException here is logged and
    * bean creation fails.
    */
   public EncerramentoMdfeBs() {
      ObjectFactory factory = new ObjectFactory();

      br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory factoryConsSit = new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory();

      try {
         context = JAXBContext.newInstance(factory.getClass().getPackage().getName());

         contextConsSit = JAXBContext.newInstance(factoryConsSit.getClass().getPackage().getName());

      } catch (JAXBException e) {
         log.error(e.getMessage(), e);
         throw new IllegalStateException(e);
      }
   }

   /**
    * Root element used for both kinds of proc file, so the approved path and the duplicate path
    * write files with the same procEventoMDFe root in the mdfe namespace.
    */
   private static final QName procEventoQname =
      new QName("http://www.portalfiscal.inf.br/mdfe", "procEventoMDFe");

   @Autowired
   private CertificadoBs certificadoBS;

   @Autowired
   private ManifestacaoDocumentoBs mdfeBs;

   @Autowired
   private ConfiguracaoBs configuracaoBs;

   @Autowired
   private SefazRequest sefazRequest;

   @Autowired
   private EncerramentoMdfeValidator validator;

   @Autowired
   private LogProcessamentoMdfeBs logProcessamentoBs;

   @Autowired
   private EncerramentoMdfeConverter encerramentoMdfeConverter;

   @Autowired
   private MdConsultaChaveService mdConsultaChave;

   /**
    * Context for the enc package; used to marshal the event, read the signed event back, parse the
    * send response and write the approved proc file.
    */
   private JAXBContext context;

   /**
    * Context for the cons.sit package; used only to marshal the proc record built from a situation
    * query.
    */
   private JAXBContext contextConsSit;

   private static final Logger log = LoggerFactory.getLogger(EncerramentoMdfeBs.class);

   private TMDFe getXmlNfeElement(String resultadoEnvio) {
      resultadoEnvio = XmlUtils.remove2ResultTag(resultadoEnvio);

      try {
         return (TMDFe) ((JAXBElement) context.createUnmarshaller().unmarshal(new StringSource(resultadoEnvio)))
            .getValue();
      } catch (JAXBException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Marshals without indentation and as a fragment, so the output has no XML declaration. A
    * JAXBException becomes a RuntimeException, which encerrar's outer catch turns into an "N"
    * reply.
    */
   private String getXmlString(JAXBElement<?> mdfeProc) {
      StringResult result = new StringResult();

      try {
         Marshaller marshaller = context.createMarshaller();
         marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
         marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

         marshaller.marshal(mdfeProc, result);

         return result.toString();
      } catch (JAXBException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Same as getXmlString, but with contextConsSit so that cons.sit proc classes can be
    * marshalled.
    */
   private String getXmlStringConsSit(JAXBElement<?> mdfeProc) {
      StringResult result = new StringResult();

      try {
         Marshaller marshaller = contextConsSit.createMarshaller();
         marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
         marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

         marshaller.marshal(mdfeProc, result);

         return result.toString();
      } catch (JAXBException e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Expects params to hold "servico" (TipoServico), "chave", "uf" (TUf) and "filial", and adds
    * further keys to that same model. It never throws: every failure path returns a "19|N|..."
    * string, and success returns "19|S|<xMotivo>".
    */
   public String encerrar(Model params) {

      try {
         DocfiscalEnums.TipoServico tipoServico = (DocfiscalEnums.TipoServico) params.get("servico");
         String chave = params.getStr("chave");
         TUf uf = (TUf) params.get("uf");
         String filial = params.getStr("filial");
         // The stored record for the key supplies the environment abbreviation, which is mapped to
         // its numeric code and then used for the endpoint lookup and the event.
         Model dadosNota = buscarDadosPorChaveMdfe(chave);

         DocfiscalEnums.TipoAmbiente tipoAmbiente =
            DocfiscalEnums.TipoAmbiente.obterPorSigla(dadosNota.getStr("ambiente"));
         String ambiente = String.valueOf(tipoAmbiente.getCodigo());
         // The endpoint is chosen by state name, environment code and service type, while the
         // state's IBGE code and the branch travel with the request object.
         MdfeRecepcaoEvento recepcaoEvento = new MdfeRecepcaoEvento(
            configuracaoBs.getRecepcaoEventoUri(uf.name(), ambiente, tipoServico), uf.getIbgeCode(), filial);

         // Only digits are kept, so a formatted CNPJ such as "12.345.678/0001-90" becomes
         // "12345678000190".
         String cnpj = StringUtilsCustom.removeNonNumber(getCnpjEmitentePorFilial(filial));
         params.add("cnpj", cnpj);
         params.add("protocolo", dadosNota.getStr("protocolo"));
         params.add("numTransacao", dadosNota.getStr("numTransacao"));

         // The city query runs while "uf" still holds the value the caller passed. Only afterwards
         // are "uf" and "ufCidade" replaced by IBGE codes. "ufCidade" from the query must be a
         // value that TUf.fromValue accepts.
         params.copy(findOracle("consultar-cidade.sql", params));
         params.add("uf", uf.getIbgeCode());
         TUf ufCidade = TUf.fromValue(params.getStr("ufCidade"));
         params.add("ufCidade", ufCidade.getIbgeCode());
         params.add("ambiente", ambiente);

         // The converter builds the event from the enriched params, and validation runs before
         // anything is marshalled or signed.
         TEvento evento = encerramentoMdfeConverter.create(params, uf, recepcaoEvento);
         EncerramentoMdfeValidator.validar(evento);

         StringResult result = new StringResult();
         Marshaller marshaller = null;

         // The marshaller is passed in as null and only the filled result is used afterwards. A
         // PCFException here is not inside the send try, so it reaches the outer catch.
         marshaller = tranformarEmXml(evento, result, marshaller);

         log.debug("Assinando xml da MDFe {}", result.toString());
         // Signing returns a new StringResult holding the signed XML; the unsigned one is
         // discarded.
         result = assinar(filial, result);
         log.debug("Passou da assinatura do xml da MDFe");
         // The signed event, signature included, is the one kept in the proc record.
         evento = ((JAXBElement<TEvento>) context.createUnmarshaller().unmarshal(new StringSource(result.toString()))).getValue();

         TRetEvento retornoEvento = null;

         // Only a PCFException from sending or parsing gives this specific reply. Any other
         // exception falls through to the outer catch.
         try {
            retornoEvento = enviar(result.toString(), recepcaoEvento);
         } catch (PCFException e) {
            log.error(e.getModelError().getMessage(), e);
            return gerarXmlRetorno(
               new RespostaEncerramentoMdfe("N", "Erro no encerramento: " + e.getModelError().getMessage()));
         }

         try {
            // cStat is parsed as an int, so a non-numeric value throws NumberFormatException,
            // which the outer catch handles. Two status codes count as approval; a third marks a
            // duplicate.
            int status = Integer.parseInt(retornoEvento.getInfEvento().getCStat());
            boolean eventoAprovado =
               status == DocfiscalEnums.TipoSituacaoMdfe.ENCERRAMENTO_MDFE_HOMOLOGADO.getCodigo()
               || status == DocfiscalEnums.TipoSituacaoMdfe.EVENTO_REGISTRADO_VINCULADO.getCodigo();
            boolean duplicidadeEvento = status == DocfiscalEnums.TipoSituacaoMdfe.DUPLICIDADE_EVENTO.getCodigo();

            // For a duplicate, success depends on finding a closure event through the situation
            // query. If none is found, the reply carries this return's xMotivo.
            if (duplicidadeEvento) {
               boolean tratouDuplicidadeSucesso = tratarDuplicidadeEvento(chave, ambiente, uf, filial, params);

               if (!tratouDuplicidadeSucesso) {
                  throw new EncerramentoMdfeException(retornoEvento.getInfEvento().getXMotivo());
               }
            } else if (!eventoAprovado) {
               throw new EncerramentoMdfeException(retornoEvento.getInfEvento().getXMotivo());
            } else {
               tratarEventoAprovado(evento, retornoEvento, params);
            }
         } catch (EncerramentoMdfeException ex) {
            log.debug("ERRO:" + ex);
            return gerarXmlRetorno(ex.getRespostaManifestacaoDestinatario());
         }

         String xmlRetorno = gerarXmlRetorno(
            new RespostaEncerramentoMdfe("S", retornoEvento.getInfEvento().getXMotivo()));

         log.info("Retorno socket manifestação Winthor: " + xmlRetorno);
         return xmlRetorno;
      } catch (Exception e) {
         log.debug("ERRO:" + e.getMessage());
         return gerarXmlRetorno(new RespostaEncerramentoMdfe("N", "Erro no encerramento: " + e.getMessage()));
      }
   }

   /**
    * Persists an approved event: it first updates the database with the protocol number and
    * registration time, then writes the proc XML. If the file write fails after the update, the
    * caller still returns an "N" reply.
    */
   private void tratarEventoAprovado(TEvento evento, TRetEvento retornoEvento, Model params) {
      String chave = params.getStr("chave");
      log.debug("O evento de encerramento de {} foi aceito", chave);
      Model situacaoEncerramento = Models.newModel().copy(params)
         .add("protocoloEvento", retornoEvento.getInfEvento().getNProt())
         .add("dataHora", retornoEvento.getInfEvento().getDhRegEvento());

      atualizarSituacaoEncerramento(situacaoEncerramento);

      TProcEvento procEvento = new TProcEvento();
      procEvento.setEventoMDFe(evento);
      procEvento.setRetEventoMDFe(retornoEvento);
      procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
      procEvento.setVersao(evento.getVersao());
      String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
      // Files are grouped under the default folder by the CNPJ taken from the access key, in
      // MDFe/encerrados/.
      String dirEncerramento =
         configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(chave) + "/MDFe/encerrados/";
      log.debug("Gravando arquivo de encerramento em " + dirEncerramento + filename);
      String xmlEncerramento = getXmlString(new JAXBElement<>(procEventoQname, TProcEvento.class, procEvento));
      // A non-null return is treated as an error message and rethrown.
      String erroGravacao = FileUtil.writeAsString(new File(dirEncerramento + filename), xmlEncerramento);
      if (erroGravacao != null) {
         throw new RuntimeException(erroGravacao);
      }
   }

   /**
    * Looks through the proc events returned by the situation query and persists the first one
    * whose type is the closure code. It returns true after saving it, and false when the list
    * holds no closure event, including when the list is empty.
    */
   private boolean tratarDuplicidadeEvento(String chave, String ambiente, TUf estado, String filial, Model params) {
      log.debug("O evento para a MDF-e {} esta duplicado. Consultando situacao no SEFAZ", chave);
      // The query uses the same key, environment code, state and branch as the failed send.
      TRetConsSitMDFe retConsSit = mdConsultaChave.consultar(chave, ambiente, estado, filial);
      List<br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento> protocolosEventos =
         retConsSit.getProcEventoMDFe();
      for (br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento protocoloEvento : protocolosEventos) {
         br.com.miletix.docfiscal.domain.mdf.cons.sit.TEvento eventoMDFe = protocoloEvento.getEventoMDFe();
         // 110112 is the event type code for MDF-e closure
         boolean isEventoEncerramento =
            eventoMDFe.getInfEvento().getTpEvento().equals("110112");
         log.debug("Encontrado evento do tipo {}", eventoMDFe.getInfEvento().getTpEvento());

         if (isEventoEncerramento) {
            log.debug("Encontrado evento de encerramento.");
            br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento retornoEvento =
               protocoloEvento.getRetEventoMDFe();

            // Same database update as the approved path, but the protocol and registration time
            // come from the SEFAZ record of the earlier closure.
            Model situacaoEncerramento =
               Models.newModel().copy(params).add("protocoloEvento", retornoEvento.getInfEvento().getNProt())
                  .add("dataHora", retornoEvento.getInfEvento().getDhRegEvento());

            atualizarSituacaoEncerramento(situacaoEncerramento);

            br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento procEvento =
               new br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento();
            procEvento.setEventoMDFe(eventoMDFe);
            procEvento.setRetEventoMDFe(retornoEvento);
            procEvento.setIpTransmissor(StringUtilsCustom.removeNonNumber(configuracaoBs.meuIp()));
            String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.MDFE, chave);
            String dirEncerramento =
               configuracaoBs.getPastaPadrao() + "/" + NfeUtils.getCnpj(chave) + "/MDFe/encerrados/";
            log.debug("Gravando arquivo de encerramento em " + dirEncerramento + filename);
            JAXBElement<br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento> jaxBElement =
               new JAXBElement<br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento>(procEventoQname,
                  br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento.class, procEvento);
            String xmlEncerramento = getXmlStringConsSit(jaxBElement);
            String erroGravacao = FileUtil.writeAsString(new File(dirEncerramento + filename), xmlEncerramento);
            if (erroGravacao != null) {
               throw new RuntimeException(erroGravacao);
            }
            return true;
         }
      }

      return false;
   }

   /**
    * Wraps the signed XML in the mdfeDadosMsg tag with the endpoint's namespace, sends it, strips
    * the wrapping result tags from the reply and parses it. Parse failures surface as
    * PCFException.
    */
   private TRetEvento enviar(String xml, MdfeRecepcaoEvento mdfeRecepcao) {

      xml = XmlUtils.insertMdfeDadosMsgTag(xml, mdfeRecepcao.getHeaderXmlns());

      StringResult result = new StringResult();

      sefazRequest.execute(mdfeRecepcao, xml, result);

      String xmlResult = XmlUtils.remove2ResultTag(result.toString());

      log.info(xmlResult);

      return transformarEmTRetEvento(xmlResult);
   }

   /**
    * The unmarshaller may return either a JAXBElement or the bare object, depending on how the
    * type is mapped, so both forms are unwrapped. Encoding and JAXB failures are both turned into
    * PCFException.
    */
   private TRetEvento transformarEmTRetEvento(String xmlResult) {
      try {
         Object object =
            context.createUnmarshaller().unmarshal(new ByteArrayInputStream(xmlResult.getBytes("UTF-8")));
         if (object instanceof JAXBElement) {
            JAXBElement<TRetEvento> element = (JAXBElement<TRetEvento>) object;
            return element.getValue();
         }
         return (TRetEvento) object;
      } catch (JAXBException e) {
         throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
      } catch (UnsupportedEncodingException e) {
         throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e.getLocalizedMessage());
      }
   }

   /**
    * Cleans the MDF-e namespaces from the XML, then signs the infEvento element inside eventoMDFe
    * with the branch's certificate. Any failure is rethrown unchecked with the original message.
    */
   private StringResult assinar(String filial, StringResult result) {
      String xml = XmlUtils.removerNamespacesInvalidosMdfe(result.toString());
      result = new StringResult();

      try {
         certificadoBS.sign(xml, "eventoMDFe", "infEvento", result, filial, null);
      } catch (Exception e) {
         log.error(e.getMessage(), e);
         throw new RuntimeException(e.getMessage(), e);
      }
      return result;
   }

   private String getCnpjEmitentePorFilial(String filial) {
      return mdfeBs.getCnpjEmitentePorFilial(filial);
   }

   /**
    * Replaces the "dataHora" string in the given model with a Date before running the update.
    * Parsing reads only the leading yyyy-MM-ddTHH:mm:ss part and ignores any trailing offset text,
    * so the time is read in the JVM's default zone. A value that does not start with that pattern
    * raises a RuntimeException.
    */
   private void atualizarSituacaoEncerramento(Model situacaoEncerramento) {
      log.debug("Atualizando situacao da MDF-e de acordo com encerramento {}", situacaoEncerramento);
      String dataHora = situacaoEncerramento.getStr("dataHora");
      try {
         situacaoEncerramento.put("dataHora", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(dataHora));
      } catch (ParseException e) {
         throw new RuntimeException("Data hora encerramento inválido: " + dataHora);
      }
      changeAllOracle("atualizar-situacao-encerramento.sql", situacaoEncerramento);
   }

   /**
    * Builds the reply as "19|status|description"; for example, status "N" with "Erro no
    * encerramento: x" gives "19|N|Erro no encerramento: x".
    */
   private String gerarXmlRetorno(RespostaEncerramentoMdfe resposta) {
      return String.format("19|%s|%s", resposta.getStatus(), resposta.getDescricao());
   }

   private Model buscarDadosPorChaveMdfe(String chNFe) {
      return mdfeBs.buscarDadosPorChaveMdfe(chNFe);
   }

   /**
    * Upsert keyed by the transaction: if the count query returns 0, the row is inserted, and
    * otherwise the first matching row is updated.
    */
   public void salvarXml(Model model) {
      if (findOracle("obter-quantidade-xml-por-transacao-movimento.sql", model).getInt("quantidade")
         == 0) {
         addOracle("inserir-xml-por-transacao-movimento.sql", model);
      } else {
         changeFirstOracle("atualizar-xml-por-transacao-movimento.sql", model);
      }
   }

   private void salvarXmlNoBanco(String chave, String procXml) {
      Model model = buscarDadosPorChaveMdfe(chave);

      model.add("xmlmdfe", procXml);
      this.salvarXml(model);
   }

   /**
    * Wraps the event in the eventoMDFe element through the ObjectFactory and writes it as an
    * unindented fragment with no XML declaration. JAXB errors are logged and rethrown as
    * PCFException.
    */
   private Marshaller tranformarEmXml(TEvento lote, StringResult result, Marshaller marshaller) {
      try {
         marshaller = context.createMarshaller();
         marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.FALSE);
         marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);

         marshaller.marshal(new ObjectFactory().createEventoMDFe(lote), result);
      } catch (JAXBException e1) {
         log.error(e1.getMessage(), e1);
         throw new PCFException(ModelError.ERROR_NOT_EXPECTED, e1.getMessage());
      }

      return marshaller;
   }

   private br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento converterRetEvento(Element any) {
      br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento retEvento = null;
      try {
         retEvento =
            (br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento) context.createUnmarshaller()
               .unmarshal(any);
      } catch (JAXBException e) {
         log.error("Erro ao converter o infProt MDFe", e);
      }
      return retEvento;
   }

}

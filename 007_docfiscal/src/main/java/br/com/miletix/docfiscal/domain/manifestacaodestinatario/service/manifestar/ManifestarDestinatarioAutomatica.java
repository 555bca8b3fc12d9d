/*
 * Runs the automatic manifestation and download passes, one branch (filial) at a time. Both
 * methods walk the certificates returned by ConfiguracaoBs, skip a branch whose
 * MANIFESTAAUTOMATICO parameter reads "N", and fetch its pending NF-e keys from
 * ManifestacaoDestinatarioBs. When keys exist, they build a single Model holding all of that
 * branch's keys and hand it to either the manifestation service or the download service. The two
 * passes share only the injected beans, so they can be called in either order.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.bs.ManifestacaoDestinatarioBs;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download.DownloadNfeServiceRest;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ManifestarDestinatarioAutomatica {

    @Autowired
    private ManifestacaoDestinatarioBs mdeBs;

    @Autowired
    private ConfiguracaoBs config;

    @Autowired
    private ManifestarDestinatarioServiceRest manifestoService;

    @Autowired
    private DownloadNfeServiceRest downloadNfeService;

    private static final Logger log = LoggerFactory.getLogger(ManifestarDestinatarioAutomatica.class);

    /**
     * Sends one type-4 event per eligible branch, covering every key returned for it.
     */
    public void manifestarEventoAutomatico() {
        ListModel certificados = config.listarCertificado();
        for (Model certificado : certificados) {
            String codigoFilial = certificado.getStr("codfilial");

            // Verificar se esta configurada para manifestar automaticamente
            Model param = Models.newModel();
            param.add("nomeParametro", "MANIFESTAAUTOMATICO");
            param.add("codigoFilial", codigoFilial);

            Model retornoManifAutomatico = config.obterParamFilialComoVarchar2(param);

            // Only an exact "N" skips the branch; "S", any other value or a null result all go on
            // to process it.
            if ("N".equals(retornoManifAutomatico.getStr("resultado"))) {
                log.debug("Filial não esta configurada para manifestar automático! Código Filial: " + codigoFilial);
                continue;
            }

            // Chaves para o evento automático ao fornecedor
            ListModel chaves = mdeBs.listarChavesParaEventoFornecedorAutomatico(codigoFilial, true);

            log.debug("Chavesnfe:" + chaves);
            if (!CollectionUtils.isEmpty(chaves)) {
                List<String> chavesNfe = new ArrayList<String>();
                // The ambiente comes from the first row only, converted from its sigla to a code
                // string, so every row for the branch is taken to share one ambiente.
                String codigoAmbiente =
                        DocfiscalEnums.TipoAmbiente.obterPorSigla(chaves.get(0).getStr("ambiente")).getCodigoStr();
                // Keys are copied in query order, and duplicates are kept.
                for (Model chavenfe : chaves) {
                    chavesNfe.add(chavenfe.getStr("chavenfe"));
                }
                log.debug("Chavesnfe retorno:" + chavesNfe);
                log.debug("Manifestação automática para o evento, filial: " + codigoFilial);

                Model evento = Models.newModel();
                evento.add("ambiente", codigoAmbiente);
                evento.add("codigoFilial", codigoFilial);
                evento.add("cnpjEmitente", certificado.getStr("cnpjfilial"));
                // The event type is fixed at 4 for every automatic call from this method.
                evento.add("tipoEvento", 4);
                evento.add("chavesNfe", chavesNfe);
                evento.add("automatico", true);

                // Enviar Evento
                manifestoService.manifestar(evento);
            }
        }
    }

    /**
     * Repeats the same branch filter, but lists keys with the false flag and sends them to the
     * download service instead of the manifestation service.
     */
    public void downloadEventoAutomatico() {
        ListModel certificados = config.listarCertificado();
        for (Model certificado : certificados) {
            String codigoFilial = certificado.getStr("codfilial");

            // Verificar se esta configurada para manifestar automaticamente
            Model param = Models.newModel();
            param.add("nomeParametro", "MANIFESTAAUTOMATICO");
            param.add("codigoFilial", codigoFilial);

            Model retornoManifAutomatico = config.obterParamFilialComoVarchar2(param);

            if ("N".equals(retornoManifAutomatico.getStr("resultado"))) {
                log.debug("Filial não esta configurada para manifestar automático! Código Filial: " + codigoFilial);
                continue;
            }

            // The false flag yields the key list for downloading, which differs from the true list
            // used by manifestarEventoAutomatico.
            ListModel chaves = mdeBs.listarChavesParaEventoFornecedorAutomatico(codigoFilial, false);
            log.debug("Chavesnfe:" + chaves);
            if (!CollectionUtils.isEmpty(chaves)) {
                List<String> chavesNfe = new ArrayList<String>();
                String codigoAmbiente =
                        DocfiscalEnums.TipoAmbiente.obterPorSigla(chaves.get(0).getStr("ambiente")).getCodigoStr();
                for (Model chavenfe : chaves) {
                    chavesNfe.add(chavenfe.getStr("chavenfe"));
                }
                log.debug("Chavesnfe retorno:" + chavesNfe);
                log.debug("Manifestação automática para o download, filial: " + codigoFilial);

                Model evento = Models.newModel();
                evento.add("ambiente", codigoAmbiente);
                // The emitente UF is read from the first key only, via NfeUtils.getTuf. This is
                // safe to index because the isEmpty check guarantees at least one key.
                evento.add("ufEmitente", NfeUtils.getTuf(chavesNfe.get(0)));
                evento.add("codigoFilial", codigoFilial);
                evento.add("cnpjEmitente", certificado.getStr("cnpjfilial"));
                // This download request has no tipoEvento entry, unlike the manifestation request.
                evento.add("chavesNfe", chavesNfe);
                evento.add("automatico", true);

                // Enviar Download
                downloadNfeService.download(evento);
            }
        }
    }
}

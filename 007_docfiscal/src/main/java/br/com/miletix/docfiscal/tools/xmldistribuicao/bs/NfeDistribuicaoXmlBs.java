/*
 * Regenerates distribution XML for NF-e: it lists pending notes from Oracle, queries each key's
 * status through ServicoDeConsultaDeLote and stores the authorized XML under the note's
 * transaction number. StatusSefazUtils decides whether a status counts as approved or cancelled,
 * and only those notes are saved. For cancelled ones, each event of type "110111" is converted and
 * passed to NfeCancelamentoService before the receipt's protocol is rewritten from the stored
 * protocol number. Notes of filiais without a certificate are skipped, and any error is logged for
 * that note alone.
 */
package br.com.miletix.docfiscal.tools.xmldistribuicao.bs;

import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.cancelamento.nfe.NfeCancelamentoService;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.evento.canc.TRetEvento;
import br.com.miletix.docfiscal.domain.nf.consrec.TProtNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TProcEvento;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nfe.service.ServicoDeConsultaDeLote;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NfeDistribuicaoXmlBs extends BusinessService {

    @Autowired
    private ConfiguracaoBs configBs;
    @Autowired
    private ServicoDeConsultaDeLote consulta;
    @Autowired
    private NfeCancelamentoService cancelar;

    private static final Logger logger = LoggerFactory.getLogger(NfeDistribuicaoXmlBs.class);

    public ListModel obterDistribuicaoProcessar() {
        return listOracle("consulta-falta-distribuicao-nfe.sql", Models.newModel().add("qtdeDias", configBs.getQuantidadeDias()));
    }

    public synchronized void processar() {
        logger.debug("Buscando notas fiscais em XML de distribuição gerada");
        ListModel notas = obterDistribuicaoProcessar();
        logger.debug("Notas fiscais a processar distribuição: {}", notas.size());
        for (Model nota : notas) {
            Long numtransacao = nota.getLong("numtransacao");
            String chaveNfe = nota.getStr("chavenfe");
            String filial = nota.getStr("filial");
            Date dataEmissao = nota.getDate("dtemissao");
            // movimento is used only when a cancellation event is forwarded to
            // NfeCancelamentoService.
            Integer movimento = nota.getInt("movimento");

            if (configBs.filialTemCertificado(filial)) {
                try {
                    DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(nota.getStr("ambientenfe"));
                    // The environment comes from the note's ambientenfe column; the fourth
                    // argument is passed as null.
                    TRetConsSitNFe recibo = consulta.consultaChaveNfe(chaveNfe, tipoAmbiente, filial, null);
                    TProtNFe protNfe = new TProtNFe();
                    consulta.preencherProtNfe(protNfe, recibo);
                    // There is no early continue as in the CT-e flow: a note that is neither
                    // approved nor cancelled falls through and nothing is saved.
                    if (StatusSefazUtils.nfeAprovada(recibo.getCStat())
                            || StatusSefazUtils.nfeCancelada(recibo.getCStat())) {
                        if (StatusSefazUtils.nfeCancelada(recibo.getCStat())) {
                            List<TProcEvento> eventos = recibo.getProcEventoNFe();
                            if (eventos != null) {
                                for (TProcEvento evento : eventos) {
                                    if ("110111".equals(evento.getRetEvento().getInfEvento().getTpEvento())) {
                                        // The event Id passed on comes from the sent event
                                        // (getEvento), not from the return; the filial, movimento
                                        // and transaction number identify the note.
                                        cancelar.atualizarStatusCancelamento(preencherRetEvento(evento.getRetEvento()), evento.getEvento().getInfEvento().getId(), filial, movimento, nota.getLong("numtransacao"));
                                        logger.debug("Arquivo de distribição de cancelamento da chave NF-e {} gerada com sucesso", chaveNfe);
                                    }
                                }
                                // Runs once after the loop, and only when the event list is not
                                // null.
                                atualizarReciboAutorizado(nota, recibo);
                            }
                        }
                        // Saves protNfe, which was filled from the answer before the status
                        // checks, keyed by transaction number, emission date and filial.
                        consulta.salvarXmlAutorizado(numtransacao, protNfe, dataEmissao, filial);
                    }
                } catch (Exception ex) {
                    logger.error("Erro ao gerar distribição da chave NF-e: " + chaveNfe, ex);
                }
            }
        }
    }

    /**
     * Builds a cancellation-package TRetEvento, the type atualizarStatusCancelamento takes, from
     * the status-query one by copying each infEvento field, including the destination CNPJ, CPF
     * and e-mail that the CT-e copy lacks.
     */
    private TRetEvento preencherRetEvento(br.com.miletix.docfiscal.domain.nf.conssit.TRetEvento retEvento) {
        TRetEvento novoRetEvento = new TRetEvento();

        novoRetEvento.setInfEvento(new TRetEvento.InfEvento());
        novoRetEvento.setVersao(retEvento.getVersao());
        novoRetEvento.getInfEvento().setChNFe(retEvento.getInfEvento().getChNFe());
        novoRetEvento.getInfEvento().setCNPJDest(retEvento.getInfEvento().getCNPJDest());
        novoRetEvento.getInfEvento().setCOrgao(retEvento.getInfEvento().getCOrgao());
        novoRetEvento.getInfEvento().setCPFDest(retEvento.getInfEvento().getCPFDest());
        novoRetEvento.getInfEvento().setCStat(retEvento.getInfEvento().getCStat());
        novoRetEvento.getInfEvento().setDhRegEvento(retEvento.getInfEvento().getDhRegEvento());
        novoRetEvento.getInfEvento().setEmailDest(retEvento.getInfEvento().getEmailDest());
        novoRetEvento.getInfEvento().setId(retEvento.getInfEvento().getId());
        novoRetEvento.getInfEvento().setNProt(retEvento.getInfEvento().getNProt());
        novoRetEvento.getInfEvento().setNSeqEvento(retEvento.getInfEvento().getNSeqEvento());
        novoRetEvento.getInfEvento().setTpAmb(retEvento.getInfEvento().getTpAmb());
        novoRetEvento.getInfEvento().setTpEvento(retEvento.getInfEvento().getTpEvento());
        novoRetEvento.getInfEvento().setVerAplic(retEvento.getInfEvento().getVerAplic());
        novoRetEvento.getInfEvento().setXEvento(retEvento.getInfEvento().getXEvento());
        novoRetEvento.getInfEvento().setXMotivo(retEvento.getInfEvento().getXMotivo());

        return novoRetEvento;
    }

    /**
     * Rewrites the receipt's protocol in place with the note's protocolonfe value, the authorized
     * NF-e status code and a fixed reason. A receipt without protNFe throws, and the catch in
     * processar logs it and skips the save.
     */
    private void atualizarReciboAutorizado(Model nota, TRetConsSitNFe recibo) {
        final String MOTIVO = "Autorizado o uso da NF-e";

        recibo.getProtNFe().getInfProt().setNProt(nota.getStr("protocolonfe"));
        recibo.getProtNFe().getInfProt().setCStat(DocfiscalEnums.TipoSituacaoNfe.AUTORIZADO_USO.toString());
        recibo.getProtNFe().getInfProt().setXMotivo(MOTIVO);
    }
}

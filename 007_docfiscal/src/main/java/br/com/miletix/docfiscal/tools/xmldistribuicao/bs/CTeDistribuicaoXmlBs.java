/*
 * Regenerates distribution XML for CT-e: it lists pending documents from Oracle, queries each
 * key's status through ReciboConhecimentoTransporteBs and saves the protocol file. Only documents
 * authorized or with cancellation approved get a file. For cancelled ones, each returned event of
 * type "110111" is first converted and handed to CteCancelamentoService, then the receipt's
 * protocol is rewritten from the stored protocol number. Documents of filiais without a
 * certificate are skipped, and errors are logged per document.
 */
package br.com.miletix.docfiscal.tools.xmldistribuicao.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.cancelamento.cte.CteCancelamentoService;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ReciboConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TProtCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TProcEvento;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.ct.evento.canc.TRetEvento;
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
public class CTeDistribuicaoXmlBs extends BusinessService {

    @Autowired
    private ConfiguracaoBs configBs;
    @Autowired
    private ReciboConhecimentoTransporteBs consulta;
    @Autowired
    private CteCancelamentoService cancelar;

    private static final Logger logger = LoggerFactory.getLogger(CTeDistribuicaoXmlBs.class);

    public ListModel obterDistribuicaoProcessar() {
        return listOracle("consulta-falta-distribuicao-cte.sql", Models.newModel().add("qtdeDias", configBs.getQuantidadeDias()));
    }

    public synchronized void processar() {
        logger.debug("Buscando notas fiscais de conhecimento de transporte em XML de distribuição gerada");
        ListModel ctes = obterDistribuicaoProcessar();
        logger.debug("Notas fiscais a processar distribuição: {}", ctes.size());
        for (Model cte : ctes) {
            String chaveCte = cte.getStr("chavecte");
            String filial = cte.getStr("filial");
            // uf holds a numeric code parsed with Integer.parseInt and mapped by TUf.getByCode;
            // this line sits before the try, so a non-numeric value throws out of processar and
            // ends the run for all later documents.
            TUf uf = TUf.getByCode(Integer.parseInt(cte.getStr("uf")));
            Date dataEmissao = cte.getDate("dtemissao");

            if (configBs.filialTemCertificado(filial)) {
                try {
                    // The status is queried in the environment stored on the row, looked up from
                    // the ambientecte code.
                    DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(cte.getStr("ambientecte"));
                    TRetConsSitCTe recibo = consulta.consultarChaveCte(chaveCte, tipoAmbiente, uf, filial);
					TProtCTe protCte = new TProtCTe();
					// protCte is filled from the answer right away; it is the object saved further
					// down.
					consulta.preencherProtCte(protCte, recibo);
                    // Any status other than the two accepted ones is logged and skipped, with no
                    // file saved.
                    if (!DocfiscalEnums.TipoSituacaoCte.AUTORIZADO_USO.toString().equals(recibo.getCStat())
							&& !DocfiscalEnums.TipoSituacaoCte.CANCELAMENTO_HOMOLOGADO.toString().equals(recibo.getCStat())) {
						logger.debug("Situação da chave CT-e {} difere de autorizado: {}", chaveCte, recibo.getCStat());
						continue;
					}

					if (DocfiscalEnums.TipoSituacaoCte.CANCELAMENTO_HOMOLOGADO.toString().equals(recibo.getCStat())) {
						List<TProcEvento> eventos = recibo.getProcEventoCTe();
						if (eventos != null) {
							for (TProcEvento evento : eventos) {
								if ("110111".equals(evento.getRetEventoCTe().getInfEvento().getTpEvento())) {
									// The event Id is taken from the returned event's infEvento,
									// and the environment is passed in the enum's string form.
									cancelar.atualizarStatusCancelamento(preencherRetEvento(evento.getRetEventoCTe()), evento.getRetEventoCTe().getInfEvento().getId(), tipoAmbiente.toString(), chaveCte, uf, filial);
									logger.debug("Arquivo de distribição de cancelamento da chave CT-e {} gerada com sucesso", chaveCte);
								}
							}
							// Runs once after all events, and only when the event list is not
							// null, so a cancelled document with no event list skips it.
							atualizarReciboAutorizado(cte, recibo);
						}
					}
					consulta.salvarArquivo(protCte, dataEmissao, filial);
					logger.debug("Arquivo de distribição da chave CT-e {} gerada com sucesso", chaveCte);
                } catch (Exception ex) {
                    logger.error("Erro ao gerar distribição da chave CT-e: " + chaveCte, ex);
                }
			}
        }
    }
	
	/**
	 * Copies every infEvento field one by one from the status-query TRetEvento into the
	 * cancellation package's TRetEvento, the type atualizarStatusCancelamento receives; the two
	 * classes share field names but are distinct types.
	 */
	private TRetEvento preencherRetEvento(br.com.miletix.docfiscal.domain.ct.cons.sit.TRetEvento retEvento) {
		
		TRetEvento novoRetEvento = new TRetEvento();
        novoRetEvento.setInfEvento(new TRetEvento.InfEvento());
        novoRetEvento.setVersao(retEvento.getVersao());
        novoRetEvento.getInfEvento().setChCTe(retEvento.getInfEvento().getChCTe());
        novoRetEvento.getInfEvento().setCOrgao(retEvento.getInfEvento().getCOrgao());
        novoRetEvento.getInfEvento().setCStat(retEvento.getInfEvento().getCStat());
		novoRetEvento.getInfEvento().setDhRegEvento(retEvento.getInfEvento().getDhRegEvento());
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
	 * Overwrites the receipt's protocol in place with the row's protocolocte value, the authorized
	 * status code and a fixed reason. If recibo has no protCTe, the NullPointerException is caught
	 * in processar and no file is saved for that document.
	 */
	private void atualizarReciboAutorizado(Model nota, TRetConsSitCTe recibo) {
		final String MOTIVO = "Autorizado o uso do CT-e";
	       
        recibo.getProtCTe().getInfProt().setNProt(nota.getStr("protocolocte"));
        recibo.getProtCTe().getInfProt().setCStat(DocfiscalEnums.TipoSituacaoCte.AUTORIZADO_USO.toString());
        recibo.getProtCTe().getInfProt().setXMotivo(MOTIVO);
	}
}

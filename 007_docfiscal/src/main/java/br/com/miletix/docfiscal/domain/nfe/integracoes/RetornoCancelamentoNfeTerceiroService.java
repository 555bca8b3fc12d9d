/*
 * Records an NF-e cancellation done by an outside server. processarCancelamentoNfeTerceiros
 * applies the same required-field checks and transaction lookup as the authorization service. It
 * then accepts only the two homologated cancellation statuses; any other status returns a failed
 * result without storing anything. For an accepted status, the cancellation XML is saved to the
 * database and then to disk, and success is returned.
 */
package br.com.miletix.docfiscal.domain.nfe.integracoes;

import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocFiscalUtils;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.Model;

import java.io.File;
import java.nio.charset.Charset;

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RetornoCancelamentoNfeTerceiroService {

    @Autowired
    private ConfiguracaoBs config;
    @Autowired
    private NfeBs nfebs;

    private static final Logger log = LoggerFactory.getLogger(RetornoCancelamentoNfeTerceiroService.class);

    /**
     * Metodo que faz o tratamento para o cancelamentoComTerceiros.
     *
     * @param params os parametros de entrada, com o xml de distribuicao do cancelamento
     */
    public RetornoServicoTerceiros processarCancelamentoNfeTerceiros(ParamEntradaServicosTerceiros params) {
        DocfiscalEnums.TipoNf tipoNf = null;
        Long transacaoNfTerceiro = null;
        String chaveNfe = null;
        String situacaonfe = null;
        String xml = null;
        RetornoServicoTerceiros out = new RetornoServicoTerceiros();
        try {
            // Exceptions raised between here and the transaction lookup are caught below and
            // returned as a failed result carrying the exception message.
            tipoNf = DocfiscalEnums.TipoNf.get(params.getTipoMovimento());
            chaveNfe = params.getChavenfe();
            situacaonfe = params.getCodigoStatus();
            xml = params.getXml();

            // Checks run in the order type, key, status, XML, and the first missing value ends the
            // call with its own message.
            if (StringUtilsCustom.isEmpty(tipoNf)) {
                out.setSucesso(false);
                out.setMensagem("Não informado tipo da nota(E=entrada/ S=saida)!");
                return out;
            }

            if (StringUtilsCustom.isEmpty(chaveNfe)) {
                out.setSucesso(false);
                out.setMensagem("Não foi informada a chave da nota!");
                return out;
            }

            if (StringUtilsCustom.isEmpty(situacaonfe)) {
                out.setSucesso(false);
                out.setMensagem("Não informado o código do status da nota!");
                return out;
            }

            if (StringUtilsCustom.isEmpty(xml)) {
                out.setSucesso(false);
                out.setMensagem("XML de distribuição do cancelamento não foi enviado!");
                return out;
            }

            // Only SAIDA uses the outgoing lookup; any other type uses the incoming one.
            if (tipoNf.equals(DocfiscalEnums.TipoNf.SAIDA)){
                transacaoNfTerceiro = nfebs.obterTransacaoSaida(chaveNfe);
            } else {
                transacaoNfTerceiro = nfebs.obterTransacaoEntrada(chaveNfe);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            out.setSucesso(false);
            out.setMensagem(e.getMessage());
            return out;
        }

        // Both enum constants are compared by their toString text against the received status, so
        // the status must match that text exactly.
        if (!DocfiscalEnums.TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO.toString().equals(situacaonfe) && !DocfiscalEnums.TipoSituacaoNfe.CANCELAMENTO_HOMOLOGADO_FORA_PRAZO.toString().equals(situacaonfe)) {
            log.debug("Utiliza Servidor NFe de Terceiros, e houve solicitação de cancelamento com status diferente de 101 e 151. Nada será feito. Transação: " + transacaoNfTerceiro + " - status: " + situacaonfe);
            out.setSucesso(false);
            out.setMensagem("Nota fiscal com status diferente de 101 e 151. NFe não cancelada!");
            return out;
        }


        // The file name follows the same naming rule as the authorized XML and depends only on the
        // note key; the cancellation copy is kept apart by its own folder.
        String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.NFE, chaveNfe);
        log.debug("(Terceiros)Gerando arquivo de distribuição do cancelamento no banco de dados");
        // These saves are outside the try, unlike the database save in the authorization flow. A
        // database or disk failure here reaches the caller, and a database failure also stops the
        // disk write.
        salvarXmlNoBanco(chaveNfe, xml, transacaoNfTerceiro);
        log.debug("(Terceiros)Gerando arquivo de distribuição do cancelamento no disco");
        salvarXmlNoDisco(chaveNfe, filename, xml);

        out.setSucesso(true);
        out.setMensagem("Processo de cancelamento executado com sucesso!");
        return out;

    }


    private void salvarXmlNoDisco(String chaveNFe, String fileName, String procXml) {
        StringBuffer diretorio = new StringBuffer(config.getPastaPadrao());
        // The folder is the base folder, then the CNPJ from the key, then
        // NFe/terceiros/cancelamento/distribuicao/.
        diretorio.append("/").append(NfeUtils.getCnpj(chaveNFe)).append("/NFe/terceiros/cancelamento/distribuicao/");
        // The XML text is written as received; a write error is raised as an exception.
        String erro = FileUtil.writeAsString(new File(new File(diretorio.toString()), fileName), procXml);
        if (erro != null) {
            throw new IllegalStateException(erro);
        }
    }

    private void salvarXmlNoBanco(String chave, String procXml, Long numtransacao) {
        Model model = nfebs.buscarDadosPorChaveNfe(chave, numtransacao);
        // The record gains numTransacao with the same value as numtransvenda, plus the XML under
        // xmlnfecancelamento, before salvarXml stores it.
        nfebs.salvarXml(model.add("numTransacao", model.getLong("numtransvenda")).
                add("xmlnfecancelamento", procXml));
    }
}

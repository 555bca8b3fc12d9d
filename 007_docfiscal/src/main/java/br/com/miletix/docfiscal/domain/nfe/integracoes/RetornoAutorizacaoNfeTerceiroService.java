/*
 * Records the outcome of an NF-e authorization done by an outside server.
 * processarAutorizacaNfeTerceiros validates the input and resolves the local transaction from the
 * note key by movement type. For the authorized status it stores the distribution XML, database
 * first and then disk; for any other status it saves that status and writes a processing log
 * entry. Validation and lookup failures come back as an unsuccessful RetornoServicoTerceiros
 * rather than an exception. ConfiguracaoBs supplies the base folder for the disk copy, and NfeBs
 * performs the lookups and writes.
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

import org.aspectj.util.FileUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RetornoAutorizacaoNfeTerceiroService {

    @Autowired
    private ConfiguracaoBs config;
    @Autowired
    private NfeBs nfebs;

    private static final Logger log = LoggerFactory.getLogger(RetornoAutorizacaoNfeTerceiroService.class);

    /**
     * Metodo que irá processar a autorizacao da Nfe computada em terceiros.
     *
     *
     */
    public RetornoServicoTerceiros processarAutorizacaNfeTerceiros(ParamEntradaServicosTerceiros params) {
        DocfiscalEnums.TipoNf tipoNf = null;
        Long transacaoNfTerceiro = null;
        String chaveNfe = null;
        String situacaonfe = null;
        String xml = null;
        RetornoServicoTerceiros out = new RetornoServicoTerceiros();

        try {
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
                out.setMensagem("XML de distribuição não foi enviado!");
                return out;
            }

            // SAIDA uses the outgoing-transaction lookup; every other tipoNf uses the incoming
            // one.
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

        // From here on the code is outside the try, so an exception while saving reaches the
        // caller instead of becoming a failed result.
        if (DocfiscalEnums.TipoSituacaoNfe.AUTORIZADO_USO.toString().equals(situacaonfe)) {
            salvarXmlAutorizado(transacaoNfTerceiro, xml, chaveNfe);
        } else {
            nfebs.salvarStatusEnvio(tipoNf, null, null, null, transacaoNfTerceiro, situacaonfe, params.getChavenfe(), null, null, null, null, null, null);
            nfebs.gerarLogProcessamentoNfe(transacaoNfTerceiro, tipoNf, "Utiliza Servidor NFe de Terceiros. Nota Fiscal aprovada localmente.");
        }

        // Success is reported once either branch finishes. A database save failure is caught
        // inside salvarXmlNoBanco and does not change this result.
        out.setSucesso(true);
        out.setMensagem("Processo de autorização executado com sucesso!");
        return out;

    }

    public void salvarXmlAutorizado(Long numTransacao, String procXml, String chavenfe) {
        String filename = DocFiscalUtils.obterPadraoNomeXml(DocfiscalEnums.TipoServico.NFE, chavenfe);
        log.debug("(Terceiros)Gerando arquivo de distribuição no banco de dados");
        // The database copy is written before the disk copy; a database failure is only logged, so
        // the disk write still runs.
        salvarXmlNoBanco(chavenfe, procXml, numTransacao);
        log.debug("(Terceiros)Gerando arquivo de distribuição no disco");
        salvarXmlNoDisco(chavenfe, filename, procXml);
    }

    private void salvarXmlNoBanco(String chave, String procXml, Long numTransacao) {
        String movimento = null;
        try {
            Model model = nfebs.buscarDadosPorChaveNfe(chave, numTransacao);
            // The record's numtransvenda entry is re-keyed as numTransacao before the XML is
            // attached and saved.
            model.replaceKey("numtransvenda", "numTransacao");
            model.add("xmlnfe", procXml); // gravar o proc protNFe
            // movimento is read before salvarXml so that the catch block can tag the processing
            // log with the note type.
            movimento = model.getStr("movimento");
            nfebs.salvarXml(model);
        } catch (Exception e) {
            nfebs.gerarLogProcessamentoNfe(numTransacao, DocfiscalEnums.TipoNf.get(movimento), "(Terceiros)Ocorreu um erro ao gravar arquivo de distribuição no bando de dados: " + e.getLocalizedMessage());
            log.error("(Terceiros)Erro ao salvar xml no banco: {}", e);
        }
    }

    private void salvarXmlNoDisco(String chave, String filename, String procXml) {
        StringBuffer diretorio = new StringBuffer(config.getPastaPadrao());
        // The path is the configured base folder, then the CNPJ taken from the key, then
        // NFe/terceiros/distribuicao/.
        diretorio.append("/").append(NfeUtils.getCnpj(chave)).append("/NFe/terceiros/distribuicao/");
        String erro = FileUtil.writeAsString(new File(new File(diretorio.toString()), filename), procXml);
        // A non-null result from writeAsString is treated as a failed write and raised as an
        // IllegalStateException.
        if (erro != null) {
            throw new IllegalStateException("(Terceiros)Erro ao gravar arquivo de distribuição no disco: " + erro);
        }
    }
}

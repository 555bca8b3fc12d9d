/*
 * Maps the numeric service codes received over the socket to the ServiceInfo class that handles
 * each one. SocketDataExtractor calls getServico reflectively with the first request field, then
 * looks up the returned entry's getService class as a Spring bean. Entries with a null class make
 * the extractor return null, so requests for those codes get no service object.
 */
package br.com.miletix.docfiscal.domain.nfe.socket;

import br.com.miletix.docfiscal.domain.cancelamento.cte.CancelamentoCteInfo;
import br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento.CancelamentoMdfeInfo;
import br.com.miletix.docfiscal.domain.cancelamento.nfe.CancelamentoNfeInfo;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.prestdesacordo.PrestacaoDesacordoCteInfo;
import br.com.miletix.docfiscal.domain.inutilizacao.cte.InutilizacaoCteInfo;
import br.com.miletix.docfiscal.domain.inutilizacao.nfe.InutilizacaoNfeInfo;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar.ConsultarNfesDestinadasInfo;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download.DownloadNfeInfo;
import br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar.ManifestarMDeInfo;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.encerramento.EncerramentoMdfeInfo;
import br.com.miletix.docfiscal.domain.nfe.consultacadastro.ConsultaCadastroContribuinteInfo;
import br.com.miletix.docfiscal.domain.nfe.consultarnota.ConsultarNfeInfo;
import br.com.miletix.docfiscal.domain.nfe.epec.EnvioEpecInfo;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.HasCodigo;

public enum TiposServico implements HasCodigo, HasService {
    /**
     * getServico passes the parsed code to EnumUtils.getFromCodigo, so the codes and not the
     * declaration order identify entries. No entry uses code 6 or any code above 22.
     */
    STATUS_SERVICOS(0, null),
    CANCELAR_NFE(1, CancelamentoNfeInfo.class),
    CONSULTAR_NFE(2, ConsultarNfeInfo.class),
    INUTILIZAR_NUMEROS_NFE(3, InutilizacaoNfeInfo.class),
    CONSULTAR_STATUS_SEFAZ_NFE(4, null),
    FINALIZAR_SERVICO_NFE(5, null),
    CONSULTAR_CONTRIBUINTE_NFE(7, ConsultaCadastroContribuinteInfo.class),
    ENVIAR_NFE_EPEC(21, EnvioEpecInfo.class),
    CONSULTAR_CTE(8, null),
    CANCELAR_CTE(9, CancelamentoCteInfo.class),
    INUTILIZAR_NUMEROS_CTE(10, InutilizacaoCteInfo.class),
    CONSULTAR_STATUS_SEFAZ_CTE(11, null),
    FINALIZAR_SERVICO_CTE(12, null),
    CONSULTAR_CONTRIBUINTE_CTE(13, null),
    DESACORDO_CTE(22, PrestacaoDesacordoCteInfo.class),
    FINALIZAR_SERVICO(14, null),
    /**
     * Code 15 resolves to the same class as code 7.
     */
    CONSULTAR_CONTRIBUINTE_NFE2(15, ConsultaCadastroContribuinteInfo.class),
    CONSULTAR_NFE_DESTINADAS(16, ConsultarNfesDestinadasInfo.class),
    MANIFESTAR_DESTINATARIO(17, ManifestarMDeInfo.class),
    DOWNLOAD_XML_NFE(18, DownloadNfeInfo.class),
    ENCERRAR_MDFE(19, EncerramentoMdfeInfo.class),
    CANCELAR_MDFE(20, CancelamentoMdfeInfo.class);

    private Class<? extends ServiceInfo> service;
    private int codigo;

    private TiposServico(int codigo, Class<? extends ServiceInfo> service) {
        this.service = service;
        this.codigo = codigo;
    }

    @Override
    public int getCodigo() {
        return codigo;
    }

    @Override
    public <T extends ServiceInfo> Class<T> getService() {
        // The double cast lets one field typed Class<? extends ServiceInfo> satisfy the generic
        // signature; the caller's T is not checked here.
        return (Class<T>) (Class) this.service;
    }

    public static TiposServico getServico(String identificador) {
        // A non-numeric identifier makes parseInt throw NumberFormatException, which reaches
        // SocketDataExtractor wrapped in an InvocationTargetException.
        int servico = Integer.parseInt(identificador);
        return EnumUtils.getFromCodigo(TiposServico.values(), servico);
    }

}

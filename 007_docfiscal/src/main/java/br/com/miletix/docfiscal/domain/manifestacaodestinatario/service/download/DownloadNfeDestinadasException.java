/*
 * Unchecked error that carries one StatusErroDownloadNfe and builds its message from that status's
 * code and text, e.g. "99966 - NAO FOI ENCONTRADO NENHUMA NF-E PARA DOWNLOAD".
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.download;

public class DownloadNfeDestinadasException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The status is kept so callers can read the code and the text separately when they build a
     * response.
     */
    private StatusErroDownloadNfe erro;

    public DownloadNfeDestinadasException(StatusErroDownloadNfe erro){
        super(String.format("%s - %s", erro.getCodigo(), erro.getMensagem()));
        this.erro = erro;
    }

    public StatusErroDownloadNfe getErro() {
        return this.erro; 
    }

}

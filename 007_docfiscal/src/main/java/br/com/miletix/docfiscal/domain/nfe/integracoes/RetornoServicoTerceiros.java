package br.com.miletix.docfiscal.domain.nfe.integracoes;

/**
 * Resposta (JSON) dos serviços de retorno de autorização e cancelamento executados em terceiros.
 */
public class RetornoServicoTerceiros {

    private boolean sucesso;
    private String mensagem;

    public boolean isSucesso() {
        return sucesso;
    }

    public void setSucesso(boolean sucesso) {
        this.sucesso = sucesso;
    }

    public String getMensagem() {
        return mensagem;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }
}

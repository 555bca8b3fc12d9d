package br.com.miletix.autenticador.frontoffice.framework.utils;

/**
 * <b>ServicePath.java</b>
 * <p/>
 * Enum responsável por concentrar as URLs auxiliares de consumo de serviços.
 */
public enum ServicePath {
    //region BACKOFFICE
    /**
     * Retorna os dados(IP, porta, usuário, senha e nome de banco) de um determiando autenticador que está tentando acessar e PCServer.
     */
    OBTER_CONFIGURACAO_BANCO_PCSERVER("/configuracao/obterConfiguracaoBanco"),

    /**
     * Retorna a configuração de proxy do PCServer.
     */
    OBTER_CONFIGURACAO_PROXY_PCSERVER("/configuracao/obterConfiguracaoProxy"),

    /**
     * Retorna os dados cadastrais (senha, versão e dados da MV) de um determiando autenticador que está tentando acessar e BackOffice.
     */
    OBTER_DADOS_POR_CLIENTE_BACKOFFICE("/licenca/dados"),

    /**
     * Retorna os dados cadastrais (senha, versão e dados da MV) de um determiando autenticador que está tentando acessar e BackOffice  multi versão.
     */
    OBTER_DADOS_POR_CLIENTE_BACKOFFICE_V2("/licenca/v2/dados"),

    /**
     * Retorna os dados do autenticador antigo (IP, senha, banco etc.) quando é feita migração de versão do Autenticador.
     */
    OBTER_DADOS_AUTENTICADOR_ANTIGO_V2_BACKOFFICE("/licenca/v2/autenticadorAntigo"),

    /**
     * Verifica o status do serviço no BackOffice.
     */
    STATUS_BACKOFFICE("/configuracao/status"),

    /**
     * Verifica o status do serviço no PCSERVER.
     */
    STATUS_PCSERVER("/configuracao/status"),

    /**
     * Serviço solicitado pelo AUTENTICADOR para baixar a atualização do Schema do banco.
     */
    BUSCAR_ATUALIZACAO_SCHEMA_BACKOFFICE("/schema/buscarAtualizacaoSchema"),

    /**
     * Obtem o aplicativo compactado.
     */
    OBTER_APLICATIVO_COMPACTADO_BACKOFFICE("/aplicativo/obterAplicativo"),

    /**
     * Consulta os aplicativos que o cliente está disponível para baixar.
     */
    CONSULTAR_APLICATIVOS_DISPONIVEIS_BACKOFFICE("/aplicativo/obterAplicativosDisponiveis"),

    /**
     * Verifica a periodicidade de atualizações do PCPAF.
     */
    CONSULTAR_PERIODICIDADE_APLICATIVO_BACKOFFICE("/periodicidade/consultarPeriodicidadeAplicativo"),

    /**
     * Verifica a periodicidade de recall do PCServer.
     */
    CONSULTAR_PERIODICIDADE_RECALL_BACKOFFICE("/periodicidade/recall"),

    /**
     * Atualiza as aplicações no PCServer.
     */
    ATUALIZAR_APLICACOES_PCSERVER("/servicoAtualizacao/atualizarAplicacoes"),

    /**
     * Registra a atualização do aplicativo no Backoffice.
     */
    REGISTRAR_ATUALIZAZAO_DLL_BACKOFFICE("/aplicativo/registrarAtualizacaoLog"),

    /**
     * Notifica as filiais no BackOffice.
     */
    NOTIFICAR_FILIAIS_BACKOFFICE("/cliente/notificarFiliais"),

    /**
     * Enviar o problema que o cliente esteja enfrentando para o Backoffice atualizar o status do problema.
     */
    NOTIFICA_PROBLEMA_BACKOFFICE("/evento/notificarProblema"),

    /**
     * Lista as notificações do BackOffice.
     */
    LISTAR_NOTIFICACOES_BACKOFFICE("/notificacao/listarNotificacoes"),

    /**
     * Obtém as URLs do Proxy.
     */
    URLS_PCSISTEMA_BACKOFFICE("/proxy/urls"),
    //endregion

    //region DOCFISCAL

    /**
     * Retorna as configurações de um determinado DocFiscal.
     */
    OBTER_CONFIGURACAO_DOCFISCAL("/configuracao/obterConfiguracoes"),

    /**
     * Retorna as informacoes de conexão com o banco de dados.
     */
    OBTER_CONFIGURACAO_BANCO_DOCFISCAL("/configuracao/buscarConfiguracoesBancoDados"),

    /**
     * Retorna os dados de configuração de proxy do DocFiscal.
     */
    OBTER_CONFIGURACAO_PROXY_DOCFISCAL("/configuracao/obterConfiguracoes"),
    //endregion

    //region TELEMETRIA

    /**
     * Envia as informações para a telemetria.
     */
    ENVIAR_DADOS_TELEMETRIA("/telemetria");
    //endregion

    /**
     * Caminho auxiliar para consumo de determinado serviço.
     */
    private String serviceMethod;

    /**
     * Construtor.
     *
     * @param method Caminho do serviço.
     */
    ServicePath(final String method) {
        serviceMethod = method;
    }

    /**
     * Obtém o caminho do serviço.
     *
     * @return String contendo o caminho
     */
    public String getValue() {
        // Values are not unique. STATUS_BACKOFFICE and STATUS_PCSERVER share
        // "/configuracao/status", and OBTER_CONFIGURACAO_DOCFISCAL and
        // OBTER_CONFIGURACAO_PROXY_DOCFISCAL share "/configuracao/obterConfiguracoes". The base
        // address alone decides which service answers, so a path cannot be mapped back to a single
        // constant; look constants up by name.
        return this.serviceMethod;
    }
}

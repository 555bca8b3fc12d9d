package br.com.miletix.autenticador.frontoffice.domain.comunicacao;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.domain.model.FiliaisCliente;
import br.com.miletix.autenticador.domain.model.Problema;
import br.com.miletix.autenticador.domain.model.db.DadosAutenticadorAntigo;
import br.com.miletix.autenticador.domain.model.db.DadosCliente;
import br.com.miletix.autenticador.domain.model.notificacao.Notificacao;
import br.com.miletix.autenticador.domain.model.schema.Schema;
import br.com.miletix.autenticador.domain.model.schema.TipoSchema;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.conectividade.ServerUrlRepository;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.proxy.ProxyRepository;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.DataLogLicenseServer;
import br.com.miletix.autenticador.frontoffice.framework.exception.AutenticadorException;
import br.com.miletix.autenticador.frontoffice.framework.request.HttpClientRequest;
import br.com.miletix.autenticador.frontoffice.framework.request.HttpClientTemplatePost;
import br.com.miletix.autenticador.frontoffice.framework.utils.ProxyInfo;
import br.com.miletix.autenticador.frontoffice.framework.utils.ServicePath;
import br.com.miletix.autenticador.frontoffice.framework.utils.URL;
import br.com.miletix.autenticador.frontoffice.framework.utils.ZipUtil;
import br.com.miletix.autenticador.frontoffice.shared.model.Banco;
import br.com.miletix.autenticador.frontoffice.shared.model.BancoTipoServico;
import br.com.miletix.autenticador.frontoffice.shared.model.Proxy;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Every call the autenticador makes to another server: the back-office (licence, schema,
 * applications, periodicity, notices, problems, branches, URL list), the telemetry server, the
 * host (PCServer) and DocFiscal. Requests are JSON POSTs through {@link HttpClientRequest}; the
 * back-office is tried at the stored service URLs first, then at the default address.
 */
@Service
public class ComunicacaoBs {

    private static final Logger LOGGER = LoggerFactory.getLogger(ComunicacaoBs.class);

    private static final String PROXY_ENDERECO = "servidor.proxy.configuracao.endereco";
    private static final String PROXY_PORTA = "servidor.proxy.configuracao.porta";
    private static final String PROXY_USUARIO = "servidor.proxy.configuracao.usuario";
    private static final String PROXY_SENHA = "servidor.proxy.configuracao.senha";

    private static final String BANCO_SERVIDOR = "servidor.configuracao.nfe.bancodados.servidor";
    private static final String BANCO_USUARIO = "servidor.configuracao.nfe.bancodados.usuario";
    private static final String BANCO_SENHA = "servidor.configuracao.nfe.bancodados.senha";
    private static final String BANCO_HOST = "servidor.configuracao.nfe.bancodados.host";
    private static final String BANCO_PORTA = "servidor.configuracao.nfe.bancodados.port";
    private static final String BANCO_SERVICENAME = "servidor.configuracao.nfe.bancodados.servicename";
    private static final String BANCO_SID = "servidor.configuracao.nfe.bancodados.sid";
    private static final String BANCO_OCI = "servidor.configuracao.nfe.bancodados.oci";

    private static final String PORTA_PADRAO_ORACLE = "1521";

    private final ObjectMapper mapper = new ObjectMapper();

    @Autowired
    private ServerUrlRepository serverUrlRepository;

    @Autowired
    private ProxyRepository proxyRepository;

    public ComunicacaoBs() {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mapper.configure(DeserializationConfig.Feature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
    }

    //region DOCFISCAL

    /**
     * Proxy configured in DocFiscal, or null when DocFiscal cannot be reached (the start-up loop
     * keeps retrying).
     */
    public Proxy solicitarConfiguracaoProxyDocfiscal() {
        try {
            Map<String, Object> conf = ler(executar(requisicao(null, URL.ADDRESS_DOCFISCAL),
                    ServicePath.OBTER_CONFIGURACAO_PROXY_DOCFISCAL), new TypeReference<Map<String, Object>>() { });
            if (conf == null) {
                return null;
            }
            return new Proxy(texto(conf, PROXY_ENDERECO), texto(conf, PROXY_PORTA), texto(conf, PROXY_USUARIO),
                    texto(conf, PROXY_SENHA));
        } catch (Exception e) {
            LOGGER.warn("Comunicação DocFiscal -> Não foi possível obter a configuração de proxy: {}", e.getMessage());
            return null;
        }
    }

    /**
     * DocFiscal's database settings as the production Banco, or null when DocFiscal cannot be
     * reached. Host, port and service name (else SID) give a SERVICE_NAME (else SID) connection;
     * without a host the "servidor" alias is used, as TNS or, when DocFiscal uses OCI, as OCI.
     */
    public Banco solicitarConfiguracaoBancoDocFiscal() {
        try {
            Map<String, Object> conf = ler(executar(requisicao(null, URL.ADDRESS_DOCFISCAL),
                    ServicePath.OBTER_CONFIGURACAO_BANCO_DOCFISCAL), new TypeReference<Map<String, Object>>() { });
            return conf == null ? null : converterBancoDocFiscal(conf);
        } catch (Exception e) {
            LOGGER.warn("Comunicação DocFiscal -> Não foi possível obter a configuração do banco: {}", e.getMessage());
            return null;
        }
    }

    static Banco converterBancoDocFiscal(Map<String, Object> conf) {
        String host = texto(conf, BANCO_HOST);
        String porta = StringUtils.defaultIfBlank(texto(conf, BANCO_PORTA), PORTA_PADRAO_ORACLE);
        String serviceName = texto(conf, BANCO_SERVICENAME);
        String servidor = texto(conf, BANCO_SERVIDOR);
        boolean oci = Boolean.parseBoolean(texto(conf, BANCO_OCI));
        String tipo = DataBaseType.prod.name().toUpperCase();
        if (StringUtils.isNotBlank(host)) {
            boolean usaServiceName = StringUtils.isNotBlank(serviceName);
            return new Banco(host, porta, usaServiceName ? serviceName : texto(conf, BANCO_SID),
                    texto(conf, BANCO_USUARIO), texto(conf, BANCO_SENHA), tipo, null,
                    usaServiceName ? BancoTipoServico.SERVICE_NAME : BancoTipoServico.SID, false);
        }
        return new Banco(null, porta, servidor, texto(conf, BANCO_USUARIO), texto(conf, BANCO_SENHA), tipo,
                servidor, oci ? BancoTipoServico.OCI : BancoTipoServico.TNS, oci);
    }

    //endregion

    //region BACKOFFICE

    public DadosCliente obterDadosCliente(Cliente cliente) {
        try {
            return ler(executar(backoffice(resumo(cliente)), ServicePath.OBTER_DADOS_POR_CLIENTE_BACKOFFICE_V2),
                    new TypeReference<DadosCliente>() { });
        } catch (Exception e) {
            LOGGER.error("Comunicação Backoffice -> Não foi possível obter os dados de licença do cliente {}: {}",
                    cliente.getCodigoCliente(), e.getMessage());
            return null;
        }
    }

    public DadosAutenticadorAntigo obterDadosAutenticadorAntigo(Cliente cliente) {
        return ler(executar(backoffice(resumo(cliente)), ServicePath.OBTER_DADOS_AUTENTICADOR_ANTIGO_V2_BACKOFFICE),
                new TypeReference<DadosAutenticadorAntigo>() { });
    }

    public Schema buscarAtualizacaoSchema(TipoSchema tipoSchema) {
        return ler(executar(backoffice(tipoSchema), ServicePath.BUSCAR_ATUALIZACAO_SCHEMA_BACKOFFICE),
                new TypeReference<Schema>() { });
    }

    public List<Aplicativo> consultarAplicativosCliente(Cliente cliente) {
        return ler(executar(backoffice(resumo(cliente)), ServicePath.CONSULTAR_APLICATIVOS_DISPONIVEIS_BACKOFFICE),
                new TypeReference<List<Aplicativo>>() { });
    }

    /**
     * The back-office sends the binary compressed; it is returned decompressed.
     */
    public byte[] obterAplicativo(String descricao, int versao) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("descricao", descricao);
        params.put("versao", versao);
        InputStream input = executar(backoffice(params), ServicePath.OBTER_APLICATIVO_COMPACTADO_BACKOFFICE);
        try {
            byte[] binario = new ZipUtil().descompactarStream(input);
            if (binario == null) {
                throw new AutenticadorException("Não foi possível descompactar o aplicativo " + descricao + " versão " + versao + ".");
            }
            return binario;
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    /**
     * Only a record of the update: a failure is logged and does not undo the update.
     */
    public void registrarLogAtualizacaoDllNaPcSistema(Cliente cliente) {
        try {
            enviar(backoffice(resumo(cliente)), ServicePath.REGISTRAR_ATUALIZAZAO_DLL_BACKOFFICE);
        } catch (Exception e) {
            LOGGER.warn("Comunicação Backoffice -> Não foi possível registrar a atualização do aplicativo: {}", e.getMessage());
        }
    }

    /**
     * Minutes between application updates; 0 when the back-office sends none.
     */
    public long consultarPeriodiciadadePCSistemas() {
        return minutos(executar(backoffice(null), ServicePath.CONSULTAR_PERIODICIDADE_APLICATIVO_BACKOFFICE));
    }

    /**
     * Minutes between recall updates; 0 when the back-office sends none.
     */
    public long consultarPeriodicidadeRecall() {
        return minutos(executar(backoffice(null), ServicePath.CONSULTAR_PERIODICIDADE_RECALL_BACKOFFICE));
    }

    /**
     * Notices after the given sequence.
     */
    public List<Notificacao> listarNotificacoes(int sequencia) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("sequencia", sequencia);
        List<Notificacao> lista = ler(executar(backoffice(params), ServicePath.LISTAR_NOTIFICACOES_BACKOFFICE),
                new TypeReference<List<Notificacao>>() { });
        return lista != null ? lista : new ArrayList<>();
    }

    /**
     * A problem report that cannot be delivered is only logged.
     */
    public void notificarProblema(Problema problema) {
        try {
            enviar(backoffice(problema), ServicePath.NOTIFICA_PROBLEMA_BACKOFFICE);
        } catch (Exception e) {
            LOGGER.warn("Comunicação Backoffice -> Não foi possível notificar o problema [{}]: {}", problema.getTitulo(), e.getMessage());
        }
    }

    public void notificarFiliais(FiliaisCliente filiaisCliente) {
        enviar(backoffice(filiaisCliente), ServicePath.NOTIFICAR_FILIAIS_BACKOFFICE);
    }

    /**
     * Service URLs (keys url and prioridade) from the aut-proxy, or null when it cannot be
     * reached, so the stored list stays as it is.
     */
    public List<Map<String, Object>> consultarUrlService(Cliente cliente) {
        try {
            return ler(executar(requisicao(resumo(cliente), URL.ADDRESS_AUT_PROXY), ServicePath.URLS_PCSISTEMA_BACKOFFICE),
                    new TypeReference<List<Map<String, Object>>>() { });
        } catch (Exception e) {
            LOGGER.warn("Comunicação Backoffice -> Não foi possível consultar as urls de serviço: {}", e.getMessage());
            return null;
        }
    }

    //endregion

    //region TELEMETRIA

    /**
     * Null when the day was delivered; otherwise a model with the error, so the day is sent again
     * on the next run.
     */
    public Model enviarDadosTelemetria(DataLogLicenseServer dataLogLicenseServer) {
        try {
            enviar(requisicao(dataLogLicenseServer, URL.ADDRESS_TELEMETRIA), ServicePath.ENVIAR_DADOS_TELEMETRIA);
            return null;
        } catch (Exception e) {
            LOGGER.warn("Comunicação Telemetria -> Não foi possível enviar os dados: {}", e.getMessage());
            return Models.newModel().add("erro", e.getMessage());
        }
    }

    //endregion

    //region PCSERVER

    public void atualizarAplicacoes() {
        enviar(requisicao(null, URL.ADDRESS_PCSERVER), ServicePath.ATUALIZAR_APLICACOES_PCSERVER);
    }

    //endregion

    /**
     * Back-office request: the stored service URLs (in their stored order), then the default
     * address.
     */
    private HttpClientRequest backoffice(Object params) {
        List<String> urls = new ArrayList<>();
        DataBaseType anterior = DataBaseProxyRouter.getDataBaseType();
        try {
            for (Map<String, Object> item : serverUrlRepository.listar()) {
                Object url = item != null ? item.get("URL") : null;
                if (url != null && StringUtils.isNotBlank(url.toString())) {
                    urls.add(url.toString().trim());
                }
            }
        } catch (Exception e) {
            LOGGER.debug("Comunicação Backoffice -> Lista de urls indisponível: {}", e.getMessage());
        } finally {
            restaurarRota(anterior);
        }
        serverUrlRepository.getUrlDefault().stream().filter(u -> !urls.contains(u)).forEach(urls::add);
        HttpClientRequest request = new HttpClientRequest(HttpClientTemplatePost.class, urls);
        request.setParams(params);
        request.setProxyInfo(obterProxyInfo());
        return request;
    }

    private HttpClientRequest requisicao(Object params, URL... urls) {
        HttpClientRequest request = new HttpClientRequest(HttpClientTemplatePost.class, urls);
        request.setParams(params);
        request.setProxyInfo(obterProxyInfo());
        return request;
    }

    /**
     * The stored proxy, tried by the request templates after the direct and system routes.
     */
    private ProxyInfo obterProxyInfo() {
        DataBaseType anterior = DataBaseProxyRouter.getDataBaseType();
        try {
            Proxy proxy = proxyRepository.obter();
            if (proxy == null) {
                return null;
            }
            return new ProxyInfo(proxy.getServidor(), NumberUtils.toInt(proxy.getPorta().trim()),
                    StringUtils.defaultIfEmpty(proxy.getUsuario(), null), StringUtils.defaultIfEmpty(proxy.getSenha(), null));
        } catch (Exception e) {
            LOGGER.debug("Comunicação -> Proxy indisponível: {}", e.getMessage());
            return null;
        } finally {
            restaurarRota(anterior);
        }
    }

    /**
     * The repositories switch the thread's route to the config database; the caller's route is
     * put back.
     */
    private static void restaurarRota(DataBaseType anterior) {
        if (anterior != null) {
            DataBaseProxyRouter.setDataBaseType(anterior);
        } else {
            DataBaseProxyRouter.clearDataBaseType();
        }
    }

    /**
     * A copy of the client without binaries: code, database id, applications and the codHash,
     * version and description of its current application.
     */
    private static Cliente resumo(Cliente cliente) {
        if (cliente == null) {
            return null;
        }
        Cliente resumo = new Cliente();
        resumo.setCodigoCliente(cliente.getCodigoCliente());
        resumo.setIdDbOracle(cliente.getIdDbOracle());
        resumo.setAplicacoes(cliente.getAplicacoes());
        resumo.setAplicacoesClientes(cliente.getAplicacoesClientes());
        if (cliente.getAplicativo() != null) {
            resumo.setAplicativo(Aplicativo.builder(cliente));
        }
        return resumo;
    }

    private static InputStream executar(HttpClientRequest request, ServicePath path) {
        return request.execute(path);
    }

    private static void enviar(HttpClientRequest request, ServicePath path) {
        IOUtils.closeQuietly(request.execute(path));
    }

    /**
     * Reads a JSON body; an empty body gives null.
     */
    private <T> T ler(InputStream input, TypeReference<T> tipo) {
        try {
            if (input == null) {
                return null;
            }
            String json = IOUtils.toString(input, "UTF-8");
            return StringUtils.isBlank(json) ? null : mapper.<T>readValue(json, tipo);
        } catch (IOException e) {
            throw new AutenticadorException("Resposta inválida do serviço: " + e.getMessage());
        } finally {
            IOUtils.closeQuietly(input);
        }
    }

    private long minutos(InputStream input) {
        Number minutos = ler(input, new TypeReference<Number>() { });
        return minutos != null ? minutos.longValue() : 0L;
    }

    private static String texto(Map<String, Object> conf, String chave) {
        Object valor = conf.get(chave);
        return valor != null ? valor.toString() : null;
    }
}

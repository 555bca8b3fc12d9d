/*
 * Loads and persists the server's key/value settings, builds and tests the Oracle JDBC connection,
 * manages branch certificates, web service endpoint rows, proxy, e-mail and contingency settings,
 * and starts or stops the document services. On construction, init runs a fixed sequence: driver
 * registration, installation check, thread sizing, parameter load, database connection, key
 * stores, proxy and the license scheduler. When the database came up, it then also recovers
 * pending documents. Services start and stop only through iniciarTodosServicos and
 * pararTodosOsServicos, which set the shared servicosAtivos flag; both the license scheduler and
 * ativarServicos call them. Setting changes go through atualizarConfiguracao, which upserts rows
 * and then reloads ParameterHelper so later reads see the new values.
 */
package br.com.miletix.docfiscal.domain.configuracao;

import br.com.miletix.docfiscal.autorizador.AutorizadorScheduller;
import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.JmsController;
import br.com.miletix.docfiscal.domain.RequestDotNetService;
import br.com.miletix.docfiscal.domain.cartacorrecaocte.CartaCorrecaoCteBs;
import br.com.miletix.docfiscal.domain.cartacorrecaonfe.CartaCorrecaoNfeBs;
import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;
import br.com.miletix.docfiscal.domain.certificado.CertificadoFilial;
import br.com.miletix.docfiscal.domain.certificado.TipoCertificado;
import br.com.miletix.docfiscal.domain.certificado.cacerts.generator.GeradorCacerts;
import br.com.miletix.docfiscal.domain.compatibilidade.CompatibilidadeBs;
import br.com.miletix.docfiscal.domain.configuracao.timezone.TUFZoneId;
import br.com.miletix.docfiscal.domain.conhecimentotransporte.bs.ConhecimentoTransporteBs;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.docfiscal.domain.manifestacaodocumento.bs.ManifestacaoDocumentoBs;
import br.com.miletix.docfiscal.domain.mensagem.MensagemBancoBs;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.model.EnderecoWebServbicesConfig;
import br.com.miletix.docfiscal.domain.nfe.model.VersoesPCSistemas;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCceCte;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCceNfe;
import br.com.miletix.docfiscal.domain.nfe.service.TotalCte;
import br.com.miletix.docfiscal.domain.nfe.service.TotalMdfe;
import br.com.miletix.docfiscal.domain.nfe.service.TotalNfe;
import br.com.miletix.docfiscal.domain.nfe.service.serialization.JaxbXmlSerializer;
import br.com.miletix.docfiscal.domain.nfe.service.validation.impl.EnumUtils;
import br.com.miletix.docfiscal.domain.nfe.socket.DocFiscalSocketService;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.status.StatusBs;
import br.com.miletix.docfiscal.framework.core.logging.Info;
import br.com.miletix.docfiscal.framework.domain.ParameterHelper;
import br.com.miletix.docfiscal.framework.jetty.URLConfig;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalScheduler;
import br.com.miletix.docfiscal.framework.schedule.DocFiscalSchedulerController;
import br.com.miletix.docfiscal.framework.util.CryptUtil;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.ExceptionUtils;
import br.com.miletix.docfiscal.framework.util.HttpUtil;
import br.com.miletix.docfiscal.framework.util.MapperUtil;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.framework.util.XmlUtils;
import br.com.miletix.docfiscal.framework.util.ZipUtils;
import br.com.miletix.docfiscal.licenca.LicencaBs;
import br.com.miletix.docfiscal.tools.ProcessaToolService;
import br.com.miletix.docfiscal.utils.NumberUtils;
import br.com.miletix.docfiscal.utils.validator.Validator;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.Appender;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URI;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.servlet.ServletOutputStream;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import oracle.jdbc.driver.OracleDriver;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;
import org.springframework.web.multipart.MultipartFile;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * Spring singleton whose list, find, findOracle, changeAll, add and delete calls and
 * getServidor... getters come from BusinessService. Local configuration rows go through the plain
 * helpers; branch parameters and filial data go through the Oracle variants.
 */
@Component
public class ConfiguracaoBs extends BusinessService {

    /**
     * Value 180, passed as the repeat interval to scheduler.create in buildLicencaScheduller; its
     * unit is whatever DocFiscalScheduler expects.
     */
    private static final Long INTERVALO_VERIFICACAO_LICENCA = 3 * 60L;
    /**
     * 15000 milliseconds slept by the license task at the start of every run, before it asks
     * licencaBs to verify.
     */
    private static final Long DELAY_VERIFICACAO_LICENCA = 15 * 1000L;

    /**
     * Start and end of the daily closing window used by isHorarioFechamentoDia. The window runs
     * from 23:55 to 00:05 and wraps past midnight.
     */
    private final int HORA_INICIAL_FECHAMENTO = 23;
    private final int MINUTO_INICIAL_FECHAMENTO = 55;
    private final int HORA_FINAL_FECHAMENTO = 0;
    private final int MINUTO_FINAL_FECHAMENTO = 5;

    /**
     * Backend name and version that validarRotinasFechamentoDiario asks compatBs about.
     */
    private final String NOME_BACKEND_820 = "winthor-atualizacao-dados";
    private final String VERSAO_BACKEND_820 = "1.1.0.0";

    @Autowired
    private LicencaBs licencaBs;
    /**
     * Built lazily by iniciarSchedulerLicenca on first use and kept for the bean's lifetime, so
     * stop and start reuse the same controller.
     */
    private DocFiscalSchedulerController licencaBsScheduller;
    @Autowired
    private DocFiscalScheduler scheduler;

    @Autowired
    private CartaCorrecaoNfeBs cartaCorrecaoNfeBs;
    @Autowired
    private CartaCorrecaoCteBs cartaCorrecaoCteBs;
    @Autowired
    private CertificadoBs certificadoBs;
    @Autowired
    private StatusBs statusBs;
    @Autowired
    private NfeBs nfeBs;
    @Autowired
    private EmailBs emailBs;
    @Autowired
    private DocFiscalSocketService docfiscalSocketService;
    @Autowired
    private ManifestacaoDocumentoBs manifestacaoDocumentoBs;
    @Autowired
    private ConhecimentoTransporteBs conhecimentoTransporteBs;
    @Autowired
    private ProcessaToolService toolService;
    @Autowired
    private AutorizadorScheduller autorizadorScheduller;
    @Autowired
    private CompatibilidadeBs compatBs;
    /**
     * Stays null until verificarInstalacao completes a successful connection test. After that,
     * verificarInstalacao skips the test and reports success straight away.
     */
    private Model dadosInstalacao = null;
    @Autowired
    private MensagemBancoBs mensagemBancoBs;
    @Autowired
    private JaxbXmlSerializer serializer;

    @Autowired
    private JmsController jmsController;

    /**
     * One shared model that exibirMensagemDoisServidoresAtivo(boolean, String) updates in place;
     * the no-argument overload returns this same instance.
     */
    private Model modelServidorAtivo = Models.newModel();
    /**
     * Static, so it is shared by every instance. It starts at class-load time and is reset by
     * ativarServicos when services move from inactive to requested active.
     */
    private static Date dataAtivacao = new Date();
    private static final Logger log = LoggerFactory.getLogger(ConfiguracaoBs.class);

    /**
     * In-memory view of whether services are running, separate from the persisted
     * servidor.configuracao.status.ativo flag. iniciarTodosServicos sets it to true and
     * pararTodosOsServicos clears it.
     */
    private boolean servicosAtivos = false;
    /**
     * Result of the last connection attempt made by validarServicoDotNetAtivo; read through the
     * synchronized isServicoDotNetAtivo.
     */
    private boolean servicoDotNetAtivo = false;
    /**
     * Injected fixed location read by recuperarVersaoDisponivel.
     */
    @Value("http://servicos.example/instaladornfe_v40/versoes.xml")
    private URI urlVersao;

    /**
     * Injected fixed location of the endpoint catalogue read by recuperarwebservicesarquivo.
     */
    @Value("http://servicos.example/fiscal/configuracao.xml")
    private URI caminhoarquivowebservices;
    
    @Value("http://monitor.ntp.br/horacerta/s.php?zone=-3")
    private String urlHoraOficial;

    /**
     * Set by calculoThreadProcessamentoNFe to a value from 1 to 4, or left at 1 on failure;
     * atualizarQuantidadeLote maps it to a batch size.
     */
    private int numeroThreadsNFe = 0;

    @PostConstruct
    private void init() {
        // Any Throwable stops the rest of the sequence, is logged, and leaves the bean in service
        // with whatever steps finished.
        try {
        	// Must run before any connection attempt, so DriverManager can resolve jdbc:oracle
        	// URLs.
        	registerOracleIfFailed();
        	// Copies the TNS_ADMIN environment variable into the oracle.net.tns_admin system
        	// property only when that property is blank, so a value given on the command line
        	// wins.
        	if    (ValidatorUtils.empty(System.getProperty("oracle.net.tns_admin"))
        		&& !ValidatorUtils.empty(System.getenv("TNS_ADMIN"))) {
        		
        		System.setProperty("oracle.net.tns_admin", System.getenv("TNS_ADMIN"));
        	}
            // TRACE is set first so the start-up steps log in full; the saved debug setting is
            // applied later, when iniciarTodosServicos calls alterarStatusDebug().
            alterarStatusDebug(ch.qos.logback.classic.Level.TRACE);// Ativa o trace para o logback.
            log.debug("Verificando configuração do banco de dados");
            verificarInstalacao();
            // Has to precede atualizarQuantidadeLoteProcessoThread, which reads the thread count
            // this step stores.
            calculoThreadProcessamentoNFe();
            ParameterHelper.get().addModel(getConfiguracoes());
            // Builds the connection from saved settings; the result decides whether the
            // Oracle-dependent recovery steps at the end run.
            boolean bancoIniciado = initBancoDeDados();
            // Rewrites the saved batch size from the thread count. The write goes through
            // atualizarConfiguracao, which also reloads the parameters.
            atualizarQuantidadeLoteProcessoThread();
            carregarParametros();
            certificadoBs.setupKeyStores();
            configurarProxy();
            // Clears any contingency mark for the "OUTROS" key left in statusBs.
            setServidorNFeEmContingencia("OUTROS", false);
            log.debug("Configurações carregadas.");
            // Stopping before starting lets a repeated init leave exactly one running license
            // task.
            stopSchedulerLicenca();
            iniciarSchedulerLicenca();
            // Host file writing, pending-document restarts, message inserts and cancel-date
            // updates all need Oracle, so they run only when testarConexao succeeded.
            if (bancoIniciado) {
                log.debug("Gravando arquivo de hosts WTA " + System.getenv("MILETIX_HOME") + "/produtos/docfiscal/config/");
                saveConfigHosts();
                reiniciarDocumentosPendentes();
                inserirMensagensDocumentoBanco();
                atualizarNotasSaidasAutorizadasComDtCancel();
            }
        } catch (Throwable e) {
            log.error("Falha ao carregar configurações.", e);
        }
    }


    /**
     * True when the IP this server uses (meuIp) is the same as the socket IP saved in Oracle. The
     * saved value may be null, because equals is called on meuIp's result.
     */
    public boolean isServidorNfePadrao() {
        String ipServidor = meuIp();
        String ipConfigurado = getServidorSocketIpGravado();
        return ipServidor.equals(ipConfigurado);
    }

    /**
     * A null UF gives the JVM default zone's time. Otherwise the UF's zone id from TUFZoneId is
     * used, so branches in other zones are judged by their local clock.
     */
    private LocalTime getHoraAtual(TUf ufFilial){
        LocalTime horaAtual = null;
        if (ValidatorUtils.isNull(ufFilial)){
            horaAtual = LocalTime.now();
        }else{
            horaAtual = LocalDateTime.now(ZoneId.of(TUFZoneId.getByUf(ufFilial.value()).getZoneId())).toLocalTime();
        }
        return horaAtual;
    }

    /**
     * Both bounds are exclusive. Worked cases: 23:58 is after 23:55 and 00:03 is before 00:05, so
     * both return true; 23:55:00 and 00:05:00 return false, and 12:00 matches neither side.
     */
    public boolean isHorarioFechamentoDia(TUf ufFilial) {
        LocalTime horaAtual = getHoraAtual(ufFilial);
        LocalTime horaIntervaloInicial = LocalTime.of(HORA_INICIAL_FECHAMENTO, MINUTO_INICIAL_FECHAMENTO, 0);
        LocalTime horaIntervaloFinal = LocalTime.of(HORA_FINAL_FECHAMENTO, MINUTO_FINAL_FECHAMENTO);
        // Algum horario entre 23h55m e 00h05m
        return horaAtual.isAfter(horaIntervaloInicial) || horaAtual.isBefore(horaIntervaloFinal);
    }

    /**
     * True only when compatBs reports the named backend at the given version and the Oracle check
     * finds routine 504 marked as discontinued.
     */
    public boolean validarRotinasFechamentoDiario() {
        return compatBs.consultarSituacaoServico(NOME_BACKEND_820, VERSAO_BACKEND_820) && rotina504Descontinuada();
    }

    /**
     * Writes every entry of the model as a string property in java.util.Properties format,
     * replacing the file. No header comment is passed, so only the timestamp line Properties.store
     * adds sits above the entries. The stream is closed in finally and close errors are ignored.
     */
    public void saveFileProperties(String fullFilename, Model properties) throws IOException {
        Properties props = new Properties();
        OutputStream output = null;
        try {

            output = new FileOutputStream(fullFilename);

            for (String prop : properties.keySet()) {
                props.setProperty(prop, properties.getStr(prop));
            }

            props.store(output, null);

        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }

        }
    }

    /**
     * Reads IPMOBILE and PORTAMOBILE from branch "99" parameters. obterParamFilialComoVarchar2
     * returns an empty model on error, which leaves hostWta or portaWta null.
     */
    public void saveConfigHosts() {
        Model params = Models.newModel();
        params.add("nomeParametro", "IPMOBILE");
        params.add("codigoFilial", "99");
        String hostWta = obterParamFilialComoVarchar2(params).getStr("resultado");
        params.clear();
        params.add("nomeParametro", "PORTAMOBILE");
        params.add("codigoFilial", "99");
        String portaWta = obterParamFilialComoVarchar2(params).getStr("resultado");

        Model props = Models.newModel();
        props.add("hostwta", hostWta);
        props.add("portwta", portaWta);
        props.add("hostdocfiscal", meuIp());
        // Depends on MILETIX_HOME; the file name is appended directly to this folder.
        String pathArquivo = System.getenv("MILETIX_HOME") + "/produtos/docfiscal/";
        String nomeArquivo = "winthorhosts.properties";
        try {
            // The file is written only when both the host and the port were found. An empty value
            // means the existing file, if any, is left untouched.
            if (StringUtilsCustom.isEmpty(hostWta) || StringUtilsCustom.isEmpty(portaWta)) {
                return;
            }else {
                this.saveFileProperties(pathArquivo + nomeArquivo, props);
            }
        } catch (IOException e) {
            log.error("Ocorreu um erro ao gravar arquivo ConfigHosts!", e);
        }
    }

    /**
     * Loads every configuration row into ParameterHelper, overlaying earlier values. Failures are
     * logged from the cause when one exists, and are reported as return=false instead of being
     * thrown.
     */
    public Model carregarParametros() {
        try {
            ParameterHelper.get().addModel(getConfiguracoes());
            return Models.newModel().add("return", true);
        } catch (Exception e) {
            Throwable cause = e.getCause();
            if (cause != null) {
                log.error(cause.toString());
            } else {
                log.error("ERRO DESCONHECIDO!");
                log.error(e.getMessage());
            }
            return Models.newModel().add("return", false);
        }
    }

    /**
     * Acts only when the persisted status says services should be active. Clearing the flag makes
     * iniciarTodosServicos run its start sequence again instead of returning at its servicosAtivos
     * guard.
     */
    public void reiniciarServicos() {
        if (servidorDeveAtivar()) {
            servicosAtivos = false;
            iniciarTodosServicos();
        }
    }

    public boolean initBancoDeDados() {
        Model model = Models.newModel();
        String host = getServidorBancodadosConexaoHost();
        String port = getServidorBancodadosConexaoPort();
        String serviceName = getServidorBancodadosConexaoServicename();
        String sid = getServidorBancodadosConexaoSid();
        String servidor = getServidorBancodadosConexaoServidor();
        String usuario = getServidorBancodadosConexaoUsuario();
        String senha = getServidorBancodadosConexaoSenha();
        Boolean utilizaOci = getServidorBancodadosConexaoUtilizaOci();
        // The SID form is chosen only when the service name is blank. The separator changes from
        // "/" to ":" with it.
        boolean usaConexaoSid = StringUtilsCustom.isEmpty(getServidorBancodadosConexaoServicename());
        String nomeConexao = usaConexaoSid ? sid : serviceName;
        String tipoConexao = usaConexaoSid ? ":" : "/";

        if (!ValidatorUtils.empty(host) && !ValidatorUtils.empty(port) && !ValidatorUtils.empty(nomeConexao)) {
            model.add("servidor", "jdbc:oracle:thin:@" + host + ":" + port + tipoConexao + nomeConexao);
        } else if (!ValidatorUtils.empty(servidor)) {
            model.add("servidor", (utilizaOci ? "jdbc:oracle:oci:@" : "jdbc:oracle:thin:@") + servidor);
        }
        model.add("usuario", usuario);
        model.add("senha", senha);
        model.add("VersaoDocFiscal", versaoEmissor());
        model.add("utilizaOci", utilizaOci);

        // No usable URL means the connection is left as it was and false is returned, which skips
        // the Oracle steps in init.
        if (ValidatorUtils.empty(model.getStr("servidor"))) {
            return false;
        }
        changeConnection(model);
        jmsController.build();
        return testarConexao();
    }

    /**
     * Applies the saved debug flag: DEBUG when on. When off it passes null, which in Logback makes
     * the logger inherit its parent's level.
     */
    private void alterarStatusDebug() {
        if (getServidorGeralOutroServidorNfeModoDebug()) {
            alterarStatusDebug(ch.qos.logback.classic.Level.DEBUG);
        } else {
            alterarStatusDebug(null);
        }
    }

    /**
     * Changes the level of the shared logger for the application's package tree, which affects
     * every class logging under it. Cast or level errors are logged at info and not rethrown.
     */
    public void alterarStatusDebug(ch.qos.logback.classic.Level level) {
        try {
            ch.qos.logback.classic.Logger miletixLogger = (ch.qos.logback.classic.Logger) LoggerFactory
                    .getLogger("br.com.miletix");
            miletixLogger.setLevel(level);
            miletixLogger.info("Status debug atualizado: {}", level);
        } catch (Exception e) {
            log.info("Impossível mudar nível de LOG.", e);
        }
    }

    /**
     * Stores this server's IP and the Jetty port in the Oracle parameter tables. Each value is
     * skipped when empty.
     */
    public void atualizarIpWinthor() {
        String meuIp = meuIp();
        if (ValidatorUtils.notEmpty(meuIp)) {
            atualizarParametroIp(meuIp);
        }
        String porta = URLConfig.getPort();
        if (ValidatorUtils.notEmpty(porta)) {
            atualizarParametroPortaJetty(URLConfig.getPort());
        }
    }

    /**
     * Uses the saved IP when there is one. Otherwise it takes the first address from
     * HttpUtil.obterListaIp and saves it, so later calls return that same address even if the
     * network list changes.
     */
    public String meuIp() {
        String ipGravadoNoServidor = getServidorGeralIpNFe();
        if (StringUtilsCustom.isEmpty(ipGravadoNoServidor)) {
            ipGravadoNoServidor = (String) HttpUtil.obterListaIp().get(0);
            atualizarConfiguracao(Models.newModel().add("servidor.configuracao.geral.ipnfe", ipGravadoNoServidor));
        }
        return ipGravadoNoServidor;
    }

    /**
     * Wraps each local address in a model keyed like the saved IP setting, so the list can fill a
     * selection for that setting.
     */
    public ListModel getLIstaIPNFe() {
        ListModel lista = new ListModel();

        for (String item : HttpUtil.obterListaIp()) {
            lista.add(new Model().add("servidor.configuracao.geral.ipnfe", item));
        }
        log.debug("Lista de IP: " + lista);
        return lista;
    }

    public Model recuperarVersaoModel() {
        return Models.newModel().add("resultado", versaoEmissor());
    }

    /**
     * Fixed version string; it is also written into the connection model by initBancoDeDados.
     */
    public static String versaoEmissor() {
        return "1.3.187";
    }

    // Leitor XML sem DTD e sem entidades externas
    private static XMLStreamReader criarLeitorXmlSeguro(InputStream entrada) throws XMLStreamException {
        // Used by every XML reader in this class, both for the remote version and endpoint files
        // and for the local legacy configuration file.
        XMLInputFactory factory = XMLInputFactory.newFactory();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        return factory.createXMLStreamReader(entrada);
    }

    @Info(message = "Buscando última versão disponível")
    public Model recuperarVersaoDisponivel() {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(VersoesPCSistemas.class).createUnmarshaller();
            final VersoesPCSistemas versoes;
            try (InputStream entrada = urlVersao.toURL().openStream()) {
                versoes = (VersoesPCSistemas) unmarshaller.unmarshal(criarLeitorXmlSeguro(entrada));
            }
            Model resposta = Models.newModel();
            resposta.add("versao", versoes.getVersaoServidor());
            resposta.add("url", versoes.getEnderecoInstaladorServidor());
            return resposta;
        } catch (Exception e) {
            log.error(e.getMessage());
            return Models.newModel().add("versao", "Não foi possível obter").add("url", "");

        }
    }
    
    /**
     * Downloads the endpoint catalogue and upserts two rows per service and UF: ambiente 1 from
     * the production URLs and ambiente 2 from the homologation URLs, both with tipocontingencia
     * SVCAN and an empty cancelamento. Returns false only if the download or parse fails; a
     * failure in a single row write is swallowed and the loop goes on.
     */
    public Boolean recuperarwebservicesarquivo() {
        try {
        
        	Unmarshaller unmarshaller = JAXBContext.newInstance(EnderecoWebServbicesConfig.class).createUnmarshaller();
            final EnderecoWebServbicesConfig arquivo;
            try (InputStream entrada = caminhoarquivowebservices.toURL().openStream()) {
                arquivo = (EnderecoWebServbicesConfig) unmarshaller.unmarshal(criarLeitorXmlSeguro(entrada));
            }
            Model resposta = Models.newModel();
            for (EnderecoWebServbicesConfig.TipoServicoWebService tiposervico : arquivo.getTipoSer()){
                // The model is cleared once per service and then reused. Each row overwrites the
                // same keys before atualizarWs, so the production values are replaced by the
                // homologation values between the two writes.
                resposta.clear();
                String NomeServico = tiposervico.getNomeServico();
                // Service names map to codes as follows: NFE 1, NFCE 2, MDFE 3, CTE 4, CCE_NFE 5,
                // CCE_CTE 6. Any other name keeps 0.
                int ServicoEnum = 0 ;

                if (NomeServico.equals("NFE")){
                    ServicoEnum = 1;
                }else if(NomeServico.equals("NFCE")) {
                    ServicoEnum = 2;
                }else if(NomeServico.equals("MDFE")) {
                    ServicoEnum = 3;
                }else if(NomeServico.equals("CTE")) {
                    ServicoEnum = 4;
                }else if(NomeServico.equals("CCE_NFE")) {
                    ServicoEnum = 5;
                }else if(NomeServico.equals("CCE_CTE")) {
                    ServicoEnum = 6;
                }

                for ( EnderecoWebServbicesConfig.UF uf : tiposervico.getListaUF()){
                    EnderecoWebServbicesConfig.AmbienteProducao ambienteProducao = uf.getAmbienteProducao();
                    EnderecoWebServbicesConfig.TipoURL url = ambienteProducao.getTipoURL();
                    resposta.add("estado", uf.nomeUF).add("ambiente", 1).add("tipocontingencia", "SVCAN").add("servico",ServicoEnum).add("autorizacao",url.getAutorizacao())
                            .add("retAutorizacao",url.getRetAutorizacao()).add("download",url.getDownload()).add("consDestinatario",url.getConsDestinatario())
                            .add("recepcao",url.getRecepcao()).add("retRecepcao",url.getRetRecepcao()).add("inutilizacao",url.getInutilizacao()).add("consProtocolo",url.getConsProtocolo())
                            .add("consCadastro",url.getConsCadastro()).add("statusServico",url.getStatusServico()).add("recepcaoEvento",url.getRecepcaoEvento()).add("cancelamento","");


                    try {
                        atualizarWs(resposta);
                    } catch (Exception e) {
                        Models.newModel().add("webService", "Não foi possível obter os webServices");

                    }
                    EnderecoWebServbicesConfig.AmbienteHomologacao ambienteHomologacao = uf.getAmbienteHomologacao();
                    EnderecoWebServbicesConfig.TipoURL urlhom = ambienteHomologacao.getTipoURL();
                    resposta.add("estado", uf.nomeUF).add("ambiente", 2).add("tipocontingencia", "SVCAN").add("servico",ServicoEnum).add("autorizacao",urlhom.getAutorizacao())
                            .add("retAutorizacao",urlhom.getRetAutorizacao()).add("download",urlhom.getDownload()).add("consDestinatario",urlhom.getConsDestinatario())
                            .add("recepcao",urlhom.getRecepcao()).add("retRecepcao",urlhom.getRetRecepcao()).add("inutilizacao",urlhom.getInutilizacao()).add("consProtocolo",urlhom.getConsProtocolo())
                            .add("consCadastro",urlhom.getConsCadastro()).add("statusServico",urlhom.getStatusServico()).add("recepcaoEvento",urlhom.getRecepcaoEvento()).add("cancelamento","");


                    try {
                        atualizarWs(resposta);
                    } catch (Exception e) {
                        Models.newModel().add("webService", "Não foi possível obter os webServices");

                    }

                }

            }
            return true;
        } catch (Exception e) {
            return false;

        }
    }
    /**
     * Rebuilds the endpoint catalogue from the stored rows. For every service with a non-zero code
     * and every UF, it collects production and homologation URLs into separate maps. Each field
     * reruns the same lookup with the same param. The catalogue is then written as
     * configuracao.xml into a fixed folder. The models argument is not read.
     */
    public void MontarXMLArquivoConfiguracaoXML(ListModel models) {
        
    	EnderecoWebServbicesConfig info = new EnderecoWebServbicesConfig();
    	for (DocfiscalEnums.TipoServico servico : DocfiscalEnums.TipoServico.values()) {
    		if(servico.getCodigo()==0) continue;
    		
    		for (TUf uf : TUf.values()) {
    			Map<String,String> listaWEbserviceProducaoLocal = new HashMap<>();
	   			Map<String,String> listaWEbserviceHomologacaoLocal = new HashMap<>();

    			for(DocfiscalEnums.TipoAmbiente ambiente : DocfiscalEnums.TipoAmbiente.values()) {
	   				int codigo = ambiente.getCodigo();
	
	    			Model param = Models.newModel()
			   				.add("estado", uf.value())
			   				.add("servico", servico.getCodigo())
			   				.add("ambiente", codigo);
			   		// Skips environments with negative codes and combinations that have no stored
			   		// row; the matching map stays empty for that UF.
			   		if(codigo < 0 || this.listarWebservicesPorAmbienteEstadoServico(param) == null)
			   			continue;
			   		
			   		if (ambiente == DocfiscalEnums.TipoAmbiente.HOMOLOGACAO) {
			   		
			   			listaWEbserviceHomologacaoLocal.put("download", listarWebservicesPorAmbienteEstadoServico(param).getStr("download"));
			   			listaWEbserviceHomologacaoLocal.put("autorizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("autorizacao"));
			   			listaWEbserviceHomologacaoLocal.put("consDestinatario", listarWebservicesPorAmbienteEstadoServico(param).getStr("consDestinatario"));
			   			listaWEbserviceHomologacaoLocal.put("consCadastro", listarWebservicesPorAmbienteEstadoServico(param).getStr("consCadastro"));
			   			listaWEbserviceHomologacaoLocal.put("statusServico", listarWebservicesPorAmbienteEstadoServico(param).getStr("statusServico"));
			   			listaWEbserviceHomologacaoLocal.put("inutilizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("inutilizacao"));
			   			listaWEbserviceHomologacaoLocal.put("recepcao", listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcao"));
			   			listaWEbserviceHomologacaoLocal.put("recepcaoEvento", listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcaoEvento"));
			   			listaWEbserviceHomologacaoLocal.put("consProtocolo", listarWebservicesPorAmbienteEstadoServico(param).getStr("consProtocolo"));
			   			listaWEbserviceHomologacaoLocal.put("retAutorizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("retAutorizacao"));
			   			listaWEbserviceHomologacaoLocal.put("retRecepcao", listarWebservicesPorAmbienteEstadoServico(param).getStr("retRecepcao"));
			   		
			   	}else if (ambiente == DocfiscalEnums.TipoAmbiente.PRODUCAO) {
			   	
			   			listaWEbserviceProducaoLocal.put("download", listarWebservicesPorAmbienteEstadoServico(param).getStr("download"));
			   			listaWEbserviceProducaoLocal.put("autorizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("autorizacao"));
			   			listaWEbserviceProducaoLocal.put("consDestinatario", listarWebservicesPorAmbienteEstadoServico(param).getStr("consDestinatario"));
			   			listaWEbserviceProducaoLocal.put("consCadastro", listarWebservicesPorAmbienteEstadoServico(param).getStr("consCadastro"));
			   			listaWEbserviceProducaoLocal.put("statusServico", listarWebservicesPorAmbienteEstadoServico(param).getStr("statusServico"));
			   			listaWEbserviceProducaoLocal.put("inutilizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("inutilizacao"));
			   			listaWEbserviceProducaoLocal.put("recepcao", listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcao"));
			   			listaWEbserviceProducaoLocal.put("recepcaoEvento", listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcaoEvento"));
			   			listaWEbserviceProducaoLocal.put("consProtocolo", listarWebservicesPorAmbienteEstadoServico(param).getStr("consProtocolo"));
			   			listaWEbserviceProducaoLocal.put("retAutorizacao", listarWebservicesPorAmbienteEstadoServico(param).getStr("retAutorizacao"));
			   			listaWEbserviceProducaoLocal.put("retRecepcao", listarWebservicesPorAmbienteEstadoServico(param).getStr("retRecepcao"));
			   			
			   	}
	    	}
    			
	   		// Every service and UF pair is added, even when both maps are empty because no rows
	   		// exist.
	   		info.AdicionaTipoServico(servico.name(),uf.value(), listaWEbserviceProducaoLocal, listaWEbserviceHomologacaoLocal);
   		
    	}
   }
    
    	try {
	    	QName _EnderecoWebServbicesConfig = new QName("EnderecoWebServbicesConfig");
	    	String diretorio = "C:\\amd\\";
	    	JAXBElement<EnderecoWebServbicesConfig> configuracao = new JAXBElement<EnderecoWebServbicesConfig>(_EnderecoWebServbicesConfig, EnderecoWebServbicesConfig.class, info);
		    String content = serializer.getXml(configuracao);
		    // The namespace is removed from the serialized XML before it is written as UTF-8. An
		    // IOException is rethrown as PCFException with ILLEGAL_ARGUMENT.
		    content = XmlUtils.removeXmlNs(content);
		    FileUtils.write(new File(new File("C:\\amd\\"), "configuracao.xml"), content, Charset.forName("UTF-8"));
	    } catch (IOException e) {
	        throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getLocalizedMessage());
	    }
    }
    
    

    public Model recuperarVersaoSefaz() {
        return Models.newModel().add("resultado", "4.00");
    }

    /**
     * Uses the non-short-circuit &, so both Oracle updates run even if the first reports false.
     * The result is true only when both report true, and any exception gives false.
     */
    public boolean atualizarParametroIp(String ip) {
        try {
            Model model = Models.newModel();
            model.add("ip", ip);
            return this.changeFirstOracle("atualizar-parametro-ip-pcconsum.sql", model)
                    & this.changeFirstOracle("atualizar-parametro-ip-pcparamfilial.sql", model);
        } catch (Exception e) {
            log.error("Não foi possivel atualizar o ip: {}", ip);
            return false;
        }
    }

    public boolean atualizarParametroPortaJetty(String porta) {
        try {
            Model model = Models.newModel();
            model.add("porta", porta);
            return this.changeFirstOracle("atualizar-parametro-portadocfiscal-pcparamfilial.sql", model);
        } catch (Exception e) {
            log.error("Não foi possivel atualizar o porta DocFiscal: {}", porta);
            return false;
        }
    }

    public Model modoDebugEstaAtivo() {
        return Models.newModel().add("resultado", getServidorGeralOutroServidorNfeModoDebug());
    }

    public Model servicoContingenciaAtivo() {
        return Models.newModel().add("resultado", getServidorGeralOutroServidorNfeContingenciaAtiva());
    }

    public void ativarServicoDebug(Boolean ativar) {
        this.setDebugHabilitado(ativar);
    }

    /**
     * Upsert: inserts the row only when the update through changeAll reports false.
     */
    public void atualizarWs(Model model) {
        if (!changeAll("atualizar-webservices.sql", model)) {
            add("inserir-webservices.sql", model);
        }
    }

    public ListModel obterEstados() {
        return list("listar-estados.sql");
    }

    public Model obterHoraBanco() {
        return findOracle("mostrar-hora.sql");
    }

    public ListModel obterUfBanco() {
        return listOracle("buscar-uf-filial.sql");
    }

    public ListModel obterAmbientes() {
        return list("listar-ambientes.sql");
    }

    public ListModel listarServicos() {
        return list("listar-servicos.sql");
    }

    /**
     * All three keys, ambiente, estado and servico, must be present, or a NULL_PARAM PCFException
     * is thrown. The URL getters below depend on this and read single columns from the row
     * returned.
     */
    public Model listarWebservicesPorAmbienteEstadoServico(Model params) {
        log.debug("Obtendo webservices para: {}", params.toString());
        if (ValidatorUtils.isNull(params.get("ambiente")) || ValidatorUtils.isNull(params.get("estado"))
                || ValidatorUtils.isNull(params.get("servico"))) {

            throw new PCFException(ModelError.NULL_PARAM, "Erro ao consultar os webservices.");
        }
        return this.find("obter-webservices.sql", params);
    }

    public ListModel listarWebservices() {
        return list("obter-webservices.sql");
    }

    public ListModel listarWebservicesPorEndereco() {
        return list("listar-webservices-por-endereco.sql");
    }

    /**
     * Converts the ambiente code, UF value and service code to their enums. A non-empty
     * codigoFilial selects the branch overload, which also receives the optional uri.
     */
    public Model consultarStatusNfe(Model model) {
        DocfiscalEnums.TipoAmbiente ambiente = DocfiscalEnums.TipoAmbiente.obterPorCodigo(model.getStr("ambiente"));
        TUf uf = TUf.fromValue(model.getStr("estado"));
        DocfiscalEnums.TipoServico servico = EnumUtils.getFromCodigo(DocfiscalEnums.TipoServico.values(), model.getInt("servico"));
        if (ValidatorUtils.notEmpty(model.getStr("codigoFilial"))) {
            return statusBs.statusServicoNfe(uf, servico, ambiente, model.getStr("codigoFilial"), model.getStr("uri"));
        } else {
            return statusBs.statusServicoNfe(uf, servico, ambiente);
        }
    }

    /**
     * Reads the zip made by exportarConfiguracoes. Each of the three named entries is decrypted
     * from UTF-8 text, and unknown entries are ignored.
     */
    public Model importarConfiguracoes(MultipartFile multipartFile) {
        Model resultado = null;
        ZipInputStream zis = null;
        try {
            zis = new ZipInputStream(multipartFile.getInputStream());

            ZipEntry ze = null;
            String cert = null;
            String conf = null;
            String ws = null;
            while ((ze = zis.getNextEntry()) != null) {
                if ("certificado.pfx".equals(ze.getName())) {
                    // The binary certificate comes as encrypted Base64 text, the way
                    // configuracao/configuracoes.zip writes it.
                    cert = CryptUtil.descriptografar(StreamUtils.copyToString(zis, Charset.forName("UTF-8")));
                } else if ("configuracoes".equals(ze.getName())) {
                    conf = CryptUtil.descriptografar(StreamUtils.copyToString(zis, Charset.forName("UTF-8")));
                } else if ("webservices".equals(ze.getName())) {
                    ws = CryptUtil.descriptografar(StreamUtils.copyToString(zis, Charset.forName("UTF-8")));
                }
            }
            // All three entries are required. A missing one aborts before any setting is changed.
            if (conf == null || cert == null || ws == null) {
                throw new PCFException(ModelError.ILLEGAL_ARGUMENT, "Arquivos de configuração inválidos");
            }
            zis.closeEntry();
            zis.close();
            ObjectMapper mapper = new ObjectMapper();
            // Settings are applied key by key through atualizarConfiguracoes, so each key triggers
            // its own upsert and parameter reload. Web service rows then go through atualizarWs.
            // The certificate bytes are decoded from Base64 last and written to the configured
            // certificate path. Any failure becomes an ILLEGAL_ARGUMENT PCFException, and settings
            // already written stay written.
            Model model = mapper.readValue(conf, Model.class);
            for (Map.Entry<String, Object> element : model.entrySet()) {
                atualizarConfiguracoes(element.getKey(), element.getValue());
            }
            ListModel readValue = mapper.readValue(ws, ListModel.class);
            for (Model wsModel : readValue) {
                atualizarWs(wsModel);
            }
            FileUtils.writeByteArrayToFile(new File(getServidorGeralCertificadoCaminho()), java.util.Base64.getDecoder().decode(cert));
            resultado = Models.newModel().add("resultado", Boolean.TRUE);
            log.debug("Configurações importadas com sucesso");
            return resultado;
        } catch (Exception e) {
            log.error("Erro ao importar configurações:", e);
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getLocalizedMessage());
        } finally {
            IOUtils.closeQuietly(zis);
        }
    }

    /**
     * Tests the saved connection settings with testarConexaoBancoDados. Any failure, including a
     * missing OCI library or bad fields, is logged and returned as false.
     */
    public boolean testarConexao() {
        Model model = Models.newModel();

        model.add("servidor.configuracao.nfe.bancodados.usuario", getServidorBancodadosConexaoUsuario());
        model.add("servidor.configuracao.nfe.bancodados.senha", getServidorBancodadosConexaoSenha());
        model.add("servidor.configuracao.nfe.bancodados.servidor", getServidorBancodadosConexaoServidor());
        model.add("servidor.configuracao.nfe.bancodados.host", getServidorBancodadosConexaoHost());
        model.add("servidor.configuracao.nfe.bancodados.port", getServidorBancodadosConexaoPort());
        model.add("servidor.configuracao.nfe.bancodados.servicename", getServidorBancodadosConexaoServicename());
        model.add("servidor.configuracao.nfe.bancodados.sid", getServidorBancodadosConexaoSid());
        model.add("servidor.configuracao.nfe.bancodados.oci", getServidorBancodadosConexaoUtilizaOci());
        try {
            this.testarConexaoBancoDados(model);
            return true;
        } catch (Exception e) {
            log.error("Erro ao testar conexão.", e);
        }
        return false;
    }

    /**
     * Writes the three entries importarConfiguracoes expects, all encrypted with CryptUtil:
     * configuracoes, webservices and the certificate as Base64 text.
     */
    public void exportarConfiguracoes(ZipOutputStream respOutZip) {
        // Entries are written in a fixed order. Each helper wraps its failure in an
        // ERROR_NOT_EXPECTED PCFException, so a failure leaves the earlier entries in the stream.
        this.exportarConfiguracoesGerais(respOutZip);
        this.exportarEnderecosWebservices(respOutZip);
        this.exportarCertificado(respOutZip);
    }

    /**
     * Serializes the full configuration map from getConfiguracoes to text before encrypting it.
     */
    private void exportarConfiguracoesGerais(ZipOutputStream respOutZip) {
        String configs = MapperUtil.getInstance().write(getConfiguracoes());
        try {
            addZipEntry(respOutZip, new ZipEntry("configuracoes"), CryptUtil.criptografar(configs));
        } catch (Exception e) {
            String msg = "Configurações gerais não puderam ser exportadas.";
            log.error(msg);
            log.error(e.getMessage());
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, msg);
        }
    }

    private void exportarEnderecosWebservices(ZipOutputStream respOutZip) {
        String ws = MapperUtil.getInstance().write(this.listarWebservices());
        try {
            addZipEntry(respOutZip, new ZipEntry("webservices"), CryptUtil.criptografar(ws));
        } catch (Exception e) {
            String msg = "Endereços dos WebServices não puderam ser exportados.";
            log.error(msg);
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, msg);
        }
    }

    /**
     * Reads the certificate file from getCertificadoPath and stores it as Base64 text, so the zip
     * entry stays text like the other two.
     */
    private void exportarCertificado(ZipOutputStream respOutZip) {
        try {
            String certificado = java.util.Base64.getEncoder()
                    .encodeToString(FileUtils.readFileToByteArray(new File(getCertificadoPath())));
            addZipEntry(respOutZip, new ZipEntry("certificado.pfx"), CryptUtil.criptografar(certificado));
        } catch (Exception e) {
            String msg = "Certificado não pode ser exportado.";
            log.error(msg);
            log.error(e.getMessage());
            throw new PCFException(ModelError.ERROR_NOT_EXPECTED, msg);
        }
    }

    /**
     * Writes the text as UTF-8 into one entry and closes the entry so the next putNextEntry starts
     * cleanly.
     */
    private void addZipEntry(ZipOutputStream respOutZip, ZipEntry config, String configs)
            throws IOException, JsonGenerationException, JsonMappingException {
        respOutZip.putNextEntry(config);
        StreamUtils.copy(configs, Charset.forName("UTF-8"), respOutZip);
        respOutZip.closeEntry();
    }

    /**
     * Replaces the file at the configured certificate path with the uploaded bytes. Keystores are
     * not reloaded here.
     */
    public Model uploadCertificado(MultipartFile multipartFile) {
        Model resultado = null;
        try {
            InputStream inputStream = multipartFile.getInputStream();
            FileUtils.writeByteArrayToFile(new File(getServidorGeralCertificadoCaminho()),
                    StreamUtils.copyToByteArray(inputStream));
            resultado = Models.newModel().add("resultado", Boolean.TRUE);
            log.debug("Certificado salvo com sucesso");
            return resultado;
        } catch (Exception e) {
            log.error("Erro ao importar configurações:", e);
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getLocalizedMessage());
        }
    }

    /**
     * ParameterHelper gets the new value first, then it is stored, and only then is the logger
     * level applied. alterarStatusDebug() reads the flag through the configuration getter.
     */
    private void setDebugHabilitado(Boolean ativar) {
        ParameterHelper.get()
                .addModel(Models.newModel().add("servidor.configuracao.nfe.status.debug", ativar.toString()));
        atualizarConfiguracoes("servidor.configuracao.nfe.status.debug", ativar.toString());
        alterarStatusDebug();
    }

    /**
     * Wraps a single key and value in a model without configKey, so atualizarConfiguracao treats
     * it as a multi-key upsert.
     */
    public Boolean atualizarConfiguracoes(String key, Object value) {
        Model toUpdate = new Model();
        toUpdate.put(key, value);
        return atualizarConfiguracao(toUpdate);
    }

    /**
     * Two modes. A model carrying configKey is one row update that returns what changeAll reports.
     * Any other model is treated as a map of settings, each upserted with update then insert, and
     * the result is then always true. Either way ParameterHelper is reloaded from storage
     * afterwards.
     */
    public Boolean atualizarConfiguracao(Model model) {
        log.debug("Atualizando configurações");
        boolean ret = true;
        if (!model.containsKey("configKey")) {
            // validando parametros de formacao lote
            if (model.containsKey("servidor.configuracao.formacao.lote.qtde.documentos")
                    && model.containsKey("servidor.configuracao.formacao.lote.qtde.dias")) {
                validarDados(model);
            }

            for (Map.Entry<String, Object> map : model.entrySet()) {
                Model toUpdate = new Model();
                toUpdate.put("configKey", map.getKey());
                toUpdate.put("configValue", map.getValue());
                if (!changeAll("atualizar-configuracao.sql", toUpdate)) {
                    add("add-configuracao.sql", toUpdate);
                }
            }
        } else {
            ret = changeAll("atualizar-configuracao.sql", model);
        }
        this.carregarParametros();
        return ret;
    }

    /**
     * Both batch values must be present, pass the number check, and the document count must be at
     * most 50. The default folder must also pass compatBs's write test, so the model has to carry
     * servidor.geral.diretorio.padrao too.
     */
    private void validarDados(Model model) {
        String qtdeDocumentos = model.getStr("servidor.configuracao.formacao.lote.qtde.documentos");
        String qtdeDias = model.getStr("servidor.configuracao.formacao.lote.qtde.dias");
        String diretorioPadrao = model.getStr("servidor.geral.diretorio.padrao");
        this.parametroNulo(qtdeDocumentos, "Quantidade de documentos por lote");
        this.parametroNulo(qtdeDias, "Quantidade de dias");
        this.isNumeroValido(qtdeDocumentos, "Quantidade de documentos por lote");
        this.isNumeroValido(qtdeDias, "Quantidade de dias");
        this.acimaDoPermitido(qtdeDocumentos, 50, "Quantidade máxima de documentos");

        this.validarDiretorioXml(diretorioPadrao);
    }

    private void validarDiretorioXml(String diretorio) {
        if (!compatBs.testarGravacaoPasta(diretorio)) {
            throw new RuntimeException("Não é possivel usar a pasta escolhida. Testes de gravação falharam.");
        }
    }

    /**
     * Throws a GENERAL PCFException carrying msg when NumberUtils.isInvalidoOuMenorQueZero accepts
     * the text as invalid.
     */
    private void isNumeroValido(String str, String msg) {
        if (NumberUtils.isInvalidoOuMenorQueZero(str)) {
            throw new PCFException(ModelError.GENERAL, msg);
        }
    }

    /**
     * Empty text passes. Otherwise the number is parsed and compared: with maximo 50, "50" passes
     * and "60" throws.
     */
    private void acimaDoPermitido(String str, int maximo, String msg) {
        if (ValidatorUtils.notEmpty(str)) {
            Integer inteiro = Integer.parseInt(str);
            if (inteiro > maximo) {
                throw new PCFException(ModelError.GENERAL, msg);
            }
        }
    }

    private void parametroNulo(String str, String msg) {
        if (ValidatorUtils.empty(str)) {
            throw new PCFException(ModelError.GENERAL, msg);
        }
    }

    /**
     * The deprecated getters below build folder paths by appending fixed subfolder names to the
     * saved NFC-e or default folders. For example, a return folder /x gives /x/contingencia or
     * /x/AGUARDANDO_RETORNO.
     */
    @Deprecated
    public Model obterCaminhosPastas() {
        Model caminhos = Models.newModel();
        caminhos.add("servidor.configuracao.nfce.diretorio.leitura", getServidorGeralDiretorionfceLeitura());
        caminhos.add("servidor.configuracao.nfce.diretorio.retorno", getServidorGeralDiretorionfceRetorno());
        caminhos.add("servidor.configuracao.nfce.diretorio.contingencia", getServidorGeralDiretorionfceContingencia());
        return caminhos;
    }

    @Deprecated
    public String obterCaminhoDaPastaRetornoContingencia() {
        return getServidorGeralDiretorionfceRetorno() + "/contingencia";
    }

    @Deprecated
    public String obterCaminhoDaPastaRetorno() {
        return getServidorGeralDiretorionfceRetorno();
    }

    @Deprecated
    public String obterCaminhoDaPastaRemessa() {
        return getServidorGeralDiretorionfceLeitura();
    }

    public String obterIPNFe() {
        return this.getServidorGeralIpNFe();
    }

    @Deprecated
    public String obterCaminhoDaPastaRemessaContingenciaEnviar() {
        return getServidorGeralDiretorionfceContingencia() + "/A Enviar";
    }

    @Deprecated
    public String obterCaminhoDaPastaRemessaContingencia() {
        return getServidorGeralDiretorionfceContingencia();
    }

    @Deprecated
    public String getPathBackupRemessa() {
        return getServidorGeralDiretorioPadrao() + "/NFCE/Remessa/";
    }

    @Deprecated
    public String obterCaminhoDaPastaRemessaProcessando() {
        return getServidorGeralDiretorionfceLeitura() + "/PROCESSANDO";
    }

    @Deprecated
    public String obterCaminhoDaPastaRetornoAguardandoRetorno() {
        return getServidorGeralDiretorionfceRetorno() + "/AGUARDANDO_RETORNO";
    }

    @Deprecated
    public String obterCaminhoDaPastaRemessaContingenciaAguardandoRetorno() {
        return getServidorGeralDiretorionfceContingencia() + "/AGUARDANDO_RETORNO";
    }

    /**
     * Signed documents are kept under the assinados subfolder of the default folder.
     */
    public String getPathPastaAssinados() {
        return getServidorGeralDiretorioPadrao() + "/assinados";
    }

    @Override
    public boolean getContingenciaAutomaticaSvcAtivo() {
        return super.getContingenciaAutomaticaSvcAtivo();
    }

    public String getCertificadoPath() {
        return getServidorGeralCertificadoCaminho();
    }

    public String getCertificadoTipo() {
        return getServidorGeralCertificadoTipo();
    }

    /**
     * Clears every branch's contingency state first, then stores the flag and pushes it straight
     * into ParameterHelper.
     */
    public void ativarServicoContingenciaAutomatica(Boolean ativar) {
        statusBs.resetContingenciaFiliais();
        atualizarConfiguracoes("servidor.configuracao.nfe.status.contingencia", ativar.toString());
        ParameterHelper.get().addItem("servidor.configuracao.nfe.status.contingencia", ativar.toString());
    }

    /**
     * Unlike the getters below, this one takes the service code as text. All of them read one
     * column from the row that listarWebservicesPorAmbienteEstadoServico finds.
     */
    public String getInutilizacaoUri(String estado, String ambiente, String servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("inutilizacao");
    }

    public String getConsultaProtocoloUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("consProtocolo");
    }

    public String getConsultaStatusUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("statusServico");
    }

    public String getRecepcaoEventoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcaoEvento");
    }

    public String getDownloadUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("download");
    }

    public String getConsultaDestinatarioUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("consDestinatario");
    }

    public String getRetRecepcaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("retRecepcao");
    }

    public String getRetAutorizacaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("retAutorizacao");
    }

    /**
     * The only URL getter that checks for a missing row and returns null instead of reading from
     * it.
     */
    public String getRecepcaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return ValidatorUtils.notNull(listarWebservicesPorAmbienteEstadoServico(param))
        		? listarWebservicesPorAmbienteEstadoServico(param).getStr("recepcao")
        		: null;
    }

    public String getAutorizacaoUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("autorizacao");
    }

    public String getConsultaStatusUri(Model model) {

        return listarWebservicesPorAmbienteEstadoServico(model).getStr("statusServico");
    }

    public String getConsultaCadastroUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {
        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente", ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("consCadastro");
    }

    public String getQrcodeUri(String estado, String ambiente, DocfiscalEnums.TipoServico servico) {

        Model param = Models.newModel().add("estado", estado).add("servico", servico.getCodigo()).add("ambiente",ambiente);
        return listarWebservicesPorAmbienteEstadoServico(param).getStr("qrcode");
    }

    public String getCacertsSenha() {
        return "changeit";
    }

    /**
     * Validates the connection fields in order, builds the URL and proves the connection by
     * running SELECT 1 FROM DUAL. Every validation failure throws IllegalArgumentException with a
     * message meant for the user.
     */
    public void testarConexaoBancoDados(Model model) throws SQLException {
        Object servidor = model.get("servidor.configuracao.nfe.bancodados.servidor");
        Object host = model.get("servidor.configuracao.nfe.bancodados.host");
        Object port = model.get("servidor.configuracao.nfe.bancodados.port");
        Object serviceName = model.get("servidor.configuracao.nfe.bancodados.servicename");
        Object sid = model.get("servidor.configuracao.nfe.bancodados.sid");
        boolean utilizaOci = new Boolean(model.getBoo("servidor.configuracao.nfe.bancodados.oci"));
        log.debug("utilizaOci"+utilizaOci);
        // A blank service name selects the SID, read through toString, and the ":" separator;
        // otherwise the service name with "/".
        boolean usaConexaoSid = StringUtilsCustom.isEmpty(serviceName);
        String nomeConexao = usaConexaoSid ? sid.toString() : serviceName.toString();
        String tipoConexao = usaConexaoSid ? ":" : "/";
        String jdbcUrl = null;
        // With OCI on, the native library must exist either in the bin folder two levels above
        // TNS_ADMIN or inside TNS_ADMIN itself. For TNS_ADMIN C:\oracle\client\network\admin the
        // first candidate is C:\oracle\client\bin\ocijdbc12.dll.
        File arquivoOci = utilizaOci ? new File(System.getenv("TNS_ADMIN")) : null;
        log.debug("TNS_ADMIN: " + System.getenv("TNS_ADMIN"));
        String oracleDiretorio = utilizaOci ? arquivoOci.getParentFile().getParentFile() +"\\bin"+"\\ocijdbc12.dll" : null;
        String oracleDiretorioClient = arquivoOci +"\\ocijdbc12.dll";
        		
        if (utilizaOci && !this.arquivoExiste(oracleDiretorio) && !this.arquivoExiste(oracleDiretorioClient)) {
        	log.debug("Não Encontrou dll do OCI");
            throw new IllegalArgumentException("Informado uso do OCI porém a versão do Oracle Client não é compatível.");
        }

		log.debug("Encontrou dll do OCI");

        // A host builds a thin URL even when OCI is on. A blank port defaults to 1521, and a
        // non-numeric port is rejected with the parse error as cause.
        if (null != host && !host.toString().isEmpty()) {
            jdbcUrl = "jdbc:oracle:thin:@" + host.toString();

            if (null != port && !port.toString().isEmpty()) {
                try {
                    Integer.parseInt(port.toString());
                    jdbcUrl += ":" + port.toString();
                } catch (Exception e) {
                    throw new IllegalArgumentException("Porta não apresenta padrão numérico consistente.", e);
                }
            } else {
                jdbcUrl += ":1521";
            }

            if ((null == serviceName || serviceName.toString().isEmpty())
                    && (null == sid || sid.toString().isEmpty())) {
                throw new IllegalArgumentException("SERVICE_NAME/SID inválido.");
            }

            jdbcUrl += tipoConexao + nomeConexao.toString();
        } else {

            // Without a host, the free-form servidor value is used as given, with the oci or thin
            // prefix.
            if (null == servidor || servidor.toString().isEmpty()) {
                throw new IllegalArgumentException("Servidor inválido.");
            }
            jdbcUrl = (utilizaOci ? "jdbc:oracle:oci:@" :"jdbc:oracle:thin:@") + servidor.toString();
        }

        log.info("Testando conexão com JDBC URL = {}", jdbcUrl);

        Object usuario = model.get("servidor.configuracao.nfe.bancodados.usuario");

        if (null == usuario || usuario.toString().isEmpty()) {
            throw new IllegalArgumentException("Usuário inválido.");
        }

        Object senha = model.get("servidor.configuracao.nfe.bancodados.senha");

        if (null == senha || senha.toString().isEmpty()) {
            throw new IllegalArgumentException("Senha inválida.");
        }
        
        // Both resources close on exit. A true from execute means the statement produced a result
        // set.
        try (Connection connection = DriverManager.getConnection(jdbcUrl, usuario.toString(), senha.toString());
                PreparedStatement statement = connection.prepareStatement("SELECT 1 FROM DUAL")) {

            if (!statement.execute()) {
                throw new SQLException("Falha ao executar consulta de teste");
            }
        }
    }

    public Model obterParametroIpPortaWta() {
        return findOracle("obter-parametro-ip-porta-wta.sql");
    }

    /**
     * Registers a certificate for a branch. When browser is false, the current certificate file is
     * copied to a branch-prefixed name in the same folder, so branch 2 and cert.pfx give
     * 2cert.pfx. The password is checked by loading the copy as a keystore, and serial, CNPJ and
     * validity are read, with validity turned from the localized date format into ISO. Any failure
     * in that part returns return "false" as text.
     */
    public Model atualizarCertificadoFilial(Model model) {
        try {
            String filial = model.getStr("codFilial");
            String senha = model.getStr("senha");
            Boolean isWindowsCertificate = model.getBoo("browser");
            if (!isWindowsCertificate) {
                File file = new File(getCertificadoPath());
                File destFile = new File(file.getParent(), filial + file.getName());
                FileUtils.copyFile(file, destFile);
                model.add("certificado", destFile.getAbsolutePath());
                try {
                    validarSenhaParaCertificado(senha, destFile);
                    Model certDetails = certificadoBs.getCertificateFileData(destFile.getAbsolutePath(), senha);
                    model.add("serial", certDetails.getStr("serial"));
                    model.add("cnpj", certDetails.getStr("cnpj"));
                    model.add("validade", certDetails.getStr("validadeFinal"));
                    Date parsedDate = new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO)
                            .parse(certDetails.getStr("validadeFinal"));
                    model.add("validade", new SimpleDateFormat(DateUtils.PATTERN_ISO_8601_DATE).format(parsedDate));
                } catch (Exception e) {
                    return new Model().add("return", "false");
                }
            } else {
                // In browser mode the field holds JSON with alias, serial, cnpj and validade, or
                // the literal selecione, compared case-insensitively. A blank alias falls back to
                // the one cached for the serial. Unparseable JSON only logs and leaves the fields
                // null, and an unparseable validity is stored as null.
                String certificateSelectValue = model.getStr("certificado");
                if (certificateSelectValue.toLowerCase().equals("selecione")) { 
                    return new Model().add("return", "false");
                }
                JSONParser parser = new JSONParser();
                String alias = null;
                String serial = null;
                String cnpj = null;
                String validade = null;
                try {
                    JSONObject certificateData = (JSONObject) parser.parse(certificateSelectValue);
                    String selectAlias = (String) certificateData.get("alias");
                    String selectSerial = (String) certificateData.get("serial");
                    String cachedAlias = certificadoBs.getCachedAlias(selectSerial);
                    alias = ValidatorUtils.notEmpty(selectAlias) ? selectAlias : cachedAlias;
                    serial = selectSerial;
                    cnpj = (String) certificateData.get("cnpj");
                    validade = (String) certificateData.get("validade");
                } catch (ParseException e) {
                    log.debug("Erro ao interpretar valor salvo no cadastro de certificado", e);
                }
                model.add("certificado", alias);
                model.add("serial", serial);
                model.add("cnpj", cnpj);
                try {
                    Date parsedDate = new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO).parse(validade);
                    model.add("validade", new SimpleDateFormat(DateUtils.PATTERN_ISO_8601_DATE).format(parsedDate));    
                } catch (Exception e) {
                    model.add("validade", null);
                }
                
            }
            // Both branches must yield a certificate reference and a serial; otherwise return is
            // false and nothing in storage changes.
            if (ValidatorUtils.empty(model.getStr("certificado")) || ValidatorUtils.empty(model.getStr("serial"))) {
                return new Model().add("return", false);
            }
            model.add("codfilial", model.getStr("codFilial"));
            // The branch's old row is deleted before the insert, so each branch keeps one row.
            // Keystores are rebuilt afterwards so the change takes effect without a restart.
            this.delete("excluir-certificado.sql", model);
            Model result =  new Model().add("return", this.changeFirst("inserir-certificado-filial.sql", model));
            log.debug("Certificados modificados no banco local.");
            certificadoBs.setupKeyStores();
            return result;
        } catch (Exception e) {
            log.error("Erro ao salvar configuração do certificado: ", e);
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT, e.getLocalizedMessage());
        }
    }

    /**
     * KeyStore.load throws when the password does not open the file, which the caller turns into
     * return "false". The keystore type comes from the saved certificate type.
     */
    private void validarSenhaParaCertificado(String senha, File destFile)
            throws KeyStoreException, NoSuchAlgorithmException, CertificateException, FileNotFoundException, IOException {
        KeyStore ks = KeyStore.getInstance(getServidorGeralCertificadoTipo());
        FileInputStream fileIs = null;
        if (destFile != null) {
            fileIs = new FileInputStream(destFile);
        }
        try {
            ks.load(fileIs, senha.toCharArray());
        } finally {
            if (fileIs != null) {
                fileIs.close();
            }
        }
    }

    public synchronized boolean filialTemCertificado(String codFilial) {
        log.debug("Verificando certificado para filial {}", codFilial);
        return certificadoBs.filialTemCertificado(codFilial);
    }

    public Model buscarDadosFilial(Model model) {
        return findOracle("buscar-dados-filial.sql", model);
    }

    public String getFilialComCertificado() {
        String filialComCertificado = certificadoBs.getFilialComCertificado();
        log.debug("Filial com certificado cadastrado retornada: {}", filialComCertificado);
        return filialComCertificado;
    }

    /**
     * Copies each stored certificate into a display model and adds the branch's name, CNPJ and UF
     * from Oracle. If that lookup fails, the item is still listed without those fields.
     */
    public ListModel listarCertificado() {
        ListModel list = certificadoBs.obterTodosCertificados();
        ListModel result = Models.newListModel();
        String filial = "";
        for (Model model : list) {
            Model itemCert = Models.newModel();
            filial = model.getStr("codfilial");
            itemCert.add("codfilial", model.getStr("codfilial"));
            itemCert.add("certificado", model.getStr("certificado"));
            itemCert.add("senha", model.getStr("senha"));
            itemCert.add("browser", model.getStr("browser"));
            itemCert.add("validadeFinal", model.getStr("validade"));
            itemCert.add("cnpj", model.getStr("cnpj"));
            itemCert.add("serial", model.getStr("serial"));
            try {
                Model dadosFilial = buscarDadosFilial(Models.newModel().add("filial", filial));
                itemCert.add("razaosocial",
                        dadosFilial.getStr("razaosocial") + " [" + dadosFilial.getStr("cnpjfilial") + "]");
                itemCert.add("uf", dadosFilial.getStr("uf"));
                itemCert.add("cnpjfilial", dadosFilial.getStr("cnpjfilial"));
            } catch (Exception e) {
                log.error("Não foi possível abrir o certificado", e);
            }
            log.debug("Certificados instalados: Filial: {}, Certificado: {}, Validade: {}, CNPJ: {}",
                    itemCert.getStr("codfilial"), itemCert.getStr("certificado"), itemCert.getStr("validadeFinal"),
                    itemCert.getStr("cnpj"));
            result.add(itemCert);
        }
        return result;
    }

    @Override
    public long getServidorGeralIntervaloEnvio() {
        return super.getServidorGeralIntervaloEnvio();
    }

    @Override
    public boolean getServidorGeralGerarLogProcessamento() {
        return super.getServidorGeralGerarLogProcessamento();
    }

    /**
     * Each call first runs two Oracle correction updates for the e-mail port, then reads the
     * normalized ports.
     */
    public String getServidorEmailPort() {
        changeFirstOracle("corrigir-porta-email-pcparamfilial.sql", Models.newModel());
        changeFirstOracle("corrigir-porta-email-pcmetaparamfilial.sql", Models.newModel());
        Model portas = getPortasSocketWinthor();
        return portas.getStr("servidor.email.porta");
    }

    public String getServidorSocketPort() {
        Model portas = getPortasSocketWinthor();
        return portas.getStr("servidor.geral.outro.porta");
    }

    public String getServidorSocketIpGravado() {
        return findOracle("obter-parametro-ip-porta.sql").getStr("servidor.geral.outro.ip");
    }

    public Model getPortasSocketWinthor() {
        Model portasNormalizadas = normalizarPortasSocketWinthor();
        return portasNormalizadas;
    }

    public synchronized void setQuantidadeDias(int qtdeDias) {
        this.atualizarConfiguracoes("servidor.configuracao.formacao.lote.qtde.dias", qtdeDias);
    }

    /**
     * Makes sure both socket ports are set and distinct. A missing or zero main port becomes 3000
     * and a missing or zero e-mail port becomes 3001. Equal ports move e-mail to main + 1, so 4000
     * and 4000 become 4000 and 4001. The row is read again so callers see the stored values.
     */
    private Model normalizarPortasSocketWinthor() {
        Model ipPortaWinthor = findOracle("obter-parametro-ip-porta.sql");
        Integer portaEmail = ipPortaWinthor.getInt("servidor.email.porta");
        Integer portaGeral = ipPortaWinthor.getInt("servidor.geral.outro.porta");
        if (portaGeral == null || portaGeral == 0) {
            atualizarConfiguracaoParamFilial("99", "CON_PORTANFE", 3000);
            portaGeral = 3000;
            log.debug("Atualizada porta de socket do winthor para {}", portaGeral);
        }
        if (portaEmail == null || portaEmail == 0) {
            atualizarConfiguracaoParamFilial("99", "PORTAEMAILNFE", 3001);
            portaEmail = 3001;
            log.debug("Atualizada porta de socket de email do winthor para {}", portaEmail);
        }
        if (portaEmail.equals(portaGeral)) {
            atualizarConfiguracaoParamFilial("99", "PORTAEMAILNFE", portaGeral + 1);
        }
        return findOracle("obter-parametro-ip-porta.sql");
    }

    /**
     * Writes the value as text into the branch parameter table. Errors are logged and reported as
     * false.
     */
    public boolean atualizarConfiguracaoParamFilial(String codFilial, String nome, Object valor) {
        Model params = Models.newModel();
        params.add("codfilial", codFilial);
        params.add("nome", nome);
        params.add("valor", valor.toString());
        try {
            changeFirstOracle("atualizar-configuracao-pcparamfilial.sql", params);
            return true;
        } catch (Exception e) {
            log.error("Erro ao atualizar o parametro na PCPARAMFILIAL {}" + params, e);
        }
        return false;
    }

    public Long getRecepcaoDelay() {
        return this.getServidorGeralIntervaloEnvio();
    }

    public Long getConsultaDelay() {
        return this.getServidorGeralIntervaloRetorno();
    }

    /**
     * Returns the saved connection fields plus tnsAdmin, which is true when the TNS_ADMIN
     * environment variable is set and not empty.
     */
    public Model getConfiguracaoBancoDados() {
        Model model = Models.newModel();

        model.add("servidor.configuracao.nfe.bancodados.servidor", getServidorBancodadosConexaoServidor());
        model.add("servidor.configuracao.nfe.bancodados.usuario", getServidorBancodadosConexaoUsuario());
        model.add("servidor.configuracao.nfe.bancodados.senha", getServidorBancodadosConexaoSenha());
        model.add("servidor.configuracao.nfe.bancodados.host", getServidorBancodadosConexaoHost());
        model.add("servidor.configuracao.nfe.bancodados.port", getServidorBancodadosConexaoPort());
        model.add("servidor.configuracao.nfe.bancodados.servicename", getServidorBancodadosConexaoServicename());
        model.add("servidor.configuracao.nfe.bancodados.sid", getServidorBancodadosConexaoSid());
        model.add("servidor.configuracao.nfe.bancodados.oci", getServidorBancodadosConexaoUtilizaOci());

		String env = System.getenv("TNS_ADMIN");

		model.add("tnsAdmin", null != env && !env.isEmpty());

        return model;
    }

    /**
     * The counters below are read from static totals held by the Total... classes; the keys are
     * what the screens read.
     */
    public Model consultarTotalNotaNfe() {
        Model totalNota = Models.newModel();
        totalNota.add("nfeAprovada", TotalNfe.getTotalNotaAprovadas());
        totalNota.add("nfeReprovada", TotalNfe.getTotalNotaReprovadas());
        totalNota.add("nfeProcessada", TotalNfe.getTotalNotaProcessadas());
        totalNota.add("nfeCancelada", TotalNfe.getTotalNotaCanceladas());
        totalNota.add("nfeAprovadaScan", TotalNfe.getTotalNotaAprovadasScan());
        totalNota.add("nfeReprovadaScan", TotalNfe.getTotalNotaReprovadasScan());
        totalNota.add("nfeProcessadaScan", TotalNfe.getTotalNotaProcessadasScan());
        totalNota.add("nfeAProvadaDpec", TotalNfe.getTotalNotaAprovadasDpec());
        totalNota.add("nfeReprovadaDpec", TotalNfe.getTotalNotaReprovadasDpec());
        totalNota.add("nfeProcessadaDpec", TotalNfe.getTotalNotaProcessadasDpec());
        return totalNota;

    }

    public Model consultarTotalCte() {
        Model totalNota = Models.newModel();
        totalNota.add("cteAprovada", TotalCte.getTotalCteAprovadas());
        totalNota.add("cteReprovada", TotalCte.getTotalCteReprovadas());
        totalNota.add("cteProcessada", TotalCte.getTotalCteProcessadas());
        totalNota.add("cteCancelada", TotalCte.getTotalCteCanceladas());
        totalNota.add("cteAprovadaScan", TotalCte.getTotalCteAprovadasScan());
        totalNota.add("cteReprovadaScan", TotalCte.getTotalCteReprovadasScan());
        totalNota.add("cteProcessadaScan", TotalCte.getTotalCteProcessadasScan());
        totalNota.add("cteAProvadaDpec", TotalCte.getTotalCteAprovadasDpec());
        totalNota.add("cteReprovadaDpec", TotalCte.getTotalCteReprovadasDpec());
        totalNota.add("cteProcessadaDpec", TotalCte.getTotalCteProcessadasDpec());
        return totalNota;

    }

    public Model consultarTotalMdfe() {
        Model totalNota = Models.newModel();
        totalNota.add("mdfeAprovada", TotalMdfe.getTotalMdfeAprovadas());
        totalNota.add("mdfeReprovada", TotalMdfe.getTotalMdfeReprovadas());
        totalNota.add("mdfeProcessada", TotalMdfe.getTotalMdfeProcessadas());
        totalNota.add("mdfeCancelada", TotalMdfe.getTotalMdfeCanceladas());
        return totalNota;

    }

    public Model consultarTotalCceCte() {
        Model totalNota = Models.newModel();
        totalNota.add("cceCteAprovada", TotalCceCte.getTotalNotaAprovadas());
        totalNota.add("cceCteReprovada", TotalCceCte.getTotalNotaReprovadas());
        return totalNota;

    }

    public Model consultarTotalCceNfe() {
        Model totalNota = Models.newModel();
        totalNota.add("cceNfeAprovada", TotalCceNfe.getTotalNotaAprovadas());
        totalNota.add("cceNfeReprovada", TotalCceNfe.getTotalNotaReprovadas());
        return totalNota;

    }

    public Model obterServicosHabilitados() {
        Model model = Models.newModel();
        model.add("NFE_ATIVO", getServidorConfiguracaoServicosAtivosNfe());
        model.add("MDFE_ATIVO", getServidorConfiguracaoServicosAtivosMdfe());
        model.add("CCE_CTE_ATIVO", getServidorConfiguracaoServicosAtivosCceCte());
        model.add("CCE_NFE_ATIVO", getServidorConfiguracaoServicosAtivosCceNfe());
        model.add("CTE_ATIVO", getServidorConfiguracaoServicosAtivosCte());
        return model;
    }

    public String getPastaPadrao() {
        return getServidorGeralDiretorioPadrao();
    }

    /**
     * Succeeds without a test once dadosInstalacao is set. Otherwise the saved connection must
     * have a password, a user, and a server or host: && binds tighter, so only both server and
     * host missing fails that part. It is then tested with testarConexaoBancoDados, and a failed
     * test leaves the cache empty so the next call tests again.
     */
    public Model verificarInstalacao() {
        Model ret = Models.newModel();

        if (dadosInstalacao == null) {

            log.debug("Verificando instalação");

            try {
                boolean semSenha = StringUtilsCustom.isEmpty(getServidorBancodadosConexaoSenha());
                boolean semUsuario = StringUtilsCustom.isEmpty(getServidorBancodadosConexaoUsuario());
                boolean semServidor = StringUtilsCustom.isEmpty(getServidorBancodadosConexaoServidor());
                boolean semHost = StringUtilsCustom.isEmpty(getServidorBancodadosConexaoHost());

                if (semSenha || semUsuario || semServidor && semHost) {
                    return ret.add("importouDadosConexaoBD", false);
                }

                Model model = new Model();
                model.add("servidor.configuracao.nfe.bancodados.usuario", getServidorBancodadosConexaoUsuario());
                model.add("servidor.configuracao.nfe.bancodados.senha", getServidorBancodadosConexaoSenha());
                model.add("servidor.configuracao.nfe.bancodados.servidor", getServidorBancodadosConexaoServidor());
                model.add("servidor.configuracao.nfe.bancodados.host", getServidorBancodadosConexaoHost());
                model.add("servidor.configuracao.nfe.bancodados.port", getServidorBancodadosConexaoPort());
                model.add("servidor.configuracao.nfe.bancodados.servicename", getServidorBancodadosConexaoServicename());
                model.add("servidor.configuracao.nfe.bancodados.sid", getServidorBancodadosConexaoSid());
                model.add("servidor.configuracao.importado", true);
                model.add("servidor.configuracao.nfe.bancodados.oci", getServidorBancodadosConexaoUtilizaOci());
                log.debug("Model verificar instalação: " + model.keySet());
                this.testarConexaoBancoDados(model);

                dadosInstalacao = ret;
            } catch (Exception e) {
                log.error("Falha ao importar configurações iniciais de configuração de banco.", e);
                return ret.add("importouDadosConexaoBD", false);
            }
        }
        return ret.add("importouDadosConexaoBD", true);
    }

    @Override
    public boolean getServidorConfiguracaoImportado() {
        return super.getServidorConfiguracaoImportado();
    }

    /**
     * On Windows it reads the legacy configuration file from a fixed place under ALLUSERSPROFILE
     * and converts it with recuperarConfiguracaoAnterior. A missing file, another OS, or any error
     * returns only a mensagem entry; on other OSes the entry holds the OS name and the indexOf
     * result.
     */
    private Model reconfigure() {
        Model model = Models.newModel();
        try {
            String so = System.getProperty("os.name").toLowerCase();
            if (so.contains("win")) {
                String caminhoGuardiaoConfig = System.getenv("ALLUSERSPROFILE") + "/PC SISTEMAS/PCNFE.xml";
                File guardiao = new File(caminhoGuardiaoConfig);
                if (guardiao.exists()) {
                    log.debug("Arquivo de configuração do guardião encontrado em {}", caminhoGuardiaoConfig);
                    JAXBContext context = JAXBContext.newInstance(ConfiguracaoGuardiao.class);
                    ConfiguracaoGuardiao bean;
                    try (InputStream entrada = new FileInputStream(guardiao)) {
                        bean = (ConfiguracaoGuardiao) context.createUnmarshaller().unmarshal(criarLeitorXmlSeguro(entrada));
                    }
                    return recuperarConfiguracaoAnterior(bean);
                }
                return model.add("mensagem", "Sem arquivo de configuração");
            } else
                return model.add("mensagem", so + " : " + so.indexOf("win"));
        } catch (Exception e) {
            log.error(e.getMessage());
            return model.add("mensagem", e.getMessage());
        }
    }

    /**
     * Turns legacy settings into current keys and decrypts the text fields with
     * CryptUtil.DescriptografarTexto. The default folder is kept only if a test write succeeds,
     * and the single legacy CC-e flag enables both the NF-e and the CT-e correction services.
     */
    private Model recuperarConfiguracaoAnterior(ConfiguracaoGuardiao config) {
        Model model = Models.newModel();

        model.add("servidor.proxy.configuracao.usuario", CryptUtil.DescriptografarTexto(config.usuarioProxy));
        model.add("servidor.proxy.configuracao.senha", CryptUtil.DescriptografarTexto(config.senhaProxy));
        model.add("servidor.proxy.configuracao.endereco", config.getEnderecoProxy());
        model.add("servidor.proxy.configuracao.porta", config.getPortaProxy());

        String diretorioPadrao = config.getDiretorioPadrao();
        if (compatBs.testarGravacaoPasta(diretorioPadrao)) {
            model.add("servidor.geral.diretorio.padrao", config.getDiretorioPadrao());
        }

        model.add("servidor.configuracao.intervalo.validacao", config.getIntervaloValidacao());
        model.add("servidor.geral.intervalo.envio", config.getIntervaloEnvioSEFAZ());
        model.add("servidor.geral.intervalo.retorno", config.getIntervaloBuscaRetorno());
        model.add("servidor.geral.log.processamento", "S".equals(config.getGeraLogNFe()));
        model.add("servidor.configuracao.servicos.ativos.nfe", "true".equals(config.getNFeAtivo()));
        model.add("servidor.configuracao.servicos.ativos.cte", "true".equals(config.getCTeAtivo()));
        model.add("servidor.configuracao.servicos.ativos.mdfe", "true".equals(config.getMDFeAtivo()));
        model.add("servidor.configuracao.servicos.ativos.cce.nfe", "true".equals(config.getCCeAtivo()));
        model.add("servidor.configuracao.servicos.ativos.cce.cte", "true".equals(config.getCCeAtivo()));
        model.add("servidor.configuracao.nfe.status.contingencia", "S".equals(config.getSVCNFeAutomatico()));
        model.add("servidor.configuracao.nfe.status.debug", "true".equals(config.getModoDebug()));

        // Batch size and days take the larger of the legacy NF-e and CT-e values. For example, 30
        // NF-e and 50 CT-e documents give 50.
        model.add("servidor.configuracao.formacao.lote.qtde.documentos",
                config.getTotalNFeLote() > config.getTotalCTeLote() ? config.getTotalNFeLote()
                        : config.getTotalCTeLote());
        model.add("servidor.configuracao.formacao.lote.qtde.dias",
                config.getTotalDiasNFe() > config.getTotalDiasCTe() ? config.getTotalDiasNFe()
                        : config.getTotalDiasCTe());

        model.add("servidor.configuracao.cte.status.contingencia", "S".equals(config.getSVCAutomatico()));

        model.add("servidor.configuracao.nfe.bancodados.servidor",
                CryptUtil.DescriptografarTexto(config.getServidorBancoNFe()));
        model.add("servidor.configuracao.nfe.bancodados.schema",
                CryptUtil.DescriptografarTexto(config.getSchemaBancoNFe()));
        model.add("servidor.configuracao.nfe.bancodados.usuario",
                CryptUtil.DescriptografarTexto(config.getUsuarioBancoNFe()));
        model.add("servidor.configuracao.nfe.bancodados.senha",
                CryptUtil.DescriptografarTexto(config.getSenhaBancoNFe()));
        model.add("servidor.email.configuracao.smtp.host", CryptUtil.DescriptografarTexto(config.getEnderecoSMTP()));
        model.add("servidor.email.configuracao.dominio", config.getDominioEmail());
        model.add("servidor.configuracao.email.smtp.porta", config.getPortaSMTP());
        model.add("servidor.email.configuracao.ssl", "true".equals(config.getAtivarSSL()));
        model.add("servidor.email.configuracao.usuario", CryptUtil.DescriptografarTexto(config.getUsuarioEmail()));
        model.add("servidor.email.configuracao.senha", CryptUtil.DescriptografarTexto(config.getSenhaEmail()));
        model.add("servidor.email.configuracao.nomeremetente",
                CryptUtil.DescriptografarTexto(config.getNomeRemetente()));
        model.add("servidor.email.configuracao.emailremetente",
                CryptUtil.DescriptografarTexto(config.getEmailRemetente()));
        model.add("servidor.email.configuracao.emailresposta",
                CryptUtil.DescriptografarTexto(config.getEmailResposta()));
        model.add("servidor.email.envioemail.qtdeemailsdia", config.getQtdeEmailDia());
        model.add("servidor.email.envioemail.qtdeemailshora", config.getQtdeEmailHora());
        model.add("servidor.email.envioemail.assunto", config.getAssuntoEmailNFe());
        model.add("servidor.email.envioemail.mensagem", config.getMensagemEmailNFe());
        model.add("servidor.email.envioemail.canc.assunto", config.getAssuntoEmailNFeCanc());
        model.add("servidor.email.envioemail.canc.mensagem", config.getMensagemEmailNFeCanc());
        model.add("servidor.configuracao.email.ct.assunto", config.getAssuntoEmailCTe());
        model.add("servidor.configuracao.email.ct.mensagem", config.getMensagemEmailCTe());
        model.add("servidor.configuracao.email.ct.canc.assunto", config.getAssuntoEmailCTeCanc());
        model.add("servidor.configuracao.email.ct.canc.mensagem", config.getMensagemEmailCTeCanc());
        model.add("servidor.email.envioemail.cc.assunto", config.getAssuntoEmailCCe());
        model.add("servidor.email.envioemail.cc.mensagem", config.getMensagemEmailCCe());
        model.add("servidor.email.envioemail.diretoriopdf.danfe", config.getDiretorioNFePDF());
        model.add("servidor.email.envioemail.diretoriopdf.dacte", config.getDiretorioCTePDF());
        model.add("servidor.configuracao.importado", true);
        log.debug("Gravando dados importados: " + model.keySet());
        return model;

    }

    /**
     * Flattens every stored configuration row into one model keyed by configuracaoKey, with every
     * value read as a string.
     */
    public Model getConfiguracoes() {
        ListModel list = this.list("obter-todas-configuracoes.sql");
        Model retorno = Models.newModel();
        for (Model model : list) {
            retorno.add(model.getStr("configuracaoKey"), model.getStr("configuracaoValue"));
        }
        return retorno;
    }

    /**
     * Replaces the stored batch size with the one chosen for the current thread count. With one
     * thread, the stored value is written back unchanged.
     */
    private void atualizarQuantidadeLoteProcessoThread() {
        String tamanhoLoteAtual = this.find("obter-quantidade-lote-configuracoes.sql").getStr("quantidadeLote");
        Model qtdeLote = Models.newModel();

        qtdeLote.add("servidor.configuracao.formacao.lote.qtde.documentos", this.atualizarQuantidadeLote(tamanhoLoteAtual));
        atualizarConfiguracao(qtdeLote);
    }

    /**
     * Reads the NF-e enabled flag from ParameterHelper; a missing value parses as false.
     */
    public boolean servicoEnvioEstaAtivo() {
        return Boolean
                .parseBoolean(ParameterHelper.get().getValue("servidor.configuracao.servicos.ativos.nfe"));
    }

    private Model obterParametroIpPorta() {
        return findOracle("obter-parametro-ip-porta.sql");
    }

    /**
     * Deletes the branch's certificate row and rebuilds the keystores whether or not a row was
     * removed.
     */
    public Model excluirCertificado(Model params) {
        Boolean delete = this.delete("excluir-certificado.sql", params);
        certificadoBs.setupKeyStores();
        return Models.newModel().add("return", delete);
    }

    public ListModel listarFilial() {
        return listOracle("listar-filiais.sql");
    }

    public boolean servidorAtivo() {
        return servicosAtivos;
    }

    /**
     * Reads the persisted request to run services, as opposed to servidorAtivo, which reports
     * whether they are running now.
     */
    public boolean servidorDeveAtivar() {
        return Boolean.parseBoolean(ParameterHelper.get().getValue("servidor.configuracao.status.ativo"));
    }

    /**
     * Before the license has been checked once, nothing changes and ativo is returned as false.
     * When the requested state differs from the running one, the request is stored, and the
     * services are started or stopped.
     */
    public Model ativarServicos(boolean ativar) {
        if (!licencaBs.isStatusVerificado()) {
            Model retorno = Models.newModel();
            retorno.add("ativo", false);
            retorno.add("jaAtivo", false);
            retorno.add("existeServicoHabilitado", true);

            return retorno;
        }
        log.debug("Solicitação para {} serviços", ativar ? "ativar" : "parar");
        Boolean isAtivo = servidorAtivo();
        if (isAtivo != ativar) {
            this.setConfigStatusServicos(ativar);
            if (ativar) {
                this.iniciarTodosServicos();
            } else {
                this.pararTodosOsServicos();
            }
            // On a move from inactive to requested active, the "OUTROS" contingency marks are
            // cleared and the activation time is reset. This happens even if iniciarTodosServicos
            // returned early at one of its guards.
            if (!isAtivo) {
                setServidorNFeEmContingencia("OUTROS", false);
                setServidorCTeEmContingencia("OUTROS", false);
                dataAtivacao = new Date();
            }
        } else {
            log.debug("Não houve alteração no serviço. Status: {}, Ativar: {}", isAtivo, ativar);
        }
        // ativo reports the real running state after the attempt, jaAtivo the state before it, and
        // existeServicoHabilitado whether any service type is enabled.
        Model retorno = Models.newModel();
        retorno.add("ativo", servicosAtivos);
        retorno.add("jaAtivo", isAtivo);
        retorno.add("existeServicoHabilitado", validarServicosHabilitados());
        return retorno;
    }

    public Date obterDataAtivacaoServidor() {
        return dataAtivacao;
    }

    private void reiniciarDocumentosPendentes() {
        log.debug("Reinicializar documentos pendentes (Status 1001)");
        // Resets NF-e documents stuck in status 1001, passing 103, then CT-e and MDF-e pending
        // documents. Prefat-authorized notes are reconsulted last.
        nfeBs.reiniciarNfsPendentes(1001, 103);
        conhecimentoTransporteBs.reiniciarCtsPendentes();
        manifestacaoDocumentoBs.reiniciarMdfsPendentes();
        log.debug("Consultar recibo de notas fiscais aprovadas na prefat(Status 100 na tabela pcnfsaidprefat), para consolidação no WTA.");
        nfeBs.reiniciarNfsAutorizadasPrefat();
    }

    /**
     * Synchronized, so the license task and ativarServicos cannot run the start sequence twice at
     * the same time. The guards return without starting anything when the license is unchecked or
     * invalid, or when compatBs reports a pending dependency in the default folder.
     */
    @Info(message = "Enviando tentativa de habilitar os serviços")
    private synchronized void iniciarTodosServicos() {
        if (!servicosAtivos) {
            if (!licencaBs.isStatusVerificado()) {
                log.warn("O serviço de autenticação ainda não foi verificado.");
                return;
            }
            if (!licencaBs.isStatusLicencaValido()) {
                log.warn("Os serviços de autenticação não estão respondendo! Os serviços do Docfiscal não serão inicializados.");
                return;
            }
            this.alterarStatusDebug();
            log.debug("Iniciando todos serviços");
            Model info = Models.newModel().add("pastaPadrao", getPastaPadrao());
            if (compatBs.verificarExistenciaDependencia(info).getBoo("existe")) {
                log.debug("Existe dependencia a ser tratada. Verifique no painel principal do DocFiscal.");
                return;
            }
            log.debug("Atualizar IP e Porta");
            // IP, port and DotNet state are refreshed before the document services start, so those
            // services start with the values this server now uses.
            this.atualizarIpWinthor();
            log.debug("Validar serviço DotNet (Console)");
            this.validarServicoDotNetAtivo();
            log.debug("iniciar NFe");
            nfeBs.iniciarOuParar();
            log.debug("Iniciar CCe - NFe");
            cartaCorrecaoNfeBs.iniciarOuParar();
            log.debug("Iniciar MDFe");
            manifestacaoDocumentoBs.iniciarOuParar();
            log.debug("Iniciar CTe");
            conhecimentoTransporteBs.iniciarOuParar();
            log.debug("Iniciar CCe - CTe");
            cartaCorrecaoCteBs.iniciarOuParar();
            log.debug("Iniciar Socket Principal");
            docfiscalSocketService.iniciarSockets();
            log.debug("Iniciar Socket para E-mails");
            emailBs.iniciarEmails();
            log.debug("Iniciar ferramentas");
            toolService.iniciar();
            servicosAtivos = true;
            // The partner sync starts once the flag is set: when the partners' access cannot be
            // read it throws, and the services above stay flagged, so pararTodosOsServicos stops them.
            autorizadorScheduller.iniciar();
        }
    }

    /**
     * Stops every service, starting with the tools and partner sync, and ends with the sockets.
     * Unlike the start sequence it is not synchronized and has no guard, so it can run when
     * already stopped.
     */
    private void pararTodosOsServicos() {
        log.debug("Parando serviços");
        toolService.parar();
        autorizadorScheduller.parar();
        emailBs.pararEmails();
        nfeBs.parar();
        cartaCorrecaoNfeBs.parar();
        cartaCorrecaoCteBs.parar();
        manifestacaoDocumentoBs.parar();
        conhecimentoTransporteBs.parar();
        docfiscalSocketService.pararSockets();
        servicosAtivos = false;
    }

    /**
     * Stores the request as the text "true" or "false"; servidorDeveAtivar parses it back.
     */
    private void setConfigStatusServicos(boolean status) {
        Model statusGravar = Models.newModel();
        statusGravar.add("servidor.configuracao.status.ativo", String.valueOf(status));
        atualizarConfiguracao(statusGravar);
    }

    public Model servicoEmailEstaAtivo() {
        return Models.newModel().add("resultado", getServidorEmailHabilitado());
    }

    /**
     * System-wide HTTP and HTTPS proxy properties are set only when address, port, user and
     * password are all present; with any missing, nothing changes. The same values are then sent
     * to the DotNet service, but only if a Windows-type certificate is registered, loading is
     * enabled and a connection opens.
     */
    public void configurarProxy() {
        String enderecoProxy = getServidorProxyConfiguracaoEndereco();
        String portaProxy = getServidorProxyConfiguracaoPorta();
        String usuarioProxy = getServidorProxyConfiguracaoUsuario();
        String senhaProxy = getServidorProxyConfiguracaoSenha();

        if (!StringUtilsCustom.isEmpty(enderecoProxy) && !StringUtilsCustom.isEmpty(portaProxy)
                && !StringUtilsCustom.isEmpty(usuarioProxy) && !StringUtilsCustom.isEmpty(senhaProxy)) {

            System.setProperty("http.proxyHost", enderecoProxy);
            System.setProperty("http.proxyPort", portaProxy);
            System.setProperty("http.proxyUser", usuarioProxy);
            System.setProperty("http.proxyPassword", senhaProxy);
            System.setProperty("https.proxyHost", enderecoProxy);
            System.setProperty("https.proxyPort", portaProxy);
            System.setProperty("https.proxyUser", usuarioProxy);
            System.setProperty("https.proxyPassword", senhaProxy);
            boolean existeCertWindows = false;
            Map<String, CertificadoFilial> certs = certificadoBs.listarCertificadosCadastrados();
            if (certs != null) {
                for (CertificadoFilial cert : certs.values()) {
                    if (TipoCertificado.WINDOWS.equals(cert.getTipoCertificado())) {
                        existeCertWindows = true;
                        break;
                    }
                }
            }
            if (!existeCertWindows) {
                return;
            }
            try {
                RequestDotNetService requestDotNet = new RequestDotNetService();
                if (isCarregarCertificadoDotNet() && requestDotNet.conectar()) {
                    log.debug("Enviando dados do Proxy para o serviço DotNet");
                    try {
                        String retorno = requestDotNet.enviarProxy(enderecoProxy, portaProxy, usuarioProxy,
                                senhaProxy);
                        // The DotNet service signals failure with an ERRO: prefix, which is
                        // stripped before logging. Its connection is always closed.
                        if (retorno != null && retorno.startsWith("ERRO:")) {
                            retorno = retorno.replace("ERRO:", "");
                            log.error("Erro no processamento do serviço DotNet: {}", retorno);
                        }
                    } finally {
                        requestDotNet.fechar();
                    }
                }
            } catch (Exception e) {
                log.error("Erro ao enviar configuração de Proxy:", e);
            }
        }
    }

    /**
     * Formats the static activation time, or returns "0" when the services-active getter reports
     * false.
     */
    public Model recuperarDataAtivacao() {
        if (getServidorGeralServicosAtivos()) {
            return Models.newModel().add("resultado",
                    new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(dataAtivacao));
        } else {
            return Models.newModel().add("resultado", "0");
        }
    }

    /**
     * Uses the database clock, not the local one, and goes back getQuantidadeDias whole days. With
     * 5 days, the result is the database's current time minus 5 days.
     */
    public Date recuperarDataBuscaDocs() {
        Model dados = findOracle("obter-data-hora-banco.sql", Models.newModel());
        Date data = dados.getDate("dataBanco");
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(data);
        calendar.add(Calendar.DATE, (int) getQuantidadeDias() * -1);
        return calendar.getTime();
    }

    public Model possuiConexaoInternet() {
        return Models.newModel().add("resultado", HttpUtil.isConnect());
    }

    /**
     * An empty list is replaced by one placeholder entry with certificado "0", so a selection list
     * always has an option.
     */
    public ListModel buscarCertificadosInstalados() {
        ListModel certInstalados = certificadoBs.listarCertificadosWindowsInstalados();
        if (certInstalados.size() == 0) {
            ListModel fallback = Models.newListModel();
            Model fallbackvalue = Models.newModel();
            fallbackvalue.add("certificado", "0").add("certificadoInfo", "Sem certificado Windows disponivel");
            fallback.add(fallbackvalue);
            return fallback;
        }
        return certInstalados;
    }

    public boolean envioAutomaticoContingenciaSvcAtivo() {
        return getContingenciaAutomaticaSvcAtivo();
    }

    /**
     * The NF-e and CT-e setters and getters below pass the branch code and service type to
     * statusBs, which holds the contingency state.
     */
    public void setServidorNFeEmContingencia(String codigoFilial, boolean isFilialEmContingencia) {
        if (isFilialEmContingencia) {
            statusBs.setFilialEmContingencia(DocfiscalEnums.TipoServico.NFE, codigoFilial);
        } else {
            statusBs.unsetFilialEmContingencia(DocfiscalEnums.TipoServico.NFE, codigoFilial);
        }

    }

    public boolean getServidorNFeEmContingencia(String codigoFilial) {
        return statusBs.isfilialEmContingencia(DocfiscalEnums.TipoServico.NFE, codigoFilial);
    }

    public boolean getServidorCTeEmContingencia(String codigoFilial) {
        return statusBs.isfilialEmContingencia(DocfiscalEnums.TipoServico.CTE, codigoFilial);
    }

    public void setServidorCTeEmContingencia(String codigoFilial, boolean isFilialEmContingencia) {
        if (isFilialEmContingencia) {
            statusBs.setFilialEmContingencia(DocfiscalEnums.TipoServico.CTE, codigoFilial);
        } else {
            statusBs.unsetFilialEmContingencia(DocfiscalEnums.TipoServico.CTE, codigoFilial);
        }

    }

    public ListModel listarTiposContingencia() {
        return list("buscar-tipos-contingencia.sql");
    }

    /**
     * TUf.fromValue is called only to check the state code, and its result is discarded. The CT-e
     * service code uses its own SQL, and every other code uses the shared one.
     */
    public void salvarTipoContingencia(Model params) {
        TUf.fromValue(params.getStr("estado"));
        if (params.getStr("servico").equals(DocfiscalEnums.TipoServico.CTE.getCodigoStr())) {
            this.add("atualizar-tipo-contingencia-cte.sql", params);
        } else {
            this.add("atualizar-tipo-contingencia.sql", params);
        }

    }

    public Model obterTipoContingenciaPorEstado(Model model) {
        return find("obter-estado-por-sigla.sql", model);
    }

    /**
     * Adds the server's own time with its zone offset, then the database time. A failure is only
     * logged and returns whatever was filled so far.
     */
    public Model recuperarHorarios() {
        Model retorno = Models.newModel();
        try{
            SimpleDateFormat formatadorVisual = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss XXX");
            retorno.add("horaDocfiscal", formatadorVisual.format(new Date()));
            obterDataHoraBanco(retorno);
            
        }catch(Exception e){
            log.debug("Falhou ao obter algum dos horários para a tela", e);
        }
        return retorno;
    }

    

    public void obterDataHoraBanco(Model retorno) {
        
       Model sysdate = findOracle("obter-data-hora-banco.sql",Models.newModel());
       retorno.add("horaBancoDados",sysdate.getStr("datahora"));
        

    }

    /**
     * Builds the trust store in a background thread from every stored endpoint and reloads the
     * keystores when done. The call returns "true" at once, and errors appear only in the log.
     */
    public Model gerarCacerts() {
        Thread cacertsGeneratorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log.debug("Iniciando geracao do repositorio de cadeias certificadoras");
                    new GeradorCacerts(certificadoBs.getCacertsPath(), getCacertsSenha()).gerar(listarTodosWs());
                    certificadoBs.setupKeyStores();
                } catch (Exception e) {
                    log.error("Erro ao criar um cacerts novo", e);
                }
            }
        });
        cacertsGeneratorThread.start();
        return Models.newModel().add("return", "true");
    }

    /**
     * Checks the required SMTP fields, the sender address format and a natural port number through
     * Validator, then reads the subject and message. It returns true whenever it returns normally.
     */
    public boolean validarConfiguracaoEmail(Model model) {
        Validator validator = Validator.get(model);
        validator.add("servidor.email.configuracao.usuario", Validator.Validation.REQUIRED, "Usuário");
        validator.add("servidor.email.configuracao.senha", Validator.Validation.REQUIRED, "Senha");
        validator.add("servidor.email.configuracao.nomeremetente", Validator.Validation.REQUIRED, "Nome remente");
        validator.add("servidor.email.configuracao.emailremetente", Validator.Validation.EMAIL, "Email");
        validator.add("servidor.email.configuracao.smtp.host", Validator.Validation.REQUIRED, "Servidor SMTP");
        validator.add("servidor.configuracao.email.smtp.porta", Validator.Validation.NATURAL_REQUIRED, "Porta SMTP");
        validator.validate();
        emailBs.getServidorEmailNfeAssunto();
        emailBs.getServidorEmailNfeMensagem();

        return true;
    }

    /**
     * Null or empty paths are accepted. Otherwise the Java-escaped path must exist and be
     * readable, or a PCFException naming the label is thrown.
     */
    private void validarDiretorio(String diretorio, String label) {

        if (null == diretorio) {
            return;
        }

        if (diretorio.isEmpty()) {
            return;
        }

        Path dir = null;
        try {
            dir = Paths.get(StringEscapeUtils.escapeJava(diretorio));
            File file = dir.toFile();
            if (!file.exists() || !file.canRead()) {
                throw new RuntimeException();
            }
        } catch (Exception e) {
            throw new PCFException(ModelError.ILLEGAL_ARGUMENT, "O diretório [" + label + "] não existe ou não pode ser lido.");
        }

    }

    /**
     * Returns return=true when the test mail is sent. A sending failure becomes a GENERAL
     * PCFException.
     */
    public Model enviarEmailTeste(Model param) {
        Model retorno = Models.newModel();
        retorno.add("return", false);
        if (validarConfiguracaoEmail(param)) {
            try {
                emailBs.testarEnvioEmail(param);
                retorno.add("return", true);
                return retorno;
            } catch (Exception e) {
                log.error("Erro ao enviar email de teste. ", e);
                // The message shown comes from the cause of the failure, or from the failure
                // itself when it has no cause.
                throw new PCFException(ModelError.GENERAL, "Erro ao enviar mensagem de teste. Detalhes: "
                        + (e.getCause() != null ? e.getCause() : e).getLocalizedMessage());
            }
        }
        throw new PCFException(ModelError.GENERAL, "A validação dos dados de e-mail falhou");
    }

    public void atualizarMensagensErro() {
    }

    /**
     * Both paths set return to TRUE. A missing e-mail setting shows up only as errorMessage, so
     * callers must check that key.
     */
    public Model validarConfiguracaoEmail() {
        try {
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoUsuario());
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoSenha());
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoNomeRemetente());
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoEmailremetente());
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoServidorSmtp());
            validateUtilsParamEmail(emailBs.getServidorEmailConfiguracaoPortaSmtp());
        } catch (Exception e) {
            return Models.newModel().add("return", Boolean.TRUE).add("errorMessage", e.getMessage());
        }
        return Models.newModel().add("return", Boolean.TRUE);
    }

    private void validateUtilsParamEmail(String param) {
        if ((ValidatorUtils.isNull(param)) || (ValidatorUtils.empty(param))) {
            throw new IllegalArgumentException("Configurações de email não foram parametrizadas.");
        }
    }

    /**
     * True when any of the five service types is enabled. NF-e is read from ParameterHelper and
     * the others from the configuration getters.
     */
    public boolean validarServicosHabilitados() {
        return servicoEnvioEstaAtivo() || getServidorConfiguracaoServicosAtivosCceNfe()
                || getServidorConfiguracaoServicosAtivosCte() || getServidorConfiguracaoServicosAtivosCceCte()
                || getServidorConfiguracaoServicosAtivosMdfe();
    }

    /**
     * Zips the whole folder that holds the root logger's log file straight into the response
     * stream.
     */
    public void obterArquivosLog(ServletOutputStream servletResponse) throws Exception {
        ZipOutputStream out = new ZipOutputStream(servletResponse);
        File f = new File(getLogAppenderFile());
        ZipUtils.zipDirectory(f.getParentFile(), out);
    }

    /**
     * Takes the file of the first FileAppender on the root logger. Without one it throws
     * RuntimeException.
     */
    private static String getLogAppenderFile() {
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME);

        for (Iterator<Appender<ILoggingEvent>> index = logger.iteratorForAppenders(); index.hasNext();) {
            Appender<ILoggingEvent> appender = index.next();
            if (appender instanceof FileAppender) {
                return ((FileAppender<?>) appender).getFile();
            }
        }
        throw new RuntimeException("Definição de arquivo de log (log appender) não encontrada.");
    }

    /**
     * The three parameter readers below return an empty model on any error, so getStr("resultado")
     * then yields null and callers treat the parameter as unset.
     */
    public Model obterParamFilialComoVarchar2(Model params) {
        try {
            String sqlFile = "obter-param-filial-como-varchar-2.sql";
            return getDao().findOracle(parseSql(sqlFile, params), params);
        } catch (Exception e) {
            log.error("Parametro {} não existe. Erro original: {}", params.getStr("nomeParametro"), e.getMessage());
            return Models.newModel();
        }
    }

    public Model obterParamFilialComoNumber(Model params) {
        try {
            String sqlFile = "obter-param-filial-como-number.sql";
            return getDao().findOracle(parseSql(sqlFile, params), params);
        } catch (Exception e) {
            log.error("Parametro {} não existe. Erro original: {}", params.getStr("nomeParametro"), e.getMessage());
            return Models.newModel();
        }
    }

    public Model obterParamFilialComoNumberComParametro(Model params) {
        try {
            String sqlFile = "obter-param-filial-como-number-com-filial.sql";
            return getDao().findOracle(parseSql(sqlFile, params), params);
        } catch (Exception e) {
            log.error("Parametro {} não existe. Erro original: {}", params.getStr("nomeParametro"), e.getMessage());
            return Models.newModel();
        }
    }

    /**
     * Reports "Não Utilizado" when no Windows-type certificate is registered. Otherwise it reports
     * the state found by the last validarServicoDotNetAtivo, without connecting now.
     */
    public synchronized Model obterStatusServicoDotNet() {
        boolean existeCertWindows = false;
        Map<String, CertificadoFilial> certs = certificadoBs.listarCertificadosCadastrados();
        if (certs != null) {
            for (CertificadoFilial cert : certs.values()) {
                if (TipoCertificado.WINDOWS.equals(cert.getTipoCertificado())) {
                    existeCertWindows = true;
                    break;
                }
            }
        }
        if (certs == null || !existeCertWindows) {
            return Models.newModel().add("return", false).add("info", "Não Utilizado");
        }
        return Models.newModel().add("return", isServicoDotNetAtivo())
                .add("info", isServicoDotNetAtivo() ? "Ativo" : "Inativo");
    }

    /**
     * Opens a DotNet connection only to record whether it succeeds, and always closes it.
     */
    private void validarServicoDotNetAtivo() {
        RequestDotNetService requestDotNet = new RequestDotNetService();
        try {
            servicoDotNetAtivo = requestDotNet.conectar();
        } finally {
            requestDotNet.fechar();
        }
    }

    public synchronized boolean isServicoDotNetAtivo() {
        return servicoDotNetAtivo;
    }

    /**
     * estado must name a TUf constant. Every service except code 3 also needs tipocontingencia.
     */
    public boolean cadastroWSValido(Model params) {
        TUf uf = TUf.valueOf(params.getStr("estado"));
        if (uf == null) {
            return false;
        }
        // MDF-e não tem tipo contingencia
        if (!"3".equals(params.getStr("servico")) && params.getStr("tipocontingencia") == null) {
            return false;
        }
        return true;
    }

    public ListModel listarTodosWs() {
        return this.list("obter-todos-webservices.sql");
    }

    /**
     * Looks up the branch's UF in Oracle, then queries NF-e and CT-e production status for that
     * branch. A UF is required, and a response code of 999 from either query counts as failure.
     * Every failure is rethrown as a GENERAL PCFException with its message.
     */
    public Model testarCertificado(Model param) {
        Model modelRetorno = Models.newModel();
        Model modelConsulta = findOracle("obter-uf-filial-por-codigo-filial.sql", param);
        TUf uf = TUf.fromValue(modelConsulta.getStr("uf"));
        if (StringUtilsCustom.isEmpty(uf)) {
            String codFilial = modelConsulta.getStr("codigo");
            throw new RuntimeException(
                    "A UF da filial " + codFilial + " não esta informada no cadastro da rotina 535.");
        }
        try {
            Model statusServicoNfe = statusBs.statusServicoNfe(uf, DocfiscalEnums.TipoServico.NFE, DocfiscalEnums.TipoAmbiente.PRODUCAO,
                    param.getStr("codfilial"), null);
            if (statusServicoNfe.getInt("code") == 999) {
                throw new RuntimeException("Falha no serviço NF-e. " + statusServicoNfe.getStr("descricao"));
            }
            Model statusServicoCte = statusBs.statusServicoCte(uf, DocfiscalEnums.TipoServico.CTE, DocfiscalEnums.TipoAmbiente.PRODUCAO,
                    param.getStr("codfilial"), null);
            if (statusServicoCte.getInt("code") == 999) {
                throw new RuntimeException("Falha no serviço CT-e. " + statusServicoCte.getStr("descricao"));
            }
            return modelRetorno.add("return", true);

        } catch (Exception e) {
            String message = e.getMessage();
            log.error(message);
            throw new PCFException(ModelError.GENERAL, message);
        }

    }

    /**
     * Builds status text such as 3001 (Ativa), or the not-configured message when no port is
     * stored. Reading the port also runs getServidorEmailPort's corrections.
     */
    public String obterStatusPortaSocketEmail() {
        String portaEmail = getServidorEmailPort();
        boolean portaAtiva = emailBs.emailEstaAtivo();
        StringBuilder mensagem = new StringBuilder();
        if (StringUtilsCustom.hasText(portaEmail)) {
            mensagem.append(portaEmail);
            if (portaAtiva) {
                mensagem.append(" (Ativa)");
            } else {
                mensagem.append(" (Inativa) Validar");
            }
        } else {
            mensagem.append("Porta de e-mail do servidor não configurada");
        }
        return mensagem.toString();
    }

    /**
     * Same format for the main socket. Active means the socket service reports it is processing.
     */
    public String obterStatusPortaSocketNfe() {
        String portaNfe = getServidorSocketPort();
        boolean portaAtiva = docfiscalSocketService.emProcessamento();
        StringBuilder mensagem = new StringBuilder();
        if (StringUtilsCustom.hasText(portaNfe)) {
            mensagem.append(portaNfe);
            if (portaAtiva) {
                mensagem.append(" (Ativa)");
            } else {
                mensagem.append(" (Inativa) Validar");
            }
        } else {
            mensagem.append("Porta principal do servidor não configurada");
        }
        return mensagem.toString();
    }

    /**
     * Snapshot for diagnostics: contingency flags, socket status text, every stored setting and
     * every stored certificate row.
     */
    public Model getCurrentConfigurationDump() {
        Model config = Models.newModel();
        config.add("contingencia_automatica_ativa", servicoContingenciaAtivo().getStr("resultado"))
                .add("filiais_em_contingencia", statusBs.getFiliaisEmContingencia())
                .add("socket_nfe_ativo", obterStatusPortaSocketNfe())
                .add("socket_email_ativo", obterStatusPortaSocketEmail())
                .add("derby_docfiscal.configuracao", getConfiguracoes())
                .add("derby_docfiscal.certificado", certificadoBs.obterTodosCertificados());

        return config;
    }

    /**
     * Keeps only the branches whose e-mail parameters emailBs judges complete, returning their
     * code and name.
     */
    public ListModel obterFiliaisEmailConfiguradoWinthor() {
        ListModel filiais = this.listarFilial();
        if (CollectionUtils.isEmpty(filiais)) {
            return Models.newListModel();
        }
        ListModel result = Models.newListModel();
        for (Model filial : filiais) {
            String codigoFilial = filial.getStr("codigo");
            Model configuracoesEmailFilial = emailBs.buscarParametrosEmailWinthor(codigoFilial);
            if (emailBs.contemDadosEmailSuficientes132(configuracoesEmailFilial)) {
                Model filialConfiguradaWin = Models.newModel();
                filialConfiguradaWin.add("codigoFilial", codigoFilial);
                filialConfiguradaWin.add("nomeFilial", filial.getStr("descricao"));
                result.add(filialConfiguradaWin);
            }
        }
        return result;

    }

    /**
     * Maps the branch's stored SMTP parameters to the keys testarEnvioEmail reads, with S meaning
     * true for SSL and TLS and authentication always on. A failure is returned with up to 6 cause
     * messages joined by <br/> instead of being thrown.
     */
    public Model testarConfiguracaoEmailWinthor(String codigoFilial) {
        Model paramsTesteEnvio = Models.newModel();
        Model configuracoesEmailFilial = emailBs.buscarParametrosEmailWinthor(codigoFilial);
        paramsTesteEnvio
                .add("servidor.email.configuracao.smtp.host", configuracoesEmailFilial.getStr("servidorSmtp"))
                .add("servidor.configuracao.email.smtp.porta", configuracoesEmailFilial.getStr("porta"))
                .add("servidor.email.configuracao.ssl", configuracoesEmailFilial.getStr("ativarSsl").equals("S"))
                .add("servidor.email.configuracao.tls", configuracoesEmailFilial.getStr("ativarTls").equals("S"))
                .add("servidor.email.configuracao.smtp.auth", true)
                .add("servidor.email.configuracao.usuario", configuracoesEmailFilial.getStr("usuario"))
                .add("servidor.email.configuracao.senha", configuracoesEmailFilial.getStr("senha"))
                .add("servidor.email.configuracao.emailremetente", configuracoesEmailFilial.getStr("emailRemente"));

        Model result = Models.newModel();
        try {
            emailBs.testarEnvioEmail(paramsTesteEnvio);
            result.add("result", true).add("mensagem", "Envio com sucesso").add("detalhes", "");
        } catch (Exception e) {
            String separador = "<br/>";
            String causes = ExceptionUtils.getCausesMessages(e, 6, separador);
            String detalhes = "Houve falha ao enviar e-mail com as configurações definidas para a filial " + codigoFilial
                + ".Detalhes do erro:" + e.getLocalizedMessage() + separador + causes;
            result.add("result", false).add("mensagem", "Falha no envio do e-mail de teste para filial " + codigoFilial)
                    .add("detalhes", detalhes);

        }
        return result;

    }

    public ListModel obterOrdemProcessamentoNfe() {
        ListModel opcoesOrdenacao = Models.newListModel();
        for (TipoOrdemProcessamentoNfe tipoOrdem : TipoOrdemProcessamentoNfe.values()) {
            opcoesOrdenacao
                    .add(Models.newModel().add("nome", tipoOrdem.getDescricao()).add("sigla", tipoOrdem.getSigla()));
        }
        return opcoesOrdenacao;
    }

    /**
     * Stores the flag and a danger-level message in the shared model, replacing earlier values.
     */
    public void exibirMensagemDoisServidoresAtivo(boolean ativo, String mensagem) {
        modelServidorAtivo.add("exibirMsg", ativo);
        modelServidorAtivo.add("servidorMsg", getMsg("danger", mensagem));
    }
    
    public Model exibirMensagemDoisServidoresAtivo() {
        return modelServidorAtivo;
    }

    private Model getMsg(String level, String text) {
        return new Model().add("lvl", level).add("txt", text);
    }

    /**
     * Reads the branch parameter; only S, in any case, enables it, and a missing parameter gives
     * false.
     */
    public boolean gerarXMLDistribuicaoPorPastasPersonalizado(String codigoFilial) {
        Model parametros = Models.newModel();
        parametros.add("nomeParametro", "GERARXMLAUTORIZADOSEFAZPORPASTA");
        parametros.add("codigoFilial", codigoFilial);
        Model consulta = this.obterParamFilialComoVarchar2(parametros);
        return "S".equalsIgnoreCase(consulta.getStr("resultado"));
    }

    public boolean isProcessoPrefatAtivo() {
        return nfeBs.isProcessoPrefatAtivo();
    }

    public boolean gerarCodigoNumericoAleatorio(String codigoFilial) {
        Model parametros = Models.newModel();
        parametros.add("nomeParametro", "GERARCHAVECODIGONUMERICOALEATORIO");
        parametros.add("codigoFilial", codigoFilial);
        Model consulta = this.obterParamFilialComoVarchar2(parametros);
        return "S".equalsIgnoreCase(consulta.getStr("resultado"));
    }

    /**
     * A positive codclipc from the Oracle check allows any environment. Otherwise only the
     * homologation code is allowed, and a null result counts as 0.
     */
    public boolean validarPermissaoEmissaoDocumentoEmProducao(String ambiente) {
        Model permissao = findOracle("validar-ambiente-emissao-documentos-em-producao.sql");
        Long codigo = ValidatorUtils.notNull(permissao) ? permissao.getLong("codclipc") : 0L;
        return codigo > 0 ? true : DocfiscalEnums.TipoAmbiente.HOMOLOGACAO.getCodigoStr().equals(ambiente);
    }

    private void inserirMensagensDocumentoBanco() {
        mensagemBancoBs.inserirMensagem();
    }

    private void atualizarNotasSaidasAutorizadasComDtCancel() {
        nfeBs.atualizarNotasSaidasAutorizadasComDtCancel();
    }

    /**
     * Tests by opening and closing the file, so a path that exists but cannot be opened also gives
     * false.
     */
    public boolean arquivoExiste(String filePath) {
        try {
            FileInputStream stream = FileUtils.openInputStream(new File(filePath));
            stream.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the task once and starts it only when it is not already running, so repeated calls
     * are harmless.
     */
    public void iniciarSchedulerLicenca() {
        if (licencaBsScheduller == null) {
            licencaBsScheduller = buildLicencaScheduller();
        }
        if (!licencaBsScheduller.isRunning()) {
            licencaBsScheduller.start();
        }
    }

    public void stopSchedulerLicenca() {
        if (licencaBsScheduller != null && licencaBsScheduller.isRunning()) {
            licencaBsScheduller.stop();
        }
    }

    /**
     * Each run waits DELAY_VERIFICACAO_LICENCA, then verifies the license. A valid license starts
     * services when they are stopped and the saved request says active; an invalid one stops
     * running services. Exceptions are logged and the next run tries again.
     */
    private DocFiscalSchedulerController buildLicencaScheduller() {
        return scheduler.create(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DELAY_VERIFICACAO_LICENCA);
                    log.debug("Verificando serviço de autenticação");
                    licencaBs.iniciarVerificacao();
                    if (licencaBs.isStatusLicencaValido()) {
                        if (!servicosAtivos) {
                            if (servidorDeveAtivar()) {
                                log.debug("Os serviços de autenticação estão normais. ;)");
                                iniciarTodosServicos();
                            }
                        }
                    } else {
                        if (servicosAtivos) {
                            pararTodosOsServicos();
                            log.warn(
                                    "Não foi possível validar a integridade dos serviços de autenticação. Os serviços do Docfiscal foram paralizados! :(");
                        }
                    }
                } catch (Exception e) {
                    log.error("Erro ao realizar verificação do autenticador!\n", e);
                }
            }
        }, INTERVALO_VERIFICACAO_LICENCA, "VerificacaoLicenca");

    }

	/**
	 * Checks each registered driver's class name for "oracle", ignoring case, and stops at the
	 * first match. OracleDriver is registered only when none matched.
	 */
	private void registerOracleIfFailed() throws SQLException {
		Enumeration<Driver> drivers = DriverManager.getDrivers();
		boolean containsOracle = false;
		while(drivers.hasMoreElements()) {
			Driver driver = drivers.nextElement();
			log.debug("Found driver: {}", driver.getClass().toString());
			containsOracle = StringUtils.containsIgnoreCase(driver.getClass().toString(), "oracle");
			if(containsOracle) break;
		}

		if(!containsOracle)
			DriverManager.registerDriver(new OracleDriver());

	}
	
	/**
	 * True when the Oracle check returns a counter above zero; a missing row gives false.
	 */
	private boolean rotina504Descontinuada() {
    	Model contador = this.findOracle("validar-rotina-504-descontinuada.sql");
    	if(ValidatorUtils.notNull(contador)) {
    		return contador.getLong("contador") > 0L;
    	}
    	return false;
    }
	
	/**
	 * Sums total RAM in GB, rounded up, and physical cores, then divides by 4 and clamps the
	 * result from 1 to 4. For example, 16 GB and 4 cores give 20 / 4 = 5, capped at 4; 8 GB and 2
	 * cores give 2; 2 GB and 1 core give 0, raised to 1. On failure the value stays 1 and the
	 * returned model is empty.
	 */
	public Model calculoThreadProcessamentoNFe() {
        // Threads = (memória em GB + núcleos físicos) / 4, limitado entre 1 e 4

        final long gb = 1024 * 1024 * 1024;
        int resultado = 1;
        Model configuracao = Models.newModel();
        try {
            SystemInfo si = new SystemInfo();
            HardwareAbstractionLayer hal = si.getHardware();
            int qtdeMemoria = new BigDecimal(hal.getMemory().getTotal()).divide(new BigDecimal(gb), RoundingMode.UP).setScale(0, RoundingMode.UP).intValue();// total  em GB
            int qtdeCoreFisicoCpu = hal.getProcessor().getPhysicalProcessorCount();

            log.debug("getPhysicalProcessorCount() " + hal.getProcessor().getPhysicalProcessorCount());
            log.debug("getPhysicalPackageCount() " + hal.getProcessor().getPhysicalPackageCount());
            log.debug("getLogicalProcessorCount() " + hal.getProcessor().getLogicalProcessorCount());

            resultado = (qtdeMemoria + qtdeCoreFisicoCpu) / 4;
            resultado = resultado > 4 ? 4 : resultado < 1 ? 1 : resultado;

            configuracao.add("totalMemoriaRam", qtdeMemoria);
            configuracao.add("totalNucleoCpu", qtdeCoreFisicoCpu);
            configuracao.add("totalThreads", resultado + " / 4");
        } catch (Exception e) {
            log.error("Erro ao calcular o numero de threads para processamento.", e);
        }
        
        this.setNumeroThreadsNFe(resultado);

        return configuracao;
    }
	
	public int getNumeroThreadsNFe() {
		return numeroThreadsNFe;
	}
	
	public void setNumeroThreadsNFe(int numeroThreadsNFe) {
		this.numeroThreadsNFe = numeroThreadsNFe;
	}
	
	/**
	 * Maps the thread count to a batch size: 2 gives 20, 3 gives 15, 4 gives 10. One thread, or
	 * any other value, keeps the size passed in.
	 */
	public String atualizarQuantidadeLote(String tamanhoLoteAtual) {
		int numeroThreads = this.getNumeroThreadsNFe();
		String tamanho = tamanhoLoteAtual;
		if(numeroThreads > 1) {
			switch (numeroThreads) {
			case 2:
				tamanho = "20";
				break;
			case 3:
				tamanho = "15";
				break;
			case 4:
				tamanho = "10";
				break;
			default:
				break;
			}
		}
		return tamanho;
	}
	
	/**
	 * Returns the count of branches that the Oracle query marks for automatic manifestation, or 0
	 * when the query returns nothing.
	 */
	public int quantidadeFiliaisManiestarAutomatico() {
		Model contador = this.findOracle("quantidade-filiais-manifestar-automaticamente.sql");
    	if(ValidatorUtils.notNull(contador)) {
    		return contador.getInt("qtd");
    	}
    	return 0;
	}
}

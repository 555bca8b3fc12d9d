/*
 * Builds and sends telemetry one day at a time, covering server and workstation equipment, the
 * product line and routine usage, and keeps its progress in a stored configuration date.
 * enviarDadosTelemetria reads DATA_ULT_PROCESSAMENTO_LS, moves it forward to seven days ago if it
 * is older, and walks day by day up to yesterday, calling criarDadosEnvioTelemetria for each day.
 * That method points the data source router at prod, runs the day's queries, and parses JSON info
 * fields with a lenient ObjectMapper. It wraps each part in a LogLicenseServer whose company comes
 * from criarCompanie. Only non-empty batches go to ComunicacaoBs.
 */
package br.com.miletix.autenticador.frontoffice.domain.telemetria;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteRepository;
import br.com.miletix.autenticador.frontoffice.domain.comunicacao.ComunicacaoBs;
import br.com.miletix.autenticador.frontoffice.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.autenticador.frontoffice.domain.filial.FilialRepository;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.Client;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.Companie;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.DataLogLicenseServer;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.Equipment;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.Log;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.LogLicenseServer;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.ProductLine;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.ProductLineVersion;
import br.com.miletix.autenticador.frontoffice.domain.telemetria.models.User;
import br.com.miletix.autenticador.frontoffice.domain.usuario.UsuarioRepository;
import br.com.miletix.autenticador.frontoffice.shared.model.Configuracao;
import br.com.miletix.autenticador.frontoffice.shared.model.Equipamento;
import br.com.miletix.autenticador.frontoffice.shared.model.Filial;
import br.com.miletix.autenticador.frontoffice.shared.model.LogEquipamento;
import br.com.miletix.autenticador.frontoffice.shared.model.LogRotina;
import br.com.miletix.autenticador.frontoffice.shared.model.Usuario;
import br.com.miletix.pcf.basic.models.Model;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Servico para analise de logs e envio de dados de telemetria
 */
@Service
public class TelemetriaBs extends BusinessService implements TelemetriaRepository {

    private static final Logger LOGGER = LoggerFactory.getLogger(TelemetriaBs.class);
    /**
     * Configuration key for the next day still to process, stored as yyyy-MM-dd text.
     */
    private static final String DATA_ULT_PROCESSAMENTO_LS = "DATA_ULT_PROCESSAMENTO_LS";
    @Autowired
    private UsuarioRepository usuarioRepository;
    @Autowired
    private FilialRepository filialRepository;
    @Autowired
    private ComunicacaoBs comunicacaoBs;
    @Autowired
    private ConfiguracaoBs configuracaoBs;
    @Autowired
    private ClienteRepository clienteRepository;
    Companie companieDefault;


    @Override
    public void enviarDadosTelemetria() {
        LOGGER.info("**************************************************************");
        LOGGER.info("Servico de analise de logs iniciado.");
        LOGGER.info("**************************************************************");

        // Null when the key has never been stored; the null branch below creates it.
        Configuracao configuracao = configuracaoBs.buscar(DATA_ULT_PROCESSAMENTO_LS);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Truncating to midnight makes the loop compare whole days; the default start is seven
        // days before today.
        Date dataAtual = DateUtils.truncate(new Date(), Calendar.DATE);
        Date dataDefaultProcessamento = DateUtils.addDays(dataAtual, -7);
        Date dataUltProcessamentoLs = dataDefaultProcessamento;

        // First run: the default start date is stored so that later passes can update the same
        // record.
        if (configuracao == null) {
            configuracao = new Configuracao();
            configuracao.setKey(DATA_ULT_PROCESSAMENTO_LS);
            configuracao.setValue(df.format(dataUltProcessamentoLs));
            configuracaoBs.inserir(configuracao);
        } else {
            try {
                dataUltProcessamentoLs = df.parse(configuracao.getValue());
                // A stored date older than seven days ago, or one that cannot be parsed, falls
                // back to seven days ago, so at most one week is caught up.
                if (dataUltProcessamentoLs.before(dataDefaultProcessamento)) {
                    dataUltProcessamentoLs = dataDefaultProcessamento;
                }
            } catch (ParseException e) {
                dataUltProcessamentoLs = dataDefaultProcessamento;
            }
        }
        int diasProcessado = 0;
        // Processes each day from the start date up to, but not including, today. Example: today
        // is the 10th and the stored value is the 8th, so days 8 and 9 are built; if neither send
        // returns a response, the 10th is stored at the end.
        while (dataUltProcessamentoLs.before(dataAtual)) {

            DataLogLicenseServer dataLogLicenseServer = criarDadosEnvioTelemetria(dataUltProcessamentoLs);
            Model responseTelemetria = null;
            // An empty batch is not sent, so responseTelemetria stays null for that day.
            if (!dataLogLicenseServer.getLogs().isEmpty()) {
                responseTelemetria = comunicacaoBs.enviarDadosTelemetria(dataLogLicenseServer);
            }
            dataUltProcessamentoLs = org.apache.commons.lang3.time.DateUtils.addDays(dataUltProcessamentoLs, 1);
            // The stored date moves forward only when responseTelemetria is null, meaning nothing
            // was sent or the send returned null; a non-null response is only logged and the
            // stored value stays as it was.
            if (responseTelemetria == null) {
                configuracao.setValue(df.format(dataUltProcessamentoLs));
                configuracaoBs.alterar(configuracao);
            } else {
                LOGGER.info("Response analise log: {}", responseTelemetria);
            }
            // Also caps the loop at eight passes; with the start limited to seven days back, the
            // while condition usually ends it first.
            if (++diasProcessado > 7) {
                break;
            }
        }
        LOGGER.info("**************************************************************");
        LOGGER.info("Servico de analise de logs finalizado.");
        LOGGER.info("**************************************************************");

    }

    /**
     * Returns null for a null filial, so a missing default branch gives entries whose company is
     * null.
     */
    private Companie criarCompanie(Filial filial) {
        if (filial == null) return null;
        Companie companie = new Companie();
        companie.setId(filial.getCodigo());
        companie.setName(filial.getRazaosocial());
        companie.setAlias(filial.getFantasia());
        companie.setFederalId(filial.getCgc());
        companie.setCnae(filial.getCnae());
        return companie;
    }

    /**
     * Builds all telemetry entries for one day. A failing query becomes an empty list or null, so
     * the batch is still built from the parts that succeed.
     */
    private DataLogLicenseServer criarDadosEnvioTelemetria(Date dataReferencia) {
        LOGGER.info("Buscando filial default");
        final DataLogLicenseServer datalogLicenseServer = new DataLogLicenseServer();
        final Filial filialDefualt = filialRepository.buscarFilialDefault();

        // Read from prod and turned into one Client object that is shared by every entry built
        // below.
        final Cliente cliente = clienteRepository.consultarDadosCliente(DataBaseType.prod);

        final Client client = new Client();
        client.setWelmerenCode("");
        client.setSiteCustomerCode(cliente.getCodigoCliente());
        client.setAlias(filialDefualt != null ? filialDefualt.getRazaosocial() : null);


        // Fixed product line; its version is filled in further down only if the product-line row
        // is found and parses.
        final ProductLine productLine = new ProductLine();
        productLine.setIdProductLine("11");
        productLine.setName("Winthor");

        // Lenient mapper: unknown JSON properties are ignored, empty strings become null objects,
        // property names match case-insensitively, dates are written as text and null fields are
        // left out.
        ObjectMapper obj = new ObjectMapper();
        obj.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
        obj.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        obj.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
        obj.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
        obj.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        // Selects the prod database type on the router before the list and query calls below.
        DataBaseProxyRouter.setDataBaseType(DataBaseType.prod);


        LOGGER.info("Buscando log equipamento");
        List<LogEquipamento> logEquipamentos = null;
        try {
            Map<String, Object> paramsLogEquipamento = Collections.singletonMap("data", dataReferencia);
            // The day is passed as the data parameter; a failure yields an empty list so that both
            // streams below still run.
            logEquipamentos = list("consultar-log-equipamentos.sql", paramsLogEquipamento, LogEquipamentoMapper.criar());
        } catch (Exception e) {
            logEquipamentos = Collections.emptyList();
        }


        // Equals is called on the flag itself, so each row needs a non-null server value.
        List<LogEquipamento> logServers = logEquipamentos.stream().
                filter(ls -> ls.getServer().equals("S")).
                collect(Collectors.toList());

        // All server rows share one entry: a WTA row fills appServer and a DATABASE row fills
        // dbms, so a later row of the same kind replaces an earlier one, and other kinds are
        // ignored.
        if (logServers != null && logServers.size() > 0) {
            LogLicenseServer logServer = new LogLicenseServer(criarCompanie(filialDefualt));
            logServers.forEach(
                    le -> {
                        try {
                            switch (le.getEquipamento()) {
                                case "WTA":
                                    Equipment appServer = obj.readValue(le.getInfo(), Equipment.class);
                                    logServer.setAppServer(appServer);
                                    break;
                                case "DATABASE":
                                    Equipment dbms = obj.readValue(le.getInfo(), Equipment.class);
                                    logServer.setDbms(dbms);
                                    break;

                            }
                        } catch (Exception ex) {
                            // Bad JSON drops only that row's equipment; the entry is still added.
                            ex.printStackTrace();
                        }
                    }
            );
            logServer.setClient(client);
            datalogLicenseServer.add(logServer);
        }

        LOGGER.info("Buscando productLine");
        Equipamento equipamentoProductLine;
        try {
            // A query failure leaves equipamentoProductLine null, and the product-line entry is
            // skipped.
            equipamentoProductLine = query("consultar-productline.sql", EquipamentoMapper.criar());
        } catch (Exception e) {
            equipamentoProductLine = null;
        }
        if (equipamentoProductLine != null) {
            final LogLicenseServer logProductLine = new LogLicenseServer(criarCompanie(filialDefualt));
            try {
                ProductLineVersion productLineVersion = obj.readValue(equipamentoProductLine.getInfo(),
                        ProductLineVersion.class);
                // productLine is the same object attached to every routine entry below, so the
                // version set here shows up there too; if parsing fails, the entry is added
                // without a version.
                productLine.setVersion(productLineVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logProductLine.setProductLine(productLine);
            datalogLicenseServer.add(logProductLine);
        }

        LOGGER.info("Listando WorkStation");
        // Rows flagged N are workstations. setWorkstation is called once per row on the same
        // entry, and client is set only after a row parses.
        List<LogEquipamento> logSWorstations = logEquipamentos.stream().
                filter(ls -> ls.getServer().equals("N")).
                collect(Collectors.toList());
        if (logSWorstations != null && logSWorstations.size() > 0) {

            LogLicenseServer logWorkstation = new LogLicenseServer(criarCompanie(filialDefualt));
            logSWorstations.forEach(
                    le -> {

                        try {
                            Equipment workstation = obj.readValue(le.getInfo(), Equipment.class);
                            logWorkstation.setWorkstation(workstation);
                            logWorkstation.setClient(client);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
            );
            datalogLicenseServer.add(logWorkstation);
        }

        LOGGER.info("Buscando log rotina");
        List<LogRotina> logRotinas;
        try {
            Map<String, Object> paramsLogRotina = Collections.singletonMap("data", dataReferencia);
            logRotinas = list("consultar-log-rotinas.sql", paramsLogRotina, LogRotinaMapper.criar());
        } catch (Exception e) {
            logRotinas = Collections.emptyList();
        }

        // Each routine row becomes its own entry carrying a Log with fixed status, operation type
        // and thread values.
        logRotinas.forEach(lr -> {

            LogLicenseServer logs = new LogLicenseServer(criarCompanie(filialDefualt));
            Log log = new Log();
            log.setMainThread(0);
            log.setThread(0);
            // The module id is reused as the group and slot ids.
            log.setModuleId(String.valueOf(lr.getModulo()));
            log.setGroupId(log.getModuleId());
            log.setSlotId(log.getModuleId());
            log.setRoutine(lr.getCodigoRotina());
            log.setStatus("1");
            log.setOperationType("2");
            log.setLaptime(lr.getTempoUso());
            // The start time is written as local date-time text without a zone, in the pattern
            // yyyy-MM-ddTHH:mm:ss.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            log.setDateLog(df.format(lr.getDataInicio()));
            // The company starts as the default branch and is replaced by the user's own branch
            // when the user's non-empty codfilial resolves to a Filial.
            if (filialDefualt != null) {
                logs.setCompanie(criarCompanie(filialDefualt));
            }
            // One user lookup per routine row, by employee code; an unknown code leaves the entry
            // without a user.
            Usuario usuario = usuarioRepository.consultaPorMatricula(lr.getCodigoFuncionario());
            if (usuario != null) {
                User user = new User();
                user.setId(String.valueOf(usuario.getMatricula()));
                user.setName(usuario.getNome());
                user.setMail(usuario.getEmail());
                user.setIdIdentity(usuario.getRg());
                logs.setUser(user);
                if (usuario.getCodfilial() != null && !usuario.getCodfilial().equals("")) {
                    Filial filial = filialRepository.consultaPorCodigo(usuario.getCodfilial());
                    if (filial != null) {
                        logs.setCompanie(criarCompanie(filial));
                    }
                }
            }
            logs.setClient(client);
            logs.setProductLine(productLine);
            logs.setLog(log);
            datalogLicenseServer.add(logs);
        });

        return datalogLicenseServer;
    }

}

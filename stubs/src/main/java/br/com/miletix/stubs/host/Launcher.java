/*
 * Stand-in for the host program (the ERP vendor's service guardian "PCServer"), which is not part of this project:
 * a Jetty server on the configured port that mounts the applications and serves the host's own endpoints.
 */
package br.com.miletix.stubs.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import br.com.miletix.stubs.erp.DriverErp;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.resource.Resource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.SpringServletContainerInitializer;

/**
 * Settings (system properties): {@code pcserver.porta} (default 8888), {@code pcserver.domain} (address to bind,
 * default 127.0.0.1), {@code ADDRESS_PRIMARY_BACKOFFICE} (the vendor's back-office, default the refusing stand-in
 * at /backoffice). The data folder is the environment variable MILETIX_HOME.
 */
public final class Launcher {

    private static final Logger LOGGER = LoggerFactory.getLogger(Launcher.class);

    /** The applications: context path and the class that the container calls to set each going. */
    static final String[][] APLICACOES = {
        {"/autenticador", "br.com.miletix.autenticador.frontoffice.service.AutenticadorInitializer"},
        {"/docfiscal", "br.com.miletix.docfiscal.service.DocfiscalInitializer"},
    };

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Server server = iniciar(Integer.getInteger("pcserver.porta", 8888));
        server.join();
    }

    public static Server iniciar(int porta) throws Exception {
        String home = System.getenv("MILETIX_HOME");
        if (home == null || home.isEmpty()) {
            throw new IllegalStateException("Defina a variável de ambiente MILETIX_HOME (pasta de dados).");
        }
        new File(home).mkdirs();
        DriverErp.registrar();
        if (System.getProperty("ADDRESS_PRIMARY_BACKOFFICE") == null) {
            System.setProperty("ADDRESS_PRIMARY_BACKOFFICE", "http://127.0.0.1:" + porta + "/backoffice");
        }
        String dominio = System.getProperty("pcserver.domain", "127.0.0.1");
        gravarConfiguracaoHost(porta, dominio);
        Server server = new Server(new InetSocketAddress(dominio, porta));
        ContextHandlerCollection contextos = new ContextHandlerCollection();

        ServletContextHandler pcserver = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        pcserver.setContextPath("/pcserver");
        pcserver.addServlet(new ServletHolder(new PCServerServlet(new File(home, "pcserver.properties"))), "/services/*");
        contextos.addHandler(pcserver);

        ServletContextHandler backoffice = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        backoffice.setContextPath("/backoffice");
        backoffice.addServlet(new ServletHolder(new BackofficeRecusaServlet()), "/*");
        contextos.addHandler(backoffice);

        for (String[] aplicacao : APLICACOES) {
            contextos.addHandler(aplicacao(aplicacao[0], Class.forName(aplicacao[1])));
        }
        server.setHandler(contextos);
        server.start();
        LOGGER.info("Host iniciado em {}", server.getURI());
        return server;
    }

    /**
     * The host's own settings file, read by the applications (the autenticador's ConfigurationReader): its port and
     * address. On Linux the path is relative to the working folder.
     */
    private static void gravarConfiguracaoHost(int porta, String dominio) throws IOException {
        File arquivo = new File("C:/miletix/config.properties");
        arquivo.getParentFile().mkdirs();
        Properties prop = new Properties();
        prop.setProperty("pcserver.porta", String.valueOf(porta));
        prop.setProperty("pcserver.domain", dominio);
        try (OutputStream out = new FileOutputStream(arquivo)) {
            prop.store(out, "Host settings");
        }
    }

    private static ServletContextHandler aplicacao(String contexto, Class<?> inicializador) {
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath(contexto);
        Set<Class<?>> classes = new LinkedHashSet<>(Collections.singleton(inicializador));
        handler.addBean(new ServletContextHandler.Initializer(handler, new SpringServletContainerInitializer(), classes));
        // The application's page and static files (META-INF/resources/<context> of its jars), as a container serves
        // a web application's own files: the docfiscal GWT page at /docfiscal/.
        Resource pagina = Resource.newClassPathResource("META-INF/resources" + contexto);
        if (pagina != null) {
            handler.setBaseResource(pagina);
            handler.setWelcomeFiles(new String[] {"index.html"});
            handler.addServlet(DefaultServlet.class, "/");
        }
        return handler;
    }
}

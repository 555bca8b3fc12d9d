/*
 * Stand-in for the ERP's Oracle database: a JDBC driver that answers the Oracle thin URLs naming the stand-in's
 * address with a connection to an H2 database in Oracle mode, kept as a file so that H2's own shell can add rows
 * while the applications run. Any other address is left to the real Oracle driver (ojdbc8).
 */
package br.com.miletix.stubs.erp;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

/**
 * Settings (system properties): {@code erp.endereco} host:port that names the stand-in (default 127.0.0.1:1539),
 * {@code erp.servico} its service name or SID (default ERP), {@code erp.pasta} the folder of the database file
 * (default $MILETIX_HOME/erp), {@code erp.usuario}/{@code erp.senha} the owner created with a new database
 * (default ERP/erp). Connections log in with the user and password they are given, checked by H2.
 */
public class DriverErp implements Driver {

    /** jdbc:oracle:thin:[user/pass]@[//]host:port/service or host:port:SID. */
    private static final Pattern URL_THIN = Pattern
            .compile("(?i)jdbc:oracle:thin:[^@]*@(?://)?([^:/()\\s]+):(\\d+)[:/]([\\w.$#-]+)\\s*");

    private static final DriverErp INSTANCIA = new DriverErp();

    private static final Set<String> BANCOS_PREPARADOS = new HashSet<>();

    static {
        try {
            DriverManager.registerDriver(INSTANCIA);
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Makes this driver the first that DriverManager asks for the stand-in's address: an Oracle driver registered
     * before it is registered again, behind it, since it would claim every jdbc:oracle: URL.
     */
    public static void registrar() throws SQLException {
        String exemplo = "jdbc:oracle:thin:@" + endereco() + "/" + servico();
        if (DriverManager.getDriver(exemplo) == INSTANCIA) {
            return;
        }
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver != INSTANCIA && driver.acceptsURL(exemplo)) {
                DriverManager.deregisterDriver(driver);
                DriverManager.registerDriver(driver);
            }
        }
    }

    public static String endereco() {
        return System.getProperty("erp.endereco", "127.0.0.1:1539");
    }

    public static String servico() {
        return System.getProperty("erp.servico", "ERP");
    }

    public static File pasta() {
        String pasta = System.getProperty("erp.pasta");
        if (pasta == null) {
            String home = System.getenv("MILETIX_HOME");
            pasta = new File(home != null ? home : System.getProperty("java.io.tmpdir"), "erp").getPath();
        }
        return new File(pasta).getAbsoluteFile();
    }

    /** The H2 URL of the stand-in's database; the same URL opens it from H2's shell while the apps run. */
    public static String urlH2() {
        return "jdbc:h2:file:" + new File(pasta(), "erp").getPath() + ";MODE=Oracle;AUTO_SERVER=TRUE";
    }

    @Override
    public boolean acceptsURL(String url) {
        if (url == null) {
            return false;
        }
        Matcher m = URL_THIN.matcher(url);
        return m.matches() && (m.group(1) + ":" + m.group(2)).equalsIgnoreCase(endereco());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher m = URL_THIN.matcher(url);
        m.matches();
        if (!m.group(3).equalsIgnoreCase(servico())) {
            throw new SQLException("ORA-12514: o listener não conhece o serviço " + m.group(3), "08006", 12514);
        }
        preparar();
        Properties credenciais = new Properties();
        credenciais.setProperty("user", info == null ? "" : info.getProperty("user", ""));
        credenciais.setProperty("password", info == null ? "" : info.getProperty("password", ""));
        Connection h2 = org.h2.Driver.load().connect(urlH2(), credenciais);
        return ConexaoErp.criar(h2);
    }

    /**
     * Creates the database with its owner when the file is missing, and runs the schema script (idempotent: it
     * creates only what is missing) once per JVM and folder.
     */
    private static synchronized void preparar() throws SQLException {
        String url = urlH2();
        if (BANCOS_PREPARADOS.contains(url)) {
            return;
        }
        pasta().mkdirs();
        Properties dono = new Properties();
        dono.setProperty("user", System.getProperty("erp.usuario", "ERP"));
        dono.setProperty("password", System.getProperty("erp.senha", "erp"));
        try (Connection conexao = org.h2.Driver.load().connect(url, dono);
                Reader script = new InputStreamReader(DriverErp.class.getResourceAsStream("esquema.sql"),
                        StandardCharsets.UTF_8)) {
            RunScript.execute(conexao, script);
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        BANCOS_PREPARADOS.add(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}

/*
 * Stand-in for the ERP vendor's consolidation service (WinThor Anywhere, "WTA"), which docfiscal reaches at the ERP's
 * parameters IPMOBILE/PORTAMOBILE when pre-billing or the billing centre is on: the endpoints DocumentoFiscalBS and
 * CompatibilidadeBs call (service info, features state, process a note, process a receipt), answering from what is
 * posted, and keeping the notes and receipts it was asked to consolidate. Its main also starts the message broker the
 * billing centre listens on (the served ActiveMQ broker, URLMENSAGEIRO).
 */
package br.com.miletix.stubs.wta;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.activemq.broker.BrokerService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public final class ServicoWta {

    private static final ObjectMapper JSON = new ObjectMapper();

    private final Server server;
    private final List<Long> transacoes = new ArrayList<>();
    private final List<String> recibos = new ArrayList<>();

    public ServicoWta(String endereco, int porta) {
        server = new Server(new InetSocketAddress(endereco, porta));
        ServletContextHandler contexto = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        contexto.setContextPath("/winthor");
        contexto.addServlet(new ServletHolder(new Servlet()), "/*");
        server.setHandler(contexto);
    }

    /** -Dwta.endereco (default 0.0.0.0), -Dwta.porta (8190), -Dwta.mensageiro (tcp://127.0.0.1:61616). */
    public static void main(String[] args) throws Exception {
        BrokerService broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector(System.getProperty("wta.mensageiro", "tcp://127.0.0.1:61616"));
        broker.start();
        ServicoWta wta = new ServicoWta(System.getProperty("wta.endereco", "0.0.0.0"), Integer.getInteger("wta.porta", 8190));
        wta.iniciar();
        System.out.println("WTA em http://" + System.getProperty("wta.endereco", "0.0.0.0") + ":" + wta.getPorta()
                + "/winthor, mensageiro em " + System.getProperty("wta.mensageiro", "tcp://127.0.0.1:61616"));
        wta.server.join();
    }

    public void iniciar() throws Exception {
        server.start();
    }

    public void parar() throws Exception {
        server.stop();
    }

    public int getPorta() {
        return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** Outgoing transactions it was asked to consolidate (processarnota), in order. */
    public synchronized List<Long> getTransacoes() {
        return new ArrayList<>(transacoes);
    }

    /** Receipts whose notes it was asked to consolidate (processarrecibo), in order. */
    public synchronized List<String> getRecibos() {
        return new ArrayList<>(recibos);
    }

    private final class Servlet extends HttpServlet {

        private static final long serialVersionUID = 1L;

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            // /ferramenta/servidor/v1/info/{service}/service?version=...: every service asked for is installed and up
            if (req.getPathInfo() != null && req.getPathInfo().matches("/ferramenta/servidor/v1/info/[^/]+/service")) {
                responder(resp, Map.of("satisfied", true, "online", true));
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }

        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String caminho = req.getPathInfo() == null ? "" : req.getPathInfo();
            if (caminho.startsWith("/ferramenta/servidor/v1/info/winthor-features")) {
                // the features posted, each installed and online
                List<Map<String, Object>> instaladas = new ArrayList<>();
                for (Object f : JSON.readValue(req.getInputStream(), List.class)) {
                    instaladas.add(Map.of("service", String.valueOf(((Map<?, ?>) f).get("nome")), "online", true));
                }
                responder(resp, Map.of("online", true, "error", false, "errorsfeatures", List.of(), "installedFeatures", instaladas));
            } else if (caminho.equals("/fiscal/v1/documentosfiscais/nfe/processarnota")) {
                Map<?, ?> pedido = JSON.readValue(req.getInputStream(), Map.class);
                synchronized (ServicoWta.this) {
                    transacoes.add(((Number) pedido.get("numeroTransacaoVenda")).longValue());
                }
                resp.setStatus(HttpServletResponse.SC_OK);
            } else if (caminho.equals("/fiscal/v1/documentosfiscais/nfe/processarrecibo")) {
                Map<?, ?> pedido = JSON.readValue(req.getInputStream(), Map.class);
                synchronized (ServicoWta.this) {
                    recibos.add(String.valueOf(pedido.get("numeroRecbio")));
                }
                resp.setStatus(HttpServletResponse.SC_OK);
            } else {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
        }

        private void responder(HttpServletResponse resp, Object corpo) throws IOException {
            resp.setContentType("application/json");
            JSON.writeValue(resp.getOutputStream(), corpo);
        }
    }
}

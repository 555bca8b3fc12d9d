/*
 * Stand-in for the host program's (PCServer's) own services that the applications call under /pcserver/services:
 * configuracao/existeDadosBanco, configuracao/obterConfiguracaoBanco and servicoAtualizacao/atualizarAplicacoes.
 * It answers from the host's own settings, the file pcserver.properties in MILETIX_HOME (keys banco.host,
 * banco.porta, banco.servico, banco.usuario, banco.senha).
 */
package br.com.miletix.stubs.host;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PCServerServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(PCServerServlet.class);
    private static final String[] CHAVES = {"host", "porta", "servico", "usuario", "senha"};

    private final File configuracao;

    public PCServerServlet(File configuracao) {
        this.configuracao = configuracao;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String caminho = String.valueOf(req.getPathInfo());
        resp.setCharacterEncoding("UTF-8");
        switch (caminho) {
            case "/configuracao/existeDadosBanco":
                resp.setContentType("text/plain");
                resp.getWriter().print(!banco().isEmpty());
                break;
            case "/configuracao/obterConfiguracaoBanco":
                resp.setContentType("application/json");
                new ObjectMapper().writeValue(resp.getWriter(), banco());
                break;
            case "/servicoAtualizacao/atualizarAplicacoes":
                LOGGER.info("Atualização das aplicações solicitada ao host.");
                resp.setContentType("text/plain");
                resp.getWriter().print(true);
                break;
            default:
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    /** The ERP database settings of the host; empty when the host has none. */
    private Map<String, String> banco() throws IOException {
        Properties prop = new Properties();
        if (configuracao.isFile()) {
            try (InputStream in = new FileInputStream(configuracao)) {
                prop.load(in);
            }
        }
        Map<String, String> banco = new LinkedHashMap<>();
        if (prop.getProperty("banco.host", "").isEmpty()) {
            return banco;
        }
        for (String chave : CHAVES) {
            banco.put(chave, prop.getProperty("banco." + chave, ""));
        }
        return banco;
    }
}

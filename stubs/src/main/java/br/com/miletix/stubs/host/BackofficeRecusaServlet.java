/*
 * Stand-in for the software vendor's servers that the autenticador calls (licence back-office, aut-proxy and
 * telemetry): it always refuses. The autenticador reaches it through the setting ADDRESS_PRIMARY_BACKOFFICE.
 */
package br.com.miletix.stubs.host;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BackofficeRecusaServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        resp.sendError(HttpServletResponse.SC_FORBIDDEN, "Acesso recusado pelo servidor de licenças.");
    }
}

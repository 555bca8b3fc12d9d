package br.com.miletix.autenticador.frontoffice.service;

import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Start of the autenticador, called by the servlet container: its Spring wiring (autenticador-context.xml)
 * behind a DispatcherServlet at /services/*.
 */
public class AutenticadorInitializer implements WebApplicationInitializer {

	@Override
	public void onStartup(ServletContext servletContext) {
		XmlWebApplicationContext contexto = new XmlWebApplicationContext();
		contexto.setConfigLocation("classpath:autenticador-context.xml");
		ServletRegistration.Dynamic dispatcher = servletContext.addServlet("autenticador", new DispatcherServlet(contexto));
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping("/services/*");
	}
}

package br.com.miletix.docfiscal.service;

import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.springframework.web.WebApplicationInitializer;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Start of the docfiscal server, called by the servlet container: its Spring wiring (docfiscal-context.xml)
 * behind a DispatcherServlet at /services/* (the page builds {@code <base>services/<controller>/<method>}).
 */
public class DocfiscalInitializer implements WebApplicationInitializer {

	@Override
	public void onStartup(ServletContext servletContext) {
		XmlWebApplicationContext contexto = new XmlWebApplicationContext();
		contexto.setConfigLocation("classpath:docfiscal-context.xml");
		ServletRegistration.Dynamic dispatcher = servletContext.addServlet("docfiscal", new DispatcherServlet(contexto));
		dispatcher.setLoadOnStartup(1);
		dispatcher.addMapping("/services/*");
		// uploadcertificado and uploadConfiguracoes read the multipart part "file"
		dispatcher.setMultipartConfig(new MultipartConfigElement(""));
	}
}

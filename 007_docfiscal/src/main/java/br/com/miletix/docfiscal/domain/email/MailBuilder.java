/*
 * Fluent wrapper that fills one HTML-capable email step by step and sends it. Most setters catch
 * EmailException, log it, and return the builder, so a bad sender, recipient, text or attachment
 * is skipped rather than ending the chain. Calls must follow an order: host before ssl, because
 * ssl copies the port already set, and every setter before send.
 */
package br.com.miletix.docfiscal.domain.email;

import java.io.File;
import java.nio.file.Paths;

import org.apache.commons.mail.DefaultAuthenticator;
import org.apache.commons.mail.EmailAttachment;
import org.apache.commons.mail.EmailException;
import org.apache.commons.mail.HtmlEmail;
import org.apache.commons.mail.MultiPartEmail;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class MailBuilder {
	
	private static final Logger log = LoggerFactory.getLogger(MailBuilder.class);
	
	/**
	 * Created per builder by the instance initializer, so each getEmail call starts with an empty
	 * message.
	 */
	private MultiPartEmail mail;
	{
		mail = new HtmlEmail();
	}
	
	/**
	 * The private constructor makes getEmail the only way to obtain a builder.
	 */
	private MailBuilder() { }
	
	public static MailBuilder getEmail() {
		return new MailBuilder();
	}
	
	public MailBuilder host(String aHostName, Integer aPortNumber) {
		mail.setHostName(aHostName);
		mail.setSmtpPort(aPortNumber);
		return this;
	}
	
	public MailBuilder defaultAuthenticator(String userName, String password) {
		mail.setAuthenticator(new DefaultAuthenticator(userName, password));
		return this;
	}
	
	public MailBuilder from(String fromMail, String fromName) {
		try {
			mail.setFrom(fromMail, fromName);
		} catch (EmailException e) {
			log.error("Erro ao adicionar remetente.", e);
		}
		return this;
	}
	
	public MailBuilder to(String... to) {
		// Each address is added on its own, so one invalid address is logged while the rest are
		// still added.
		if (to.length > 0) {
			for (String destinatario : to) {
				try {
					mail.addTo(destinatario);
				} catch (EmailException e) {
					log.error("Erro ao adicionar destinatário [" + destinatario +"].", e);
				}
			}
		}
		return this;
	}
	
	public MailBuilder bcc(String... bcc) {
		// A null or empty array adds no Bcc and leaves the message unchanged.
		if (null != bcc && bcc.length > 0) {
			for (String copia : bcc) {
				try {
					mail.addBcc(copia);
				} catch (EmailException e) {
					log.error("Erro ao adicionar cópia (bcc) [" + copia +"].", e);
				}
			}
		}
		return this;
	}
	
	public MailBuilder subject(String aSubject) {
		mail.setSubject(aSubject);
		return this;
	}
	
	/**
	 * The text is set first; then each non-null, non-empty path becomes an attachment. For
	 * example, content("x", null, "", "a.xml") attaches only a.xml.
	 */
	public MailBuilder content(String msg, String ... path) {
		try {
			mail.setMsg(msg);
		} catch (EmailException e) {
			log.error("Erro ao adicionar texto.", e);
		}
		for (String attachmentPath : path) {
			try {
				if (null != attachmentPath && !attachmentPath.isEmpty())
					mail.attach(buildAttachment(attachmentPath));
			} catch (EmailException e) {
				log.error("Erro ao adicionar anexo.", e);
			}
		}
		return this;
	}
	
	private EmailAttachment buildAttachment(String attachmentPath) {
		EmailAttachment attachment = new EmailAttachment();
		// If the file is missing or unreadable, this throws a RuntimeException, not an
		// EmailException. It is not caught in content and propagates to the caller.
		File f = Paths.get(attachmentPath).toFile();
		if (f.exists() && f.canRead()) {
			attachment.setPath(f.getPath());
			attachment.setDisposition(EmailAttachment.ATTACHMENT);
			attachment.setName(f.getName());
		} else {
			throw new RuntimeException("O Arquivo [" + f.getName() + "] não existe ou não pode ser lido.");
		}
		return attachment;
	}
	
	public MailBuilder ssl(Boolean ssl) {
		// This reuses whatever SMTP port is set at this moment. Calling ssl before host leaves the
		// SSL port at the earlier value.
		mail.setSslSmtpPort(mail.getSmtpPort());
		mail.setSSLOnConnect(ssl);
		return this;
	}
	
	public MailBuilder tls(Boolean startTlsEnabled) {
		mail.setStartTLSEnabled(startTlsEnabled);
		return this;
	}
	
	@Override
	public String toString() {
		return String.format("FROM %s [%s:%s]", mail.getFromAddress(), mail.getHostName(), mail.getSmtpPort());
	}
	
	public void send() throws EmailException {
		// The mail session is built from the host, port, authentication and SSL/TLS settings
		// already applied, so all setters must come before this. send throws EmailException to the
		// caller instead of logging it.
		mail.getMailSession();
		mail.send();
	}
	
}

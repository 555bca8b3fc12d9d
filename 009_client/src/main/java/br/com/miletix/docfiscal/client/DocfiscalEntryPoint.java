/*
 * Starts the client after the base entry point has run. A deferred command asks
 * configuracao/verificarInstalacao whether the database connection data was imported, and opens
 * Portal in init mode if so or in config mode if not. After either branch, it checks the e-mail
 * configuration. A global handler also sends uncaught exceptions to the stack trace and to the
 * browser console.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.base.Portal;
import br.com.miletix.docfiscal.client.componentes.PcfGwtEntryPoint;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;

import javax.validation.constraints.NotNull;

public class DocfiscalEntryPoint extends PcfGwtEntryPoint {

	/**
	 * This is the entry point method.
	 */
	@Override
	public void onModuleLoad() {
		super.onModuleLoad();

		// Because the command is deferred, the check runs after the current browser event
		// finishes, once onModuleLoad has returned.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				DocFiscalService service = new DocFiscalService("configuracao",
						"verificarInstalacao");

				service.post(null, new CommHandler() {

					@Override
					public void onSuccess(CommEvent event) {
						if (event.getModel().getBoo("importouDadosConexaoBD")) {
							Portal.get().init();
						} else {
							Portal.get().config();
						}

						// Runs after either branch, but only when the installation check itself
						// succeeded.
						validarConfiguracaoEmail();
					}

					@Override
					public void onException(PCFException error) {
						Notification.error(error.getDetails());
					}
				});
			}
		});

		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
			@Override
			public void onUncaughtException(@NotNull Throwable e) {
				e.printStackTrace();
				printConsoleError(e.getMessage());
			}
		});

	}

	private void validarConfiguracaoEmail() {
		DocFiscalService service = new DocFiscalService("configuracao",
				"validarEmail");

		service.post(null, new CommHandler() {

			@Override
			public void onSuccess(CommEvent event) {
				// Shows a warning only when the reply has a model and that model has an
				// errorMessage.
				if (event.getModel() != null && event.getModel().getStr("errorMessage") != null) {
					Notification.warning(event.getModel().getStr("errorMessage"));
				}
			}

			@Override
			public void onException(final PCFException error) {
				// The error notification is raised from a deferred command, so it appears after
				// the current event finishes.
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

					@Override
					public void execute() {
						Notification.error(error.getDetails());
					}
				});
			}
		});
	}

	/**
	 * JSNI method that writes to the window console when one exists and otherwise falls back to an
	 * alert dialog.
	 */
	public static native void printConsoleError(String msg) /*-{
		if ($wnd.console) {
			$wnd.console.error(msg);
		} else {
			alert(msg);
		}
	}-*/;

}

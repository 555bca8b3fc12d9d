/*
 * Extends the framework Service so each request goes to a URL built from a front-service name and
 * a method name. While a request is pending, it can also show a loading indicator shared by all
 * instances. The post and get overloads without a flag pass true, and the flagged overloads
 * forward it to postLoader or getLoader. Those two open the indicator, delegate to Service and
 * close the indicator in whichever callback fires. A static counter decides when the indicator may
 * really be hidden.
 */
package br.com.miletix.docfiscal.client;

import br.com.miletix.docfiscal.client.componentes.loading.Loading;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.communication.Service;

import com.google.gwt.core.client.GWT;
import com.google.gwt.http.client.URL;

public class DocFiscalService extends Service {

	/**
	 * For example, the arguments configuracao and consultarTotalCte give the host page base URL
	 * followed by services/configuracao/consultarTotalCte. That string is then URL-encoded.
	 */
	public DocFiscalService(String frontService, String method) {
		super();
		StringBuilder url = new StringBuilder();
		url.append(GWT.getHostPageBaseURL()).append("services/")
				.append(frontService).append("/").append(method);
		this.setUrl(URL.encode(url.toString()));
	}

	@Override
	public void post(Model params, final CommHandler handler) {
		post(params, true, handler);
	}

	public void post(Model params, final Boolean showLoading,
			final CommHandler handler) {
		postLoader(params, showLoading, handler);
	}

	private void postLoader(Model params, final Boolean showLoading,
			final CommHandler handler) {
		if (showLoading) {
			showLoading();
		}
		super.post(params, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				// The finally block closes the indicator even when the caller's onSuccess throws,
				// so the counter still goes down.
				try {
					handler.onSuccess(event);
				} finally {
					if (showLoading) {
						closeLoading();
					}
				}
			}

			@Override
			public void onException(PCFException error) {
				// The indicator is closed before the caller's handler sees the error.
				if (showLoading) {
					closeLoading();
				}
				handler.onException(error);
			}
		});
	}

	@Override
	public void get(Model params, final CommHandler handler) {
		get(params, true, handler);
	}

	public void get(Model params, final Boolean showLoading,
			final CommHandler handler) {
		getLoader(params, showLoading, handler);
	}

	private void getLoader(Model params, final Boolean showLoading,
			final CommHandler handler) {
		if (showLoading) {
			showLoading();
		}
		super.get(params, new CommHandler() {
			@Override
			public void onSuccess(CommEvent event) {
				// Unlike postLoader, this closes the indicator before the caller's handler runs
				// and without a finally block.
				if (showLoading) {
					closeLoading();
				}
				handler.onSuccess(event);
			}

			@Override
			public void onException(PCFException error) {
				if (showLoading) {
					closeLoading();
				}
				handler.onException(error);
			}
		});
	}

	// Shared across all instances so the loading indicator stays visible
	// until the last pending request finishes
	private static int counterLoadingShow = 0;

	private void showLoading() {
		Loading.show();
		counterLoadingShow++;
	}

	/**
	 * Hides only when the last pending request closes. With two requests the counter is 2. The
	 * first close leaves the indicator visible and drops the counter to 1, and the second sees 1,
	 * hides it and drops the counter to 0.
	 */
	protected void closeLoading() {
		if (counterLoadingShow <= 1) {
			Loading.hide();
		}
		counterLoadingShow--;
	}

}

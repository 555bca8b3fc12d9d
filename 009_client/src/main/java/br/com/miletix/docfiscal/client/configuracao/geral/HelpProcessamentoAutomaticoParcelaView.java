/*
 * A static help panel whose whole content comes from its UiBinder template; SchedulerView passes a
 * new instance to its parcel help box.
 */
package br.com.miletix.docfiscal.client.configuracao.geral;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class HelpProcessamentoAutomaticoParcelaView
		extends Composite {
	
	private static HelpProcessamentoAutomaticoParcelaViewUiBinder uiBinder = GWT
			.create(HelpProcessamentoAutomaticoParcelaViewUiBinder.class);

	interface HelpProcessamentoAutomaticoParcelaViewUiBinder
			extends
				UiBinder<Widget, HelpProcessamentoAutomaticoParcelaView> {
	}

	public HelpProcessamentoAutomaticoParcelaView() {
		// The class holds no fields or handlers, so binding the template is all the setup it
		// needs.
		this.initWidget(HelpProcessamentoAutomaticoParcelaView.uiBinder
				.createAndBindUi(this));
	}

}

/*
 * A labelled password field built from a UiBinder template. The constructor gives the password
 * input a unique id and points the label's for attribute at it, so clicking the label focuses the
 * field. The setters forward text, placeholder and label to the inner widgets, and setQtdeColunas
 * sets the wrapper's grid column class.
 */
package br.com.miletix.docfiscal.client.componentes.passwordtextboxlabel;

import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.Widget;

public class PasswordTextBoxLabel extends Composite {

	private static PasswordTextBoxLabelUiBinder uiBinder = GWT.create(PasswordTextBoxLabelUiBinder.class);

	@UiField
	protected Label label;

	@UiField
	protected PasswordTextBox passwordTextBox;

	@UiField
	protected HTMLPanel div1;

	interface PasswordTextBoxLabelUiBinder extends UiBinder<Widget, PasswordTextBoxLabel> {
	}

	public PasswordTextBoxLabel() {
		initWidget(uiBinder.createAndBindUi(this));

		passwordTextBox.getElement().setId(Document.get().createUniqueId());
		label.getElement().setAttribute("for", passwordTextBox.getElement().getId());
	}

	public void setLabel(String texto) {
		label.setText(texto);
	}

	public void setText(String text) {
		passwordTextBox.setText(text);
	}

	public void setPlaceholder(String placeholder) {
		passwordTextBox.getElement().setAttribute("placeholder", placeholder);
	}

	public void setQtdeColunas(String qtdeColunas) {

		// For "4" the wrapper gets "col-xs-4"; setStyleName replaces every class on div1, while
		// null or empty leaves it unchanged.
		if (qtdeColunas != null && !qtdeColunas.isEmpty())
			div1.setStyleName("col-xs-" + qtdeColunas);
	}

	public void reset() {
		// Clears only the typed value; the label and placeholder stay.
		passwordTextBox.setText("");
	}
	
	public String getText(){
		return passwordTextBox.getText();
	}
}

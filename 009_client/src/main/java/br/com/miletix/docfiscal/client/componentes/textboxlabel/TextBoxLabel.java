/*
 * Pairs a label with a text box and can restrict typed input to digits. The constructor links the
 * label to the box through a generated id and schedules a deferred check of the numeric flag. The
 * setters are read as string attributes, so numeric, placeholder and column count come in as text.
 * The numeric filter is only installed if numeric is already true when the deferred command runs.
 */
package br.com.miletix.docfiscal.client.componentes.textboxlabel;

import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.KeyPressEvent;
import com.google.gwt.event.dom.client.KeyPressHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

public class TextBoxLabel extends Composite {

	interface TextBoxLabelUiBinder extends UiBinder<Widget, TextBoxLabel> {
	}

	private static TextBoxLabelUiBinder uiBinder = GWT.create(TextBoxLabelUiBinder.class);

	@UiField
	protected HTMLPanel div1;

	@UiField
	protected Label label;

	/**
	 * Read only once, in the deferred command; changing it after that command has run has no
	 * effect on filtering.
	 */
	private Boolean numeric = Boolean.FALSE;

	@UiField
	protected TextBox textBox;

	public TextBoxLabel() {
		initWidget(uiBinder.createAndBindUi(this));
		createFunctionForLabel();
	}

	private void createFunctionForLabel() {
		// The unique id lets the label's "for" attribute point at this text box.
		textBox.getElement().setId(Document.get().createUniqueId());
		label.getElement().setAttribute("for", textBox.getElement().getId());
		initValidateNumeric();
	}

	private void initValidateNumeric() {
		// Deferred so that setters applied after construction, such as setNumeric, have run before
		// the flag is checked.
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

			@Override
			public void execute() {
				if (numeric) {
					textBox.addKeyPressHandler(new KeyPressHandler() {

						@Override
						public void onKeyPress(KeyPressEvent event) {
							validateNumeric(event);
						}

						private void validateNumeric(KeyPressEvent event) {
							// The pressed character becomes a one-character string used in the
							// check and in the removal below.
							final String charCode = event.getCharCode() + "";

							// Deferred so the typed character is already in the text box
							Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {

								@Override
								public void execute() {

									// A non-digit is removed after it lands in the box; typing "a"
									// into "12" gives "12a", then "12". All occurrences of that
									// character are removed, not only the last one typed.
									if (!charCode.matches("[0-9]*")) {
										String replace = textBox.getText().replace(charCode, "");
										textBox.setText(replace);
									}

								}
							});

						}
					});
				}

			}
		});
	}

	public void setPlaceholder(String placeholder) {

		// A null or empty placeholder leaves any existing attribute untouched.
		if (placeholder != null && !placeholder.isEmpty()) {
			textBox.getElement().setAttribute("placeholder", placeholder);
		}

	}

	public void setQtdeColunas(String qtdeColunas) {
		// Replaces every class on the wrapper; "6" yields the single class "col-xs-6".
		div1.setStyleName("col-xs-" + qtdeColunas);
	}

	public void setLabel(String strLabel) {
		label.setText(strLabel);
	}

	public String getText() {
		return textBox.getText();
	}

	public void setText(String text) {
		textBox.setText(text);
	}

	public void reset() {
		textBox.setText("");
	}

	public Boolean isEnabled() {
		return textBox.isEnabled();
	}

	public void setEnabled(Boolean enabled) {
		textBox.setEnabled(enabled);
	}

	public String getNumeric() {
		return Boolean.toString(numeric);
	}

	public void setNumeric(String numeric) {
		// Boolean.valueOf is true only for "true" in any letter case; null or any other text sets
		// false.
		this.numeric = Boolean.valueOf(numeric);
	}

	public Integer getMaxlenght() {
		return textBox.getMaxLength();
	}

	public void setMaxlenght(Integer maxlenght) {
		textBox.setMaxLength(maxlenght);
	}

}

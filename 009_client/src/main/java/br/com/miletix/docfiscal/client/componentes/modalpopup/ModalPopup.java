/*
 * Wraps a modal dialog built from a UiBinder template and driven by the page's jQuery modal
 * plugin. A per-instance id links the trigger's data-target attribute to the modal container and
 * is also the id that show and hide select. Either init overload fills in the title and body, one
 * copying a widget's inner HTML and the other taking raw HTML, and it must run before show so that
 * modalFade carries the id.
 */
package br.com.miletix.docfiscal.client.componentes.modalpopup;

import br.com.miletix.docfiscal.client.componentes.helpbox.HelpBoxView;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

public class ModalPopup extends Composite implements HasText {

	private static ModalPopupUiBinder uiBinder = GWT.create(ModalPopupUiBinder.class);
	@UiField
	protected DivElement modalBody;
	@UiField
	protected DivElement dataTarget;
	@UiField
	protected DivElement modalLabel;
	@UiField
	protected DivElement modalFade;

	private String createUniqueId = HTMLPanel.createUniqueId();

	private static final String MODAL_LABEL = "ModalPopupLabel";

	interface HelpBoxViewUiBinder extends UiBinder<Widget, HelpBoxView> {
	}

	interface ModalPopupUiBinder extends UiBinder<Widget, ModalPopup> {
	}

	public ModalPopup() {
		initWidget(uiBinder.createAndBindUi(this));
		// This replaces the id made at field initialisation, and this final value is the one that
		// init, show and hide all use.
		this.createUniqueId = HTMLPanel.createUniqueId();

	}

	public void init(String titulo, Widget widget) {
		dataTarget.setAttribute("data-target", "#" + createUniqueId);
		modalFade.setId(createUniqueId);
		modalLabel.setInnerText(titulo);
		modalLabel.setId(MODAL_LABEL);
		// The markup is copied, so event handlers on the source widget are not carried into the
		// popup.
		modalBody.setInnerHTML(widget.getElement().getInnerHTML());
	}

	public void init(String titulo, String htmlContent) {
		dataTarget.setAttribute("data-target", "#" + createUniqueId);
		modalFade.setId(createUniqueId);
		modalLabel.setInnerText(titulo);
		modalLabel.setId(MODAL_LABEL);
		// The string is inserted as HTML, not text, so its tags are rendered.
		modalBody.setInnerHTML(htmlContent);
	}
	
	public void show() {

		modal(createUniqueId, "show");
	}

	public void hide() {

		modal(createUniqueId, "hide");
	}

	/**
	 * Calls the jQuery modal plugin on the element with the given id, passing "show" or "hide" as
	 * the action.
	 */
	private native void modal(String id, String action) /*-{
		$wnd.$('#' + id).modal(action);
	}-*/;

	@Override
	public String getText() {
		// Always returns null, and setText ignores its argument; the title is set only through
		// init.
		return null;
	}

	@Override
	public void setText(String text) {

	}
}

/*
 * A modal dialog with header, body and footer sections, opened and hidden by calling jQuery's
 * modal plugin through JSNI. The constructor builds the structure hidden and adds the dialog to
 * the RootPanel at once, so each instance lives in the page from creation. show() applies the
 * closedButton flag to the footer button and then opens the dialog. The header "x" and the footer
 * "Fechar" buttons carry data-dismiss="modal" so the plugin can close the dialog from them.
 */
package br.com.miletix.docfiscal.client.framework;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.ContainerBase;
import br.com.miletix.pcf.gwt.core.ui.components.Button;
import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.core.ui.components.Label;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.HeadingElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

public class Modal extends ContainerBase {

	private Div body = new Div();
	private Div header = new Div();
	private Div footer = new Div();
	/**
	 * Decides whether the footer "Fechar" button is visible. It is applied only inside show(), so
	 * changing it while the dialog is open has no effect until the next show.
	 */
	private boolean closedButton = true;
	private HeadingElement h3 = Document.get().createHElement(3);
	private Button btnClose;

	public Modal(String title) {
		super(Document.get().createDivElement());
		// The class and the inline display:none keep the dialog invisible until the plugin shows
		// it.
		setStyleName("modal hide ");
		setStyle("display: none;");
		init(title);
	}

	private void init(String title) {
		header.setStyleName("modal-header");
		this.add(header);

		Button close = new Button();
		close.setText("x");
		close.setStyleName("close");
		close.getElement().setAttribute("data-dismiss", "modal");
		close.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
					}
				});

			}
		});
		header.add(close);
		
		h3.setInnerText(title);
		// The title is appended after the close button, so it comes second in the header.
		header.getElement().appendChild(h3);

		body.setStyleName("modal-body");
		this.add(body);

		footer.setStyleName("modal-footer");
		this.add(footer);
		
		btnClose = new Button();
		btnClose.setText("Fechar");
		btnClose.addStyleName("btn-small");
		btnClose.getElement().setAttribute("data-dismiss", "modal");
		btnClose.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
					@Override
					public void execute() {
					}
				});
				
			}
		});
		
		footer.add(btnClose);

		// The dialog attaches itself to the page here, so callers do not add it to a panel.
		RootPanel.get().add(this);
	}

	/**
	 * Replaces the whole style attribute, including the display:none set by the constructor.
	 */
	public void setStyle(String style) {
		this.getElement().setAttribute("style", style);
	}

	public void show() {
		enableCloseButton();
		show(this.getElement());
	}

	private void enableCloseButton() {
		btnClose.setVisible(closedButton);
	}

	public void close() {
		close(this.getElement());
		Scheduler.get().scheduleDeferred(new Scheduler.ScheduledCommand() {
			@Override
			public void execute() {
			}
		});
	}

	/**
	 * A static backdrop means clicking outside the dialog does not close it, and keyboard:false
	 * means Escape does not close it either.
	 */
	private native void show(JavaScriptObject element) /*-{
		$wnd.jQuery(element).modal({
			backdrop : "static",
			keyboard : false
		});

	}-*/;

	public native void close(JavaScriptObject element) /*-{

		$wnd.jQuery(element).modal('hide');

	}-*/;

	/**
	 * Each call appends a new label; content added earlier stays.
	 */
	public void addBody(String text) {
		Label label = new Label();
		label.setText(text);
		body.add(label);
	}

	public void addBody(Widget widget) {
		body.add(widget);
	}

	public void addButtonFooter(Button button){
		footer.add(button);
	}

	public boolean isClosedButton() {
		return closedButton;
	}

	public void setClosedButton(boolean closedButton) {
		this.closedButton = closedButton;
	}

	/**
	 * Replaces the body's entire style attribute rather than adding to it.
	 */
	public void addStyleBody(String style) {
		this.body.getElement().setAttribute("style", style);
	}

}

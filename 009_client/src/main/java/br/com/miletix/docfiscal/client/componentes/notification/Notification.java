/*
 * Shows a short message box. The static display methods create a div with the base notification
 * class, attach it to the root panel, add a type class, append the message as a paragraph and then
 * run the jQuery miniNotification plugin on it by id. success, error and warning each pass their
 * matching class, while the one-argument display falls back to the default class.
 */
package br.com.miletix.docfiscal.client.componentes.notification;

import br.com.miletix.pcf.gwt.core.ui.basecomponents.WidgetBase;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.ParagraphElement;
import com.google.gwt.user.client.ui.RootPanel;

public class Notification extends WidgetBase<Element> {

	private String message; 
	
	public Notification() {
		super(Document.get().createDivElement());
		setStyleName(MiniResources.INSTANCE.getNotification().notification());
		// The generated id is what miniNotification later uses to select this element with jQuery.
		getElement().setId(Document.get().createUniqueId());
		// Attaching in the constructor puts the element in the document before the plugin looks it
		// up by id.
		RootPanel.get().add(this);
	}

	/**
	 * Runs in a jQuery ready callback, reaching jQuery by name instead of the dollar
	 * sign.
	 */
	private native void miniNotification(String id)/*-{
		$wnd.jQuery(function (){
			$wnd.jQuery('#'+id).miniNotification();
		});
	}-*/;

	/**
	 * Detaches the widget from the root panel.
	 */
	void onHidden() {
		RootPanel.get().remove(this);
	}

	void miniNotification() {
		miniNotification(getElement().getId());
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Each call appends another paragraph, so calling it twice shows both messages while the field
	 * keeps only the last one.
	 */
	public void setMessage(String message) {
		this.message = message;
		ParagraphElement p = Document.get().createPElement();
		p.setInnerText(message);
		getEl().appendChild(p);
	}
	
	/**
	 * <p>
	 * Ex:.notification-error, .notification-success, .notification-warning, .notification-default
	 * </p>
	 * @param message
	 * @param classType
	 */
	public static void display(String message, String classType) {
		Notification notification = new Notification();
		// A null or empty class falls back to the default, so display("Saved", "") gets
		// notification-default.
		notification.addStyleName(classType!=null && !classType.isEmpty()?classType:MiniResources.INSTANCE.getNotification().notificationDefault());
		notification.setMessage(message);
		
		notification.miniNotification();
	}
	
	public static void display(String message) {
		display(message, null);
	}
	
	public static void success(String message) {
		display(message, MiniResources.INSTANCE.getNotification().notificationSuccess());
	}
	
	public static void error(String message) {
		display(message, MiniResources.INSTANCE.getNotification().notificationError());
	}
	
	public static void warning(String message) {
		display(message, MiniResources.INSTANCE.getNotification().notificationWarning());
	}
	
}

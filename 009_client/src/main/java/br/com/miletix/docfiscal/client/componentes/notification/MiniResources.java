/*
 * Bundles the notification stylesheet and the miniNotification script text behind one shared
 * generated instance, through which Notification reads its CSS class names.
 */
package br.com.miletix.docfiscal.client.componentes.notification;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.TextResource;

public interface MiniResources extends ClientBundle {

	public static final MiniResources INSTANCE = GWT.create(MiniResources.class);

	@Source("notification.css")
	GetNotification getNotification();

	@Source("miniNotification.js")
	TextResource getMiniNotificationJs();
}

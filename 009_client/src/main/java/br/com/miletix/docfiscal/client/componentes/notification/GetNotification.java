/*
 * Maps the notification stylesheet's class names to Java accessors. @ClassName binds the
 * hyphenated CSS names, while notification uses its own method name as the class.
 */
package br.com.miletix.docfiscal.client.componentes.notification;

import com.google.gwt.resources.client.CssResource;

public interface GetNotification extends CssResource {
	
	@ClassName("notification-default")
	String notificationDefault();

	@ClassName("notification-success")
	String notificationSuccess();

	String notification();

	@ClassName("notification-error")
	String notificationError();

	@ClassName("notification-warning")
	String notificationWarning();
}

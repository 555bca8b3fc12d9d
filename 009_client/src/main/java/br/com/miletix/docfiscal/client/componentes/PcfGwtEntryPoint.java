/*
 * At module load, injects the notification stylesheet and then the notification JavaScript text
 * into the page, so the notification components find both there.
 */
package br.com.miletix.docfiscal.client.componentes;

import br.com.miletix.docfiscal.client.componentes.notification.MiniResources;

import com.google.gwt.core.client.EntryPoint;

public class PcfGwtEntryPoint implements EntryPoint{

	@Override
	public void onModuleLoad() {
		//Efetuando a injeção dos recursos dos componentes
		injectorResourcesComponents();
	}
	
	private void injectorResourcesComponents(){
		MiniResources.INSTANCE.getNotification().ensureInjected();
		JavascriptInjector.inject(MiniResources.INSTANCE.getMiniNotificationJs().getText());
	}

}

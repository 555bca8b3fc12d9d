/*
 * Shows the configuration menu and opens one settings screen per menu item. Each item's click
 * handler, bound by UiBinder to the item's field name, creates a new view and passes it to
 * Portal.get().add through loadView. As a History entry it reports the name "configuracao" and
 * gives the overview view as its previous screen.
 */
package br.com.miletix.docfiscal.client.configuracao;

import br.com.miletix.docfiscal.client.VisaoGeralView;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.base.Portal;
import br.com.miletix.docfiscal.client.configuracao.bancodedados.ConfiguracaoBancoDadosView;
import br.com.miletix.docfiscal.client.configuracao.certificado.ConfiguracaoCertificadoView;
import br.com.miletix.docfiscal.client.configuracao.email.ConfiguracaoEmailView;
import br.com.miletix.docfiscal.client.configuracao.geral.ConfiguracaoGeralView;
import br.com.miletix.docfiscal.client.configuracao.proxy.ConfiguracaoProxyView;
import br.com.miletix.docfiscal.client.configuracao.sws.ConfiguracaoServicoWebserviceView;
import br.com.miletix.docfiscal.client.menu.event.MenuItemClickEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoMenuView extends Composite implements History {

	interface ConfiguracaoViewUiBinder extends UiBinder<Widget, ConfiguracaoMenuView> {
	}

	private static ConfiguracaoViewUiBinder uiBinder = GWT.create(ConfiguracaoViewUiBinder.class);

	public ConfiguracaoMenuView() {
		initWidget(uiBinder.createAndBindUi(this));
	}

	@Override
	public Widget getPrevious() {
		// A new overview instance is built on each call, so no state from an earlier overview is
		// reused.
		return new VisaoGeralView();
	}

	@Override
	public String getName() {
		return "configuracao";
	}
	
	/**
	 * Each click passes a freshly constructed view, so reopening a screen starts from a new
	 * instance.
	 */
	private void loadView(Composite composite) {
		Portal.get().add(composite);
	}
	
	/**
	 * The string must match a ui:field name in the template; UiBinder routes that item's click
	 * event here.
	 */
	@UiHandler("menuItemCertificado")
	void onMenuItemCertificadoClickMenuItem(MenuItemClickEvent event) {
		loadView(new ConfiguracaoCertificadoView());
	}
	
	@UiHandler("menuItemGeral")
	void onMenuItemGeralClickMenuItem(MenuItemClickEvent event) {
		loadView(new ConfiguracaoGeralView());
	}
	
	@UiHandler("menuItemBancoDados")
	void onMenuItemBancoDadosClickMenuItem(MenuItemClickEvent event) {
		loadView(new ConfiguracaoBancoDadosView());
	}
	
	@UiHandler("menuItemEmail")
	void onMenuItemEmailClickMenuItem(MenuItemClickEvent event) {
		loadView(new ConfiguracaoEmailView());
	}
	
	@UiHandler("menuItemProxy")
	public void onClickMenuItemProxy(MenuItemClickEvent clickEvent) {
		loadView(new ConfiguracaoProxyView());
	}
	/**
	 * Opens the web service addresses screen; like the others, it builds a new view each time.
	 */
	@UiHandler("menuItemEnderecosWs")
	void onMenuItemEnderecosWsClickMenuItem(MenuItemClickEvent event) {
		loadView(new ConfiguracaoServicoWebserviceView());
		
	}
}

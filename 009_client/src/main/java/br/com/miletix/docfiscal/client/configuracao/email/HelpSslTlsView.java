/*
 * Holds only the layout bound by its UiBinder template, with no fields or handlers. None of the
 * other views in this package construct it.
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class HelpSslTlsView extends Composite {

   private static HelpSslTlsViewUiBinder uiBinder = GWT.create(HelpSslTlsViewUiBinder.class);

   interface HelpSslTlsViewUiBinder extends UiBinder<Widget, HelpSslTlsView> {
   }

   public HelpSslTlsView() {
      initWidget(uiBinder.createAndBindUi(this));
   }
}

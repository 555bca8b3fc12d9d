/*
 * Holds only the layout bound by its UiBinder template; the constructor does nothing else.
 * EnvioEmailView shows an instance in its help box under the title "Macros".
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class HelpEmailView extends Composite {

   private static HelpEmailUiBinder uiBinder = GWT.create(HelpEmailUiBinder.class);

   interface HelpEmailUiBinder extends UiBinder<Widget, HelpEmailView> {
   }

   public HelpEmailView() {
      initWidget(uiBinder.createAndBindUi(this));
   }

}

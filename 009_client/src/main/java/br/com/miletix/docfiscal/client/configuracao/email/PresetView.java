/*
 * Turns one click on a preset link into a set of SMTP server values and hands them to the parent
 * ConfiguracaoEmailView, which opens the server section and loads them. Each handler picks one of
 * three hostnames. The without-SSL links use port 587 with ssl false, the with-SSL links port 465
 * with ssl true, and tls is true in both. This class makes no service call; storing still goes
 * through the parent's save action.
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.components.Anchor;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class PresetView extends Composite {

   private static PresetViewUiBinder uiBinder = GWT.create(PresetViewUiBinder.class);

   interface PresetViewUiBinder extends UiBinder<Widget, PresetView> {
   }

   private static final String HOST_GOOGLE = "smtp.gmail.com";
   private static final String HOST_OUTLOOK = "smtp-mail.outlook.com";
   private static final String HOST_YAHOO = "smtp.mail.yahoo.com.br";
   /**
    * Port paired with ssl false by salvarUnsafePreset; 465 below is paired with ssl true by
    * salvarSafePreset.
    */
   private static int unsafePort_587 = 587;
   private static int safePort_465 = 465;

   /**
    * Only the two with-SSL anchors are bound as fields; the other handlers are wired by UiHandler
    * name alone.
    */
   @UiField
   protected Anchor googleComSslButton;
   @UiField
   protected Anchor yahooComSslButton;

   private ConfiguracaoEmailView parent;

   /**
    * Must be called before any preset click, since salvarPreset calls the parent directly.
    */
   public void setParent(ConfiguracaoEmailView parent) {
      this.parent = parent;
   }

   public PresetView() {
      initWidget(uiBinder.createAndBindUi(this));
   }

   /************************************************************************************************************************
    * SEM SSL
    ************************************************************************************************************************/

   // GOOGLE
   @UiHandler("googleSemSslButton")
   void onGoogleSemSslButtonClick(ClickEvent e) {
      salvarUnsafePreset(HOST_GOOGLE);
   }

   // HOTMAIL
   @UiHandler("outlookSemSslButton")
   void onOutlookSemSslButtonClick(ClickEvent e) {
      salvarUnsafePreset(HOST_OUTLOOK);
   }

   // YAHOO
   @UiHandler("yahooSemSslButton")
   void onYahooSemSslButtonClick(ClickEvent e) {
      salvarUnsafePreset(HOST_YAHOO);
   }

   /************************************************************************************************************************
    * COM SSL
    ************************************************************************************************************************/

   // GOOGLE
   @UiHandler("googleComSslButton")
   void onGoogleComSslButtonClick(ClickEvent e) {
      salvarSafePreset(HOST_GOOGLE);
   }

   // YAHOO
   @UiHandler("yahooComSslButton")
   void onYahooComSslButtonClick(ClickEvent e) {
      salvarSafePreset(HOST_YAHOO);
   }

   // COMUNS
   private void salvarSafePreset(String hostname) {
      salvarPreset(hostname, safePort_465, Boolean.TRUE, Boolean.TRUE);
   }

   private void salvarUnsafePreset(String hostname) {
      salvarPreset(hostname, unsafePort_587, Boolean.FALSE, Boolean.TRUE);
   }

   private void salvarPreset(String hostname, int port, boolean ssl, boolean tls) {
      // Worked example: the with-SSL link for HOST_YAHOO yields that host, porta 465, ssl true and
      // tls true. The without-SSL link for the same host differs only in porta 587 and ssl false.
      Model params = Models.newModel()
               .add("servidor.email.configuracao.smtp.host", hostname)
               .add("servidor.configuracao.email.smtp.porta", port)
               .add("servidor.email.configuracao.ssl", ssl)
               .add("servidor.email.configuracao.tls", tls);

      // The notice comes before the hand-off to the parent, so it is shown whatever
      // popularServidorView then does.
      Notification.success("Pré-configurações importadas com sucesso.");
      parent.popularServidorView(params);
   }
}

/*
 * Assembles the e-mail settings screen from four bound sub-views and saves it in two server calls.
 * A toolbar save click builds a fresh model from envioEmailView and servidorView and posts it for
 * validation. Only when the reply's "return" flag is true is the same model posted to the save
 * operation. PresetView gets this view as its parent, so choosing a preset can push host settings
 * into the server section through popularServidorView.
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.base.History;
import br.com.miletix.docfiscal.client.componentes.accordion.AccordionItem;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.configuracao.ConfiguracaoMenuView;
import br.com.miletix.docfiscal.client.configuracao.events.ToobarActionSaveClickEvent;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoEmailView extends Composite implements History {

   private static ConfiguracaoEmailViewUiBinder uiBinder = GWT.create(ConfiguracaoEmailViewUiBinder.class);

   interface ConfiguracaoEmailViewUiBinder extends UiBinder<Widget, ConfiguracaoEmailView> {
   }

   @UiField protected PresetView presetView;
   @UiField protected ServidorView servidorView;
   @UiField protected ConfiguracaoEmailWinthor configuracaoWinthor;
   @UiField protected EnvioEmailView envioEmailView;

   @UiField protected AccordionItem presetAccordion;
   @UiField protected AccordionItem servidorAccordion;
   @UiField protected AccordionItem configuracaoWinthorAccordion;

   public ConfiguracaoEmailView() {
      initWidget(uiBinder.createAndBindUi(this));
      // Must come after initWidget, which fills presetView; without it PresetView's preset
      // handlers would reach popularServidorView through a null parent.
      presetView.setParent(this);
   }

   @Override
   public String getName() {
      return "configuracaoEmail";
   }

   @Override
   public Widget getPrevious() {
      // Back navigation builds a new menu view on each call instead of reusing one.
      return new ConfiguracaoMenuView();
   }

   @UiHandler("toobarAction")
   void onToobarActionSaveClickHandler(ToobarActionSaveClickEvent event) {
      // Validation comes first. Either a false "return" or an exception ends the save here with an
      // error notice, so nothing is stored.
      DocFiscalService service = new DocFiscalService("configuracao", "validarConfiguracaoEmail");
      final Model model = getModel();
      service.post(model, new CommHandler() {
         @Override
         public void onSuccess(CommEvent event) {
            if (!event.getModel().getBoo("return")) {
               Notification.error("Configuração inválida: " + event.getModel().getStr("mensagem"));
               return;
            }
            // salvarConfiguracoes stores the model that was validated, not the fields as they are
            // when validation returns.
            salvarConfiguracoes(model);
         }

         @Override
         public void onException(PCFException error) {
            Notification.error("Configuração inválida: " + error.getDetails());
         }
      });
   }

   private void salvarConfiguracoes(Model model) {
      DocFiscalService service = new DocFiscalService("configuracao", "salvarConfiguracao");
      service.post(model, new CommHandler() {
         @Override
         public void onSuccess(CommEvent event) {
            Notification.success("Salvo com sucesso!");
         }

         @Override
         public void onException(PCFException error) {
            Notification.error("Erro ao salvar: " + error.getMessage());
         }
      });
   }

   private Model getModel() {
      // Both sub-views write into one model in turn, envioEmailView first and then servidorView.
      // configuracaoWinthor and presetView add nothing.
      Model model = Models.newModel();
      envioEmailView.getModel(model);
      servidorView.getModel(model);
      return model;
   }

   public void popularServidorView(Model model) {
      // Closing servidorAccordion before reopening it leaves the server section open whatever its
      // earlier state, with the preset section closed, before the fields are loaded.
      presetAccordion.setOpen(false);
      servidorAccordion.setOpen(false);
      servidorAccordion.setOpen(true);
      servidorView.carregarConfiguracao(model);
   }
}

/*
 * Runs an e-mail test for one grid row. A button click passes the row's data line to testarEnvio,
 * which posts it to the server's test operation. A true "result" shows a success notice. Otherwise
 * the error names the row's "nomeFilial", and a confirm dialog offers to open popupErroEmail with
 * the reply's "mensagem" and "detalhes".
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.modalpopup.ModalPopup;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.Div;
import br.com.miletix.pcf.gwt.ui.bootbox.Bootbox;
import br.com.miletix.pcf.gwt.ui.bootbox.event.BootboxHandler;
import br.com.miletix.pcf.gwt.ui.datagrid.events.ButtonGridClickEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

public class ConfiguracaoEmailWinthor extends Composite implements HasText {

   private static ConfiguracaoEmailWinthorUiBinder uiBinder = GWT.create(ConfiguracaoEmailWinthorUiBinder.class);

   interface ConfiguracaoEmailWinthorUiBinder extends UiBinder<Widget, ConfiguracaoEmailWinthor> {
   }

   @UiField protected ModalPopup popupErroEmail;
   @UiField protected Div filiaisAfetadasContainer;

   public ConfiguracaoEmailWinthor() {
      initWidget(uiBinder.createAndBindUi(this));
      init();
   }

   private void init() {
   }

   @UiHandler("btnTestar")
   public void onBtnTestar(ButtonGridClickEvent event) {
      // Each click posts only the clicked row, so tests for different rows go out as separate
      // requests.
      testarEnvio(event.getDataLine());
   }

   /**
    * dataLine is final so the callback can name the filial from the row that was sent, not from
    * the reply.
    */
   private void testarEnvio(final Model dataLine) {
      dataLine.getStr("nomeFilial");
      DocFiscalService service = new DocFiscalService("configuracao", "testarConfEmailWinthor");
      service.post(dataLine, new CommHandler() {

         @Override
         public void onSuccess(CommEvent event) {
            // A false result arrives as a normal reply and is handled here. onException covers
            // failed calls and shows only the error details, with no detail dialog.
            if (event.getModel().getBoo("result")) {
               Notification.success("Teste realizado com sucesso!");
            } else {
               Notification.error("Erro ao testar configurações de email no WinThor para a filial " + dataLine.getStr("nomeFilial"));
               exibirDetalhes(event.getModel());
            }
         }

         @Override
         public void onException(PCFException error) {
            Notification.error("Erro ao testar configurações no WinThor: " + error.getDetails());
         }
      });
   }

   /**
    * The reply model is captured when the dialog opens. The popup is filled and shown only if the
    * user confirms, so declining leaves popupErroEmail untouched.
    */
   protected void exibirDetalhes(final Model model) {
      Bootbox.confirm("Deseja visualizar detalhes do erro?", new BootboxHandler() {

         @Override
         public void execute(Boolean result) {
            if (result) {
               popupErroEmail.init(model.getStr("mensagem"), model.getStr("detalhes"));
               popupErroEmail.show();
            }
         }
      });
   }

   @Override
   public String getText() {
      return null;
   }

   @Override
   public void setText(String text) {
   }
}

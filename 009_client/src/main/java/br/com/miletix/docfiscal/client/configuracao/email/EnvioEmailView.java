/*
 * Edits the subject and message texts for several e-mail kinds, the hourly and daily sending
 * limits and two PDF directory paths. On construction it asks the server for the stored settings
 * and fills each field from a dotted key. getModel writes the same keys back into a caller's
 * model, so the two key lists must stay matched for a load-edit-save round trip. Both directions
 * replace a missing limit with a default: 1000 per hour, 5000 per day.
 */
package br.com.miletix.docfiscal.client.configuracao.email;

import br.com.miletix.docfiscal.client.DocFiscalService;
import br.com.miletix.docfiscal.client.componentes.helpbox.HelpBoxView;
import br.com.miletix.docfiscal.client.componentes.notification.Notification;
import br.com.miletix.docfiscal.client.componentes.textboxlabel.TextBoxLabel;
import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.Widget;

public class EnvioEmailView extends Composite {

   /**
    * Defaults for the limits. On load they also replace a stored "0"; on save they replace only an
    * empty or null text.
    */
   private static final String QTDE_EMAILS_DIA_PADRAO = "5000";
   private static final String QTDE_EMAILS_HORA_PADRAO = "1000";

   private static EnvioEmailViewUiBinder uiBinder = GWT.create(EnvioEmailViewUiBinder.class);

   interface EnvioEmailViewUiBinder extends UiBinder<Widget, EnvioEmailView> {
   }

   /**
    * Fields come in subject/message pairs (Nf, NfCanc, Ct, CtCanc, Cc), and each pair maps to its
    * own assunto and mensagem keys.
    */
   @UiField protected TextBoxLabel assuntoNf;
   @UiField protected TextArea mensagemNf;
   @UiField protected TextBoxLabel assuntoNfCanc;
   @UiField protected TextArea mensagemNfCanc;
   @UiField protected TextBoxLabel assuntoCt;
   @UiField protected TextArea mensagemCt;
   @UiField protected TextBoxLabel assuntoCtCanc;
   @UiField protected TextArea mensagemCtCanc;
   @UiField protected TextBoxLabel assuntoCc;
   @UiField protected TextArea mensagemCc;
   @UiField protected TextBoxLabel qtdeEmailsHora;
   @UiField protected TextBoxLabel qtdeEmailsDia;
   @UiField protected TextBoxLabel caminhoPdfDanfe;
   @UiField protected TextBoxLabel caminhoPdfDacte;
   @UiField protected HelpBoxView btnHelp;

   public EnvioEmailView() {
      initWidget(uiBinder.createAndBindUi(this));
      init();
   }

   /**
    * The fields are filled asynchronously. help() runs at once without waiting for the reply, and
    * a failed call leaves the fields as they were and shows the error message.
    */
   private void init() {
      DocFiscalService service = new DocFiscalService("configuracao", "obterConfiguracoes");
      service.post(null, new CommHandler() {
         @Override
         public void onSuccess(CommEvent event) {
            assuntoNf.setText(event.getModel().getStr("servidor.email.envioemail.assunto"));
            mensagemNf.setText(event.getModel().getStr("servidor.email.envioemail.mensagem"));
            assuntoNfCanc.setText(event.getModel().getStr("servidor.email.envioemail.canc.assunto"));
            mensagemNfCanc.setText(event.getModel().getStr("servidor.email.envioemail.canc.mensagem"));
            assuntoCt.setText(event.getModel().getStr("servidor.configuracao.email.ct.assunto"));
            mensagemCt.setText(event.getModel().getStr("servidor.configuracao.email.ct.mensagem"));
            assuntoCtCanc.setText(event.getModel().getStr("servidor.configuracao.email.ct.canc.assunto"));
            mensagemCtCanc.setText(event.getModel().getStr("servidor.configuracao.email.ct.canc.mensagem"));
            assuntoCc.setText(event.getModel().getStr("servidor.email.envioemail.cc.assunto"));
            mensagemCc.setText(event.getModel().getStr("servidor.email.envioemail.cc.mensagem"));
            // Limits are set between the message texts and the PDF paths. Each setText touches a
            // different field, so the order of these calls does not matter.
            validarQuantidadeEnvioEmail(event);
            caminhoPdfDanfe.setText(event.getModel().getStr("servidor.email.envioemail.diretoriopdf.danfe"));
            caminhoPdfDacte.setText(event.getModel().getStr("servidor.email.envioemail.diretoriopdf.dacte"));

         }

         private void validarQuantidadeEnvioEmail(CommEvent event) {
            String emailHora = event.getModel().getStr("servidor.email.envioemail.qtdeemailshora");
            String emailDia = event.getModel().getStr("servidor.email.envioemail.qtdeemailsdia");
            // A limit counts as empty when blank, null or exactly "0". For example, a stored
            // hourly "0" shows 1000, and a stored "250" shows 250.
            boolean emailHoraVazio = ValidatorUtils.empty(emailHora) || ValidatorUtils.isNull(emailHora) || emailHora.equals("0");
            boolean emailDiaVazio = ValidatorUtils.empty(emailDia) || ValidatorUtils.isNull(emailDia) || emailDia.equals("0");
            qtdeEmailsHora.setText(emailHoraVazio ? QTDE_EMAILS_HORA_PADRAO : emailHora);
            qtdeEmailsDia.setText(emailDiaVazio ? QTDE_EMAILS_DIA_PADRAO : emailDia);
         }

         @Override
         public void onException(PCFException error) {
            Notification.error(error.getMessage());
         }
      });

      help();
   }

   private void help() {
      // Each EnvioEmailView builds its own HelpEmailView instance for its help box.
      btnHelp.init("Macros", new HelpEmailView());
   }

   /**
    * Subjects, limits and paths are TextBoxLabels and are reset, while message bodies are
    * TextAreas and are emptied with setText. A limit field left empty after this is saved as its
    * default by getModel.
    */
   public void clearfield() {
      this.assuntoNf.reset();
      this.mensagemNf.setText("");
      this.assuntoNfCanc.reset();
      this.mensagemNfCanc.setText("");
      this.assuntoCt.reset();
      this.mensagemCt.setText("");
      this.assuntoCtCanc.reset();
      this.mensagemCtCanc.setText("");
      this.assuntoCc.reset();
      this.mensagemCc.setText("");
      this.qtdeEmailsHora.reset();
      this.qtdeEmailsDia.reset();
      this.caminhoPdfDanfe.reset();
      this.caminhoPdfDacte.reset();
   }

   /**
    * Adds entries to the caller's model instead of returning a new one, so ConfiguracaoEmailView
    * can merge several sub-views into one request. Texts go in as typed; only the two limits are
    * checked.
    */
   public void getModel(Model model) {
      model.add("servidor.email.envioemail.assunto", assuntoNf.getText());
      model.add("servidor.email.envioemail.mensagem", mensagemNf.getText());
      model.add("servidor.email.envioemail.canc.assunto", assuntoNfCanc.getText());
      model.add("servidor.email.envioemail.canc.mensagem", mensagemNfCanc.getText());
      model.add("servidor.configuracao.email.ct.assunto", assuntoCt.getText());
      model.add("servidor.configuracao.email.ct.mensagem", mensagemCt.getText());
      model.add("servidor.configuracao.email.ct.canc.assunto", assuntoCtCanc.getText());
      model.add("servidor.configuracao.email.ct.canc.mensagem", mensagemCtCanc.getText());
      model.add("servidor.email.envioemail.cc.assunto", assuntoCc.getText());
      model.add("servidor.email.envioemail.cc.mensagem", mensagemCc.getText());
      // Unlike loading, "0" is kept here: typing 0 per hour sends "0", while an empty box sends
      // "1000".
      model.add("servidor.email.envioemail.qtdeemailshora",
               ((!ValidatorUtils.empty(qtdeEmailsHora.getText()).booleanValue() && !ValidatorUtils
                        .isNull(qtdeEmailsHora.getText()).booleanValue()) ? qtdeEmailsHora.getText()
                                 : QTDE_EMAILS_HORA_PADRAO));
      model.add("servidor.email.envioemail.qtdeemailsdia",
               ((!ValidatorUtils.empty(qtdeEmailsDia.getText()).booleanValue() && !ValidatorUtils
                        .isNull(qtdeEmailsDia.getText()).booleanValue()) ? qtdeEmailsDia.getText()
                                 : QTDE_EMAILS_DIA_PADRAO));
      model.add("servidor.email.envioemail.diretoriopdf.danfe", caminhoPdfDanfe.getText());
      model.add("servidor.email.envioemail.diretoriopdf.dacte", caminhoPdfDacte.getText());
   }
}

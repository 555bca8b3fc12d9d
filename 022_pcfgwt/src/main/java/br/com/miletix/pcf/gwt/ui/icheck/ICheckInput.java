package br.com.miletix.pcf.gwt.ui.icheck;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.LabelElement;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.user.client.ui.HasText;
import com.google.gwt.user.client.ui.Widget;

/**
 * Input (checkbox ou radio) desenhado pelo plugin iCheck, dentro de um label com o texto. O estado lido e escrito
 * e o do proprio input; {@link #setValue(Boolean)} nao dispara eventos, so a acao do usuario dispara.
 */
abstract class ICheckInput extends Widget implements HasText {

    private final InputElement input;
    private final SpanElement texto = Document.get().createSpanElement();
    private boolean iniciado;

    ICheckInput(InputElement input) {
        this.input = input;
        LabelElement label = Document.get().createLabelElement();
        label.setClassName("icheck-label");
        label.appendChild(input);
        label.appendChild(texto);
        setElement(label);
    }

    @Override
    protected void onLoad() {
        if (!iniciado) {
            iniciado = true;
            iniciar(input);
        }
    }

    private native void iniciar(JavaScriptObject elemento) /*-{
        var self = this;
        var jq = $wnd.jQuery(elemento);
        jq.iCheck({checkboxClass: 'icheckbox_square-green', radioClass: 'iradio_square-green'});
        jq.on('ifChanged', $entry(function() {
            self.@br.com.miletix.pcf.gwt.ui.icheck.ICheckInput::aoMudar(Z)(elemento.checked);
        }));
    }-*/;

    private native void atualizar(JavaScriptObject elemento) /*-{
        $wnd.jQuery(elemento).iCheck('update');
    }-*/;

    /** Chamado quando o usuario muda o estado. */
    abstract void aoMudar(boolean marcado);

    public Boolean getValue() {
        return Boolean.valueOf(input.isChecked());
    }

    public void setValue(Boolean value) {
        input.setChecked(value != null && value.booleanValue());
        if (iniciado) {
            atualizar(input);
        }
    }

    public void setName(String name) {
        input.setName(name);
    }

    @Override
    public String getText() {
        return texto.getInnerText();
    }

    @Override
    public void setText(String text) {
        texto.setInnerText(text == null ? "" : " " + text);
    }
}

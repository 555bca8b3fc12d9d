/*
 * Builds a composite view whose whole widget tree comes from its UiBinder template. The generated
 * binder is created once and shared by every instance, and the class adds no logic of its own.
 */
package br.com.miletix.docfiscal.client.visaogeral.versao;

import com.google.gwt.core.client.GWT;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

public class VersaoCompativelView extends Composite {

    private static VersaoCompativelViewUiBinder uiBinder = GWT.create(VersaoCompativelViewUiBinder.class);

    public VersaoCompativelView() {
        initWidget(uiBinder.createAndBindUi(this));
    }

    interface VersaoCompativelViewUiBinder extends UiBinder<Widget, VersaoCompativelView> {
    }
}

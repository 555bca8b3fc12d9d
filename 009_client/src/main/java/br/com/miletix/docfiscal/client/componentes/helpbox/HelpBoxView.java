/*
 * Builds a help modal from a UiBinder template. One generated id ties the trigger element's
 * data-target attribute to the modal container. The title goes into the label, and the body
 * receives a copy of the given widget's inner HTML. Either the two-argument constructor or the
 * no-argument constructor followed by init fills it in, and clicks anywhere on the composite reach
 * handlers added through addClickHandler.
 */
package br.com.miletix.docfiscal.client.componentes.helpbox;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Widget;

public class HelpBoxView extends Composite implements HasClickHandlers
{
   
   
   private static HelpBoxViewUiBinder uiBinder = GWT.create(HelpBoxViewUiBinder.class);
   @UiField
   protected DivElement modalBody;
   @UiField
   protected DivElement dataTarget;
   @UiField
   protected DivElement modalLabel;
   @UiField
   protected DivElement modalFade;

   private static final String MODAL_LABEL = "modelLabel";

   interface HelpBoxViewUiBinder extends UiBinder<Widget, HelpBoxView>
   {
   }

   public HelpBoxView()
   {
      initWidget(uiBinder.createAndBindUi(this));
   }

   public HelpBoxView(String titulo, Widget widget)
   {
      initWidget(uiBinder.createAndBindUi(this));
      init(titulo, widget);
   }

   public void init(String titulo, Widget widget)
   {

      // A fresh id on each call keeps several help boxes on one page from opening each other's
      // modal, because the "#id" in data-target must match modalFade's id.
      String createUniqueId = HTMLPanel.createUniqueId();

      dataTarget.setAttribute("data-target", "#" + createUniqueId);
      modalFade.setId(createUniqueId);

      modalLabel.setInnerText(titulo);
      // The label id is the same constant for every instance.
      modalLabel.setId(MODAL_LABEL);

      // Only the widget's markup is copied, not the widget, so handlers bound to the widget do not
      // carry over into the modal body.
      modalBody.setInnerHTML(widget.getElement().getInnerHTML());

   }

   @Override
   public HandlerRegistration addClickHandler(ClickHandler handler)
   {
      // addDomHandler listens on the composite's root element, so a click on any inner element
      // also fires the handler.
      return addDomHandler(handler, ClickEvent.getType());
   }

}

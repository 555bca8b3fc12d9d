/*
 * Wraps a native select element as a widget that fills its options from a server list. When a url
 * is set, attaching the widget calls load, which posts to services/<url>. The reply goes to
 * setModel, which rebuilds the options from the configured display and value fields, selects an
 * entry and fires a load-complete event on the widget's own handler manager. listValues mirrors
 * the option values in order, so a stored value can be turned into an index. A caller that wants a
 * preset selection must call setSelectedValue before the list arrives.
 */
package br.com.miletix.docfiscal.client.ui;

import br.com.miletix.docfiscal.client.ui.communication.DocFiscalCommHandler;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;
import br.com.miletix.pcf.gwt.core.ui.basecomponents.WidgetBase;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.components.events.HasSelectLoadCompleteHandlers;
import br.com.miletix.pcf.gwt.core.ui.components.events.SelectLoadCompleteEvent;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.OptionElement;
import com.google.gwt.dom.client.SelectElement;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.HasChangeHandlers;
import com.google.gwt.event.shared.HandlerManager;
import com.google.gwt.event.shared.HandlerRegistration;

import java.util.ArrayList;
import java.util.List;

public class Select extends WidgetBase<Element> implements HasChangeHandlers, HasSelectLoadCompleteHandlers {

    private String          displayField;
    private String          valueField;
    /**
     * When false, onLoad skips the automatic fetch, and the caller must call load itself.
     */
    private boolean         loadInitialize  = true;
    private String          url;
    /**
     * Holds the option values in the same order as the options, with null for the placeholder. It
     * is used to reject duplicates and to find the index of selectedValue.
     */
    private List<String>    listValues      = new ArrayList<String>();
    private int             selectedIndex   = 0;
    private String          selectedValue;
    /**
     * When true and no selectedValue is set, setModel leaves out the "Selecione" placeholder.
     */
    private boolean         hideSelecione   = false;

    /**
     * Kept apart from the widget's DOM handlers; only load-complete handlers are registered and
     * fired here.
     */
    private HandlerManager eventBus = new HandlerManager(this);

    public Select() {
        super(Document.get().createSelectElement());
    }

    @Override
    protected void onLoad() {
        if (loadInitialize) load();
    }

    public void setSelectedValue(String value){
        selectedValue = value;
    }

    public void load() {
        if (ValidatorUtils.notEmpty(url)) {
            load(null);
        }
    }

    /**
     * Builds the path from the host page base URL plus url and posts params to it (null when
     * called from load()). On success the returned list goes to setModel; errors go to the
     * DocFiscalCommHandler alert.
     */
    public void load(Model params) {
        Service service = new Service();
        service.setUrl(GWT.getHostPageBaseURL() + "services/" + url);
        service.post(params, new DocFiscalCommHandler() {

            @Override
            public void onSuccess(CommEvent event) {
                Select.this.setModel(event.getListModel());
            }
        });
    }

    /**
     * A null or empty list leaves the current options unchanged and fires no event. Example: rows
     * with values A and B, no selectedValue and the placeholder shown give options Selecione, A,
     * B, listValues [null, A, B] and index 0. With selectedValue B the placeholder is skipped, the
     * options are A, B and the index is 1.
     */
    public void setModel(ListModel listModel) {
        if (ValidatorUtils.notEmpty(listModel)) {
            clear();
            if (selectedValue == null) {
                selectedIndex = 0;
                if (!hideSelecione()){
                    add("Selecione", null);
                }
            }
            for (Model model : listModel) {
                add(model.getStr(getDisplayField()), model.getStr(getValueField()));
            }

            // If selectedValue is not among the values, indexOf gives -1, and that index is passed
            // to the element as it is.
            if (selectedValue != null) {
                selectedIndex = listValues.indexOf(selectedValue);
            }
            getSelect().setSelectedIndex(selectedIndex);

            eventBus.fireEvent(new SelectLoadCompleteEvent());

        }
    }

    /**
     * Rejects a repeated value, null included, so a second placeholder or two rows sharing a value
     * throw IllegalArgumentException. listValues and the options grow together.
     */
    public void add(String display, String value) {
        if (listValues.contains(value))
            throw new IllegalArgumentException("value ['" + value + "'] already exists");
        listValues.add(value);
        getSelect().add(newOption(display, value), null);
    }

    private SelectElement getSelect() {
        return (SelectElement) getEl();
    }

    public void clear() {
        listValues.clear();
        getSelect().clear();
    }

    /**
     * The value attribute is set only for a non-null value, so the placeholder option has none.
     */
    private OptionElement newOption(String display, String value) {
        OptionElement option = Document.get().createOptionElement();
        option.setLabel(display);
        if (ValidatorUtils.notNull(value)) {
            option.setValue(value);
        }
        option.setInnerText(display);
        return option;
    }

    /**
     * Reads the label and value of the selected option. If reading fails, for example with no
     * options, it returns a model whose two entries are empty strings instead of throwing.
     */
    public Model getValue() {
        try {
            OptionElement item = getSelect().getOptions().getItem(getSelect().getSelectedIndex());
            return Models.newModel().add("label", item.getLabel()).add("value", item.getValue());
        } catch (Exception e) {
            return Models.newModel().add("label", "").add("value", "");
        }
    }

    public String getValueItem() {
        return getValue().getStr("value");
    }

    public String getDisplayField() {
        return displayField;
    }

    public void setDisplayField(String displayField) {
        this.displayField = displayField;
    }

    public String getValueField() {
        return valueField;
    }

    public void setValueField(String valueField) {
        this.valueField = valueField;
    }

    public boolean getLoadInitialize() {
        return loadInitialize;
    }

    public void setLoadInitialize(boolean loadInitialize) {
        this.loadInitialize = loadInitialize;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Overriding post redeclares it in this package, which lets Select call the otherwise
     * protected method. It only delegates to the parent.
     */
    class Service extends br.com.miletix.pcf.gwt.core.ui.communication.Service {

        @Override
        protected void post(Model params, CommHandler handler) {
            super.post(params, handler);
        }
    }

    @Override
    public HandlerRegistration addChangeHandler(ChangeHandler handler) {
        return addDomHandler(handler, ChangeEvent.getType());
    }

    public void setValue(String value) {
        getSelect().setValue(value);
    }

    @Override
    public HandlerRegistration addSelectLoadCompleteHandler(SelectLoadCompleteEvent.SelectLoadCompleteHandler handler) {
        return eventBus.addHandler(SelectLoadCompleteEvent.getType(), handler);
    }

    public boolean hideSelecione() {
        return hideSelecione;
    }
    public void setHideSelecione(boolean hideSelecione){
        this.hideSelecione = hideSelecione;
    }

    /**
     * Returns the field itself, so a caller's changes affect the duplicate checks and the
     * selection lookup.
     */
    public List<String> getListValues() {
        return listValues;
    }
}

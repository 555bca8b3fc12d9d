/*
 * JAXB adapter with the same logic as Adapter1, mapping XML strings to TUf and back.
 */
package br.com.miletix.docfiscal.domain.cc.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2 extends XmlAdapter<String, TUf> {

    public TUf unmarshal(String value) {
        return TUf.fromValue(value);
    }

    public String marshal(TUf value) {
        // Null stays null, so marshal never dereferences a missing value.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

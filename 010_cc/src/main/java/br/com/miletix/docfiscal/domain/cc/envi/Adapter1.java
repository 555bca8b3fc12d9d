/*
 * Lets JAXB turn the text of a TUf-typed XML value into a TUf on reading, and back into text on
 * writing.
 */
package br.com.miletix.docfiscal.domain.cc.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, TUf> {

    public TUf unmarshal(String value) {
        return TUf.fromValue(value);
    }

    public String marshal(TUf value) {
        // A null TUf gives null rather than calling toString on it.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

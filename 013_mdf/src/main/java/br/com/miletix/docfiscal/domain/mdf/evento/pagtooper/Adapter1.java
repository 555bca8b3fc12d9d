/*
 * JAXB adapter between XML text and TUf values: reading passes the string to TUf.fromValue,
 * writing uses toString.
 */
package br.com.miletix.docfiscal.domain.mdf.evento.pagtooper;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, TUf> {

    @Override
    public TUf unmarshal(final String value) {
        return TUf.fromValue(value);
    }

    @Override
    public String marshal(final TUf value) {
        // A null TUf becomes null text, so toString is never called on null.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

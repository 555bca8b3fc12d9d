/*
 * Converts between the XML text of a state code and the TUf type when JAXB reads or writes these
 * classes.
 */
package br.com.miletix.docfiscal.domain.mdf.evento.proc;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1 extends XmlAdapter<String, TUf> {
    @Override
    public TUf unmarshal(String value) {
        return (TUf.fromValue(value));
    }

    @Override
    public String marshal(TUf value) {
        // A null TUf gives null text instead of calling toString on it.
        if (value == null) {
            return null;
        }
        return value.toString();
    }
}

/*
 * Converts XML text to TUfSemEx via its fromValue, and back to text with toString.
 */
package br.com.miletix.docfiscal.domain.ct.evento.canc;

import br.com.miletix.docfiscal.basic.TUfSemEx;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter2
    extends XmlAdapter<String, TUfSemEx>
{


    public TUfSemEx unmarshal(String value) {
        return (br.com.miletix.docfiscal.basic.TUfSemEx.fromValue(value));
    }

    public String marshal(TUfSemEx value) {
        // Null in, null out, because toString would throw on null.
        if (value == null) {
            return null;
        }
        return (value.toString());
    }

}

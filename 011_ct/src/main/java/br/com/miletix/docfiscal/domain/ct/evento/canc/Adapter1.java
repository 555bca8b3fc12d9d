/*
 * Converts XML text to TUf via TUf.fromValue, and TUf back to text via toString.
 */
package br.com.miletix.docfiscal.domain.ct.evento.canc;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class Adapter1
    extends XmlAdapter<String, TUf>
{


    public TUf unmarshal(String value) {
        return (br.com.miletix.docfiscal.basic.TUf.fromValue(value));
    }

    public String marshal(TUf value) {
        // Null maps to null, which avoids calling toString on a missing value.
        if (value == null) {
            return null;
        }
        return (value.toString());
    }

}

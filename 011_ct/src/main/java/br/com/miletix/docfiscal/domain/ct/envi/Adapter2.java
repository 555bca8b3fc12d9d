/*
 * Converts XML text to and from TUfSemEx for JAXB: reading delegates to TUfSemEx.fromValue, and
 * writing uses the value's toString.
 */
package br.com.miletix.docfiscal.domain.ct.envi;

import br.com.miletix.docfiscal.basic.TUfSemEx;

import javax.xml.bind.annotation.adapters.XmlAdapter;

@SuppressWarnings("PackageAccessibility")

public class Adapter2
    extends XmlAdapter<String, TUfSemEx>
{


    public TUfSemEx unmarshal(String value) {
        return (br.com.miletix.docfiscal.basic.TUfSemEx.fromValue(value));
    }

    public String marshal(TUfSemEx value) {
        // A null value maps back to null instead of failing on toString.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

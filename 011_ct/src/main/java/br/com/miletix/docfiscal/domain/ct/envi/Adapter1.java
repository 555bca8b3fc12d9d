/*
 * Converts XML text to and from TUf for JAXB: reading delegates to TUf.fromValue, and writing uses
 * the value's toString.
 */
package br.com.miletix.docfiscal.domain.ct.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

@SuppressWarnings("PackageAccessibility")

public class Adapter1
    extends XmlAdapter<String, TUf>
{

    public TUf unmarshal(String value) {
        return (br.com.miletix.docfiscal.basic.TUf.fromValue(value));
    }

    public String marshal(TUf value) {
        // A null value maps back to null instead of failing on toString.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

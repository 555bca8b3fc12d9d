package br.com.miletix.docfiscal.domain.nf.conscadcontribuinte;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML string value and {@link TUf}.
 */
public class Adapter1 extends XmlAdapter<String, TUf> {

    public TUf unmarshal(String value) {
        return TUf.fromValue(value);
    }

    public String marshal(TUf value) {
        // A null state writes nothing, so JAXB leaves the element out.
        if (value == null) {
            return null;
        }
        return value.toString();
    }

}

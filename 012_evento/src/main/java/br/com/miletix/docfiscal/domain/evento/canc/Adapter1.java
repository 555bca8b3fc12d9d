package br.com.miletix.docfiscal.domain.evento.canc;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML string value and {@link TUf}.
 */

public class Adapter1 extends XmlAdapter<String, TUf> {

	public TUf unmarshal(String value) {
		return (br.com.miletix.docfiscal.basic.TUf.fromValue(value));
	}

	public String marshal(TUf value) {
		// Null maps to null so JAXB leaves the element out when writing.
		if (value == null) {
			return null;
		}
		return (value.toString());
	}

}

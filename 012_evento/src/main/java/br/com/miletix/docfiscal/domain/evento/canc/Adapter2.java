/*
 * Bridges JAXB string values and the TUfEmi type: unmarshal hands parsing to TUfEmi.fromValue, and
 * marshal writes the value's toString text.
 */
package br.com.miletix.docfiscal.domain.evento.canc;

import br.com.miletix.docfiscal.basic.TUfEmi;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML string value and {@link TUfEmi}.
 */

public class Adapter2 extends XmlAdapter<String, TUfEmi> {

	public TUfEmi unmarshal(String value) {
		return (br.com.miletix.docfiscal.basic.TUfEmi.fromValue(value));
	}

	public String marshal(TUfEmi value) {
		// Null passes through as null instead of reaching toString.
		if (value == null) {
			return null;
		}
		return (value.toString());
	}

}

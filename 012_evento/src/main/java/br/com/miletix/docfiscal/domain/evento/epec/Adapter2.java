package br.com.miletix.docfiscal.domain.evento.epec;

import br.com.miletix.docfiscal.basic.TUfEmi;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Converts between the XML string value and {@link TUfEmi}.
 */

public class Adapter2 extends XmlAdapter<String, TUfEmi> {

	/**
	 * No trimming or checks here; the raw text goes straight to fromValue.
	 */
	public TUfEmi unmarshal(String value) {
		return (TUfEmi.fromValue(value));
	}

	public String marshal(TUfEmi value) {
		if (value == null) {
			return null;
		}
		return (value.toString());
	}

}

package br.com.miletix.docfiscal.domain.certificado.dotnet;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The certificate list the local .NET service sends: one ArrayOfCertificateProperty per
 * certificate, each a list of Key/Value pairs (the .NET serializer's form, no namespace).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"arrayOfCertificateProperty"})
@XmlRootElement(name = "ArrayOfArrayOfCertificateProperty")
public class ArrayOfArrayOfCertificateProperty {

	@XmlElement(name = "ArrayOfCertificateProperty")
	protected List<ArrayOfCertificateProperty> arrayOfCertificateProperty;

	public List<ArrayOfCertificateProperty> getArrayOfCertificateProperty() {
		if (arrayOfCertificateProperty == null) {
			arrayOfCertificateProperty = new ArrayList<ArrayOfCertificateProperty>();
		}
		return this.arrayOfCertificateProperty;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"certificateProperty"})
	public static class ArrayOfCertificateProperty {

		@XmlElement(name = "CertificateProperty")
		protected List<CertificateProperty> certificateProperty;

		public List<CertificateProperty> getCertificateProperty() {
			if (certificateProperty == null) {
				certificateProperty = new ArrayList<CertificateProperty>();
			}
			return this.certificateProperty;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {"key", "value"})
		public static class CertificateProperty {

			@XmlElement(name = "Key")
			protected String key;
			@XmlElement(name = "Value")
			protected String value;

			public String getKey() {
				return key;
			}

			public String getValue() {
				return value;
			}
		}
	}
}

package br.com.miletix.docfiscal.domain.certificado.dotnet;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the br.com.miletix.docfiscal.domain.certificado.dotnet
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	public ArrayOfArrayOfCertificateProperty createArrayOfArrayOfCertificateProperty() {
		return new ArrayOfArrayOfCertificateProperty();
	}
	
	public ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty createArrayOfArrayOfCertificatePropertyArrayOfCertificateProperty() {
		return new ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty();
	}

	public ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty.CertificateProperty createArrayOfArrayOfCertificatePropertyArrayOfCertificatePropertyCertificateProperty() {
		return new ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty.CertificateProperty();
	}
	
}

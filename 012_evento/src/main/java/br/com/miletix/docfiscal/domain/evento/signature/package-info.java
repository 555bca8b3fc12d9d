/**
 * Maps this package's types to the XML Digital Signature namespace, with local elements qualified
 * as well.
 */
@XmlSchema(namespace = "http://www.w3.org/2000/09/xmldsig#", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.miletix.docfiscal.domain.evento.signature;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

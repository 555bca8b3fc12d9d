/**
 * Sets this package's default XML namespace to the NFe one, with local elements
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.miletix.docfiscal.domain.evento.canc;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

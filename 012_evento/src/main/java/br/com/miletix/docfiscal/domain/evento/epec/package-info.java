/**
 * Gives this package the NFe default namespace, so locally declared elements are also
 * namespace-qualified.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/nfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.miletix.docfiscal.domain.evento.epec;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

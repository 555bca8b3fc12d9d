/**
 * Places this package's JAXB types in the given namespace and qualifies their local elements as
 * well.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/cte", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.miletix.docfiscal.domain.ct.cons.statserv;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

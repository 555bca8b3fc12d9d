/**
 * QUALIFIED also puts local elements in the MDF-e namespace.
 */
@XmlSchema(namespace = "http://www.portalfiscal.inf.br/mdfe", elementFormDefault = XmlNsForm.QUALIFIED)
package br.com.miletix.docfiscal.domain.mdf.cons.sit;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;

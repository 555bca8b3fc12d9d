/*
 * Gives TProcEvento a root element, procEventoCTe, without adding fields.
 */
package br.com.miletix.docfiscal.domain.ct.evento.canc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The empty XmlType name marks the type anonymous, so it is reached only as this root.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "procEventoCTe")
public class ProcEventoCTe
    extends TProcEvento
{


}

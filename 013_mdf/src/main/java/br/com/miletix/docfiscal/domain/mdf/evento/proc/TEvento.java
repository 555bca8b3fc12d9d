package br.com.miletix.docfiscal.domain.mdf.evento.proc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * A signed event read back from the authority and written again into procEventoMDFe: every field
 * of the layout is kept, the event group and the signature as DOM elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
public class TEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlAnyElement
    protected Element signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cOrgao", "tpAmb", "cnpj", "cpf", "chMDFe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"})
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "CPF")
        protected String cpf;
        @XmlElement(name = "chMDFe")
        protected String chMDFe;
        @XmlElement(name = "dhEvento")
        protected String dhEvento;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
        @XmlElement(name = "detEvento")
        protected DetEvento detEvento;
        @XmlAttribute(name = "Id")
        protected String id;

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"any"})
        public static class DetEvento {

            @XmlAnyElement
            protected Element any;
            @XmlAttribute(name = "versaoEvento")
            protected String versaoEvento;
        }
    }
}

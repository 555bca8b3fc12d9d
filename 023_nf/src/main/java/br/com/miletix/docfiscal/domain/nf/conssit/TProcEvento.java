package br.com.miletix.docfiscal.domain.nf.conssit;

import br.com.miletix.docfiscal.domain.nf.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * Evento vinculado a NF-e, como vem na consulta (procEventoNFe); o evento assinado fica inteiro.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"evento", "retEvento"})
public class TProcEvento {

    @XmlElement(name = "evento")
    protected Evento evento;
    @XmlElement(name = "retEvento")
    protected TRetEvento retEvento;
    @XmlAttribute(name = "versao")
    protected String versao;

    public Evento getEvento() {
        return evento;
    }

    public TRetEvento getRetEvento() {
        return retEvento;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"infEvento", "signature"})
    public static class Evento {

        @XmlElement(name = "infEvento")
        protected InfEvento infEvento;
        @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
        protected SignatureType signature;
        @XmlAttribute(name = "versao")
        protected String versao;

        public InfEvento getInfEvento() {
            return infEvento;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"any"})
        public static class InfEvento {

            @XmlAnyElement
            protected List<Element> any;
            @XmlAttribute(name = "Id")
            protected String id;

            public String getId() {
                return id;
            }
        }
    }
}

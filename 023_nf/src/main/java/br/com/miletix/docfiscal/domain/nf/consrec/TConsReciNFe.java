package br.com.miletix.docfiscal.domain.nf.consrec;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de consulta do recibo do lote (consReciNFe).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsReciNFe", propOrder = {"tpAmb", "nRec"})
public class TConsReciNFe {

    @XmlElement(name = "tpAmb")
    protected String tpAmb;
    @XmlElement(name = "nRec")
    protected String nRec;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setTpAmb(String value) {
        this.tpAmb = value;
    }

    public void setNRec(String value) {
        this.nRec = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }
}

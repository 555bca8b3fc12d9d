package br.com.miletix.docfiscal.domain.ct.cons.sit;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Evento registrado para o CT-e, dentro de retConsSitCTe; so a resposta e lida.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TProcEvento", propOrder = {"retEventoCTe"})
public class TProcEvento {

    @XmlElement(name = "retEventoCTe")
    protected TRetEvento retEventoCTe;

    public TRetEvento getRetEventoCTe() {
        return retEventoCTe;
    }

    public void setRetEventoCTe(TRetEvento value) {
        this.retEventoCTe = value;
    }
}
